/*
 * Shows an event's statistics in a list that grows through scroll-end fetches and is reset by
 * pull-to-refresh. The adapter is built on the fragment's own list, so the delegate's success
 * callback only appends to that list and notifies. isLoading keeps fetches from overlapping:
 * fetchDetail sets it and the delegate's hideLoading clears it. newInstance must set the event
 * before the view is built.
 */
package app.cyrilix.de.cups.cp0002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.APIEventStaticsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.APIEventInfo

class CP0002StaticsFR : FragmentBase(), OnScrollEndsListener,
    APIEventStaticsAdapter.IEventStaticsAdapterListener {
    private var presenter: CP0002StaticsVP? = null
    private lateinit var event: APIEventInfo
    private lateinit var rootView: View
    private var adapter: APIEventStaticsAdapter? = null
    private var isLoading = false
    /**
     * The same list object is shared with the adapter, so every change must be followed by a
     * notify call for the view to match it.
     */
    private var list = mutableListOf<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The presenter is made once per fragment instance and kept across view rebuilds.
        if (presenter == null) {
            presenter = CP0002StaticsVP(this, CP0002StaticsVPDelegateImpl())
        }

        rootView = inflater.inflate(R.layout.cp0002_statics_fr, container, false)

        initComponents()

        return rootView
    }

    inner class CP0002StaticsVPDelegateImpl : CP0002StaticsVPDelegate {
        override fun hideLoading() {
            isLoading = false
            adapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0002StaticsFR.showMessage(text, title, messageType)
        }

        override fun getEventStaticsSuccess(statics: List<Any>) {
            // Appends without any check for duplicates; refresh clears the list first so old rows
            // are not repeated.
            list.addAll(statics)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun scrollEnd() {
        // While a request is running, isLoading is true, so reaching the end starts nothing. A
        // null presenter makes the comparison false.
        if (!isLoading && presenter?.canLoadMoreFeeds == true) {
            adapter?.showProgress()
            fetchDetail()
        }
    }

    private fun initComponents() {
        adapter = APIEventStaticsAdapter(requireContext(), list, this)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = adapter

        //region event handlers

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt)
            .setOnRefreshListener(
                this@CP0002StaticsFR::refresh
            )

        //endregion

        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetchDetail()
        }
    }

    private fun refresh() {
        // The list is cleared before fetching so the new first page does not land after the old
        // rows.
        list.clear()
        adapter?.notifyDataSetChanged()
        adapter?.hideProgress()
        fetchDetail()
    }

    private fun fetchDetail() {
        // Set before the request starts so a scroll end during it cannot start a second one.
        isLoading = true
        presenter?.getStatics(event.id)
    }

    override fun onStadiumClick(stadium: APIEventInfo.APIStadiumInfo?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(event: APIEventInfo): CP0002StaticsFR {
            val fr = CP0002StaticsFR()
            fr.event = event
            return fr
        }
    }
}
