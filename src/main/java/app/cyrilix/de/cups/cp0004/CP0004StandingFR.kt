/*
 * Lists a season's standings in one RecyclerView with pull-to-refresh. Cup tree rows are appended
 * after them when the standings batch calls for it. On first view creation with an empty list, the
 * fragment shows the refresh spinner and asks CP0004StandingVP for standings. The delegate appends
 * each result batch to the list the adapter shares and notifies it. A standings batch that does
 * not hold exactly one String item chains a cup tree request, whose rows follow. Refresh clears
 * the list and starts the same sequence again.
 */
package app.cyrilix.de.cups.cp0004

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.APISeasonStandingAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APISeasonStandingInfo

class CP0004StandingFR : FragmentBase(), APISeasonStandingAdapter.IAPISeasonStandingAdapterListener {
    /**
     * Both ids stay 0 unless set through newInstance, and they are sent unchanged to every
     * presenter request.
     */
    private var seasonsId: Int = 0
    private var uniqueTournamentId: Int = 0

    private lateinit var rootView: View
    private var presenter: CP0004StandingVP? = null
    private var listAdapter: APISeasonStandingAdapter? = null

    /**
     * This same list instance is given to the adapter, so appends and clears here change what the
     * RecyclerView shows; each change needs a notify call.
     */
    private val list: MutableList<Any> = mutableListOf()


    companion object {
        /**
         * Creates a new instance of fragment CP0004StandingFR.
         *
         * @return A new instance of fragment CP0004StandingFR.
         */
        @JvmStatic
        fun newInstance(seasonsId: Int, uniqueTournamentId: Int) =
            CP0004StandingFR().apply {

                this.seasonsId = seasonsId
                this.uniqueTournamentId = uniqueTournamentId

             }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.cups_cup_standing_fr, container, false)
        if (presenter == null)
            presenter = CP0004StandingVP(
                this,
                CP0004StandingVPDelegateImpl()
            )
        this.initComponents()
        return rootView
    }

    private fun initComponents() {
        listAdapter = APISeasonStandingAdapter(
            requireContext(),
            list,
            this
        )
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = listAdapter
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).apply {
            setOnRefreshListener {
                this@CP0004StandingFR.refresh()
            }
        }
        // The list is a fragment field and survives view recreation, so a rebuilt view with
        // existing rows gets a new adapter over them and no new fetch.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).apply {
                isRefreshing = true
            }
            this.fetch()
        }
    }

    private fun refresh() {
        list.clear()
        // The adapter is told right after the clear so the RecyclerView drops its old rows before
        // new ones arrive.
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        this.fetch()
    }

    private fun fetch() {
        // The progress row is shown before the request and removed by the delegate's hideLoading.
        listAdapter?.showProgress()
        presenter?.getSeasonStandings(seasonsId = seasonsId,uniqueTournamentId = uniqueTournamentId)
    }

    override fun onDetailClick(event: APISeasonStandingInfo) {
        TODO("Not yet implemented")
    }

    inner class CP0004StandingVPDelegateImpl : CP0004StandingVPDelegate {
        override fun getStandingSuccess(list: List<Any>) {

            // This is computed before addAll, because afterwards the list is never empty when the
            // batch has items.
            val isFirstList = true  == (this@CP0004StandingFR.list.size == 0)
            this@CP0004StandingFR.list.addAll(list)
            // This equals the size before the append. For example, 10 rows plus a batch of 5 gives
            // 15 - 5 = 10, the index where the new rows start.
            val previousCount = this@CP0004StandingFR.list.size - list.size
            // Only the new batch is checked, not the rows already held.
            val stringList = list.mapNotNull { it as? String }

            // Exactly one string entry: the standings are shown, otherwise load the cup trees
            if(stringList.size == 1)
            {
                if (isFirstList) {
                    listAdapter?.notifyDataSetChanged()
                }else{
                    // Here list is the batch parameter, so the count is the batch size and not the
                    // total row count.
                    listAdapter?.notifyItemRangeInserted(previousCount, list.size)
                }
            }else{
                // The standings rows added above are shown, and the cup tree rows are then appended
                // after them.
                listAdapter?.notifyDataSetChanged()
                // The result comes back through getCupTreeSuccess, which appends the tree rows
                // after the standings already added.
                presenter?.getSeasonCupTrees(seasonsId = seasonsId, uniqueTournamentId = uniqueTournamentId)
            }
        }

        /**
         * Uses the same append rule as the standings. The batch replaces the whole display when
         * the list was empty and is inserted as a range otherwise.
         */
        override fun getCupTreeSuccess(list: List<Any>) {
            val isFirstList = true  == (this@CP0004StandingFR.list.size == 0)
            this@CP0004StandingFR.list.addAll(list)
            val previousCount = this@CP0004StandingFR.list.size - list.size

            if (isFirstList) {
                listAdapter?.notifyDataSetChanged()
            }else{
                listAdapter?.notifyItemRangeInserted(previousCount, list.size)
            }
        }

        override fun hideLoading() {
            this@CP0004StandingFR.listAdapter?.hideProgress()
            // Stops the spinner started in initComponents or by the pull gesture.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@CP0004StandingFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0004StandingFR.showMessage(text, title, messageType)
        }
    }
}
