/*
 * Shows a cup's totals as a three-column grid, loaded through SP0038InfoVP, which reports back
 * through the inner delegate class. onCreateView inflates the layout and creates the presenter
 * once. It then calls initComponents, which wires the adapter, layout manager and pull-to-refresh
 * and starts the first fetch when nothing is loaded yet. The fragment owns the list, and the
 * adapter reads that same list, so every change to it is followed by a notify call. A refresh
 * empties the list and fetches again. hideLoading stops both the adapter's progress row and the
 * swipe spinner.
 */
package app.cyrilix.de.cups.sp0038

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.CupTotalsGridAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager
import kotlin.jvm.JvmStatic

class SP0038InfoFR: FragmentBase() {

    private lateinit var rootView: View

    /**
     * Stays 0 unless newInstance sets it, and fetch passes it to the presenter unchanged.
     */
    private var cupId = 0

    /**
     * This same instance is handed to the adapter, so whatever is added here is what the grid
     * draws.
     */
    private val list = ArrayList<Any>()
    private var listAdapter: CupTotalsGridAdapter? = null
    private var presenter: SP0038InfoVP? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.cups_cup_info_fr, container, false)

        // The null check keeps a single presenter for this fragment instance if onCreateView runs
        // again.
        if (presenter == null) {
            presenter = SP0038InfoVP(this@SP0038InfoFR, SP0038InfoVPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    private fun initComponents() {
        listAdapter = CupTotalsGridAdapter(requireContext(), list)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = listAdapter
        // Vertical grid with three spans per row.
        val layoutManager = SpannedGridLayoutManager(
            orientation = SpannedGridLayoutManager.Orientation.VERTICAL,
            spans = 3
        )
        rootView.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refresh()
        }

        // A recreated view whose list still holds items reuses them without a request. The spinner
        // is switched on by hand because SwipeRefreshLayout shows it only for a user pull.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetch()
        }
    }

    private fun refresh() {
        // Clearing and notifying first empties the grid at once, and the hideProgress here comes
        // before the showProgress inside fetch.
        list.clear()
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        fetch()
    }

    private fun fetch() {
        // The progress shown here stays until the presenter calls the delegate's hideLoading.
        listAdapter?.showProgress()
        presenter?.getCupTotals(cupId)
    }

    inner class SP0038InfoVPDelegateImpl: SP0038InfoVPDelegate {

        /**
         * Appends the new items, then works out where they start after addAll: for example, an
         * empty list receiving 4 items gives size 4 and position 0, so rows 0 to 3 are inserted.
         * The empty view is toggled even when infos is empty, so a reply whose values are all
         * filtered out shows it.
         */
        override fun getTotalSuccess(infos: List<CupsTitleValueInfo>) {
            if (infos.size > 0) {
                list.addAll(infos)
                val position = list.size - infos.size
                listAdapter?.notifyItemRangeInserted(position, infos.size)
            }
            if (list.size == 0) {
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.VISIBLE
            } else {
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.GONE
            }
        }

        /**
         * The presenter calls this after every outcome, and it clears both indicators and the base
         * class loading state.
         */
        override fun hideLoading() {
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing  = false
            this@SP0038InfoFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0038InfoFR.showMessage(text, title, messageType)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(cupId: Int): SP0038InfoFR = SP0038InfoFR().apply {
            this.cupId = cupId
        }
    }
}
