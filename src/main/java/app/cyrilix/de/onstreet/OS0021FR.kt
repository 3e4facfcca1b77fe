/*
 * Shows a pull-to-refresh, endlessly scrolling list of participant requests and opens a request's
 * viewer page on tap. The fragment owns the request list and adapter, while OS0021VP owns the page
 * counter and the canLoadMoreFeeds flag, which the fragment bumps or resets before each fetch.
 * Results come back through the inner delegate, which appends rows and then hides the adapter's
 * progress, the swipe spinner and the base loading state.
 */
package app.cyrilix.de.onstreet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.OSParticipantRequestsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLButton

class OS0021FR : FragmentBase(), OnScrollEndsListener {

    companion object {
        /**
         * Defaults of -1 and 0 match the fields' initial values, so a call with no arguments gives
         * the same state as the plain constructor.
         */
        fun getInstance(participantRequestType: Int = -1, participantRequestId: Int = 0): OS0021FR {
            val fr = OS0021FR()
            fr.participantRequestType = participantRequestType
            fr.participantRequestId = participantRequestId
            return fr
        }
    }

    private var participantRequestType = -1
    private var participantRequestId = 0

    private var presenter: OS0021VP? = null
    private lateinit var rootView : View

    private var requestsAdapter: OSParticipantRequestsAdapter? = null
    /**
     * Passed to the adapter in initList; the delegate appends pages here and refresh clears it,
     * each followed by an adapter notify call.
     */
    private val requests = mutableListOf<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.os0021_fr, container, false)
        // Created only on this instance's first onCreateView; later calls reuse it together with
        // its page counter and flag.
        if (presenter == null) {
            presenter = OS0021VP(requireContext(), OS0021VPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    /**
     * Ignored while the adapter reports loading or after an empty page cleared canLoadMoreFeeds.
     * The page number is raised before the fetch, and the presenter lowers it again if that page
     * fails.
     */
    override fun scrollEnd() {
        if (!requestsAdapter!!.isLoading() && presenter != null) {
            if (!presenter!!.canLoadMoreFeeds) {
                return
            }
            requestsAdapter?.showProgress()
            presenter!!.pageNumber++
            fetchRequests()
        }
    }

    private fun initComponents() {
        initList()
        initListeners()
        // Only an empty list starts the first load, so a recreated view whose list still has rows
        // keeps them without refetching.
        if (requests.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).isRefreshing = true
            fetchRequests()
        }
    }

    private fun initList() {
        requestsAdapter = OSParticipantRequestsAdapter(requireContext(), requests)
        rootView.findViewById<RecyclerView>(R.id.os0021_requests_rv).adapter = requestsAdapter
        Tools.setScrollEndListener(rootView.findViewById(R.id.os0021_requests_rv), this)
        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).setOnRefreshListener { refresh() }
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0021_btn_back).setOnClickListener { finishPage() }
        requestsAdapter?.onClickListener = object : OSParticipantRequestsAdapter.OnClickListener {
            override fun onClicked(request: OSParticipantRequestInfo) {
                FragmentLoader.OS.loadRequestViewerPage(requireContext(), request)
            }
        }
    }

    /**
     * Resets paging to page 1 and re-enables further loads before fetching; fetchRequests shows
     * the progress again right after it is hidden here.
     */
    private fun refresh() {
        requests.clear()
        requestsAdapter?.notifyDataSetChanged()
        presenter?.canLoadMoreFeeds = true
        presenter?.pageNumber = 1
        requestsAdapter?.hideProgress()
        fetchRequests()
    }

    private fun fetchRequests() {
        requestsAdapter?.showProgress()
        presenter?.getParticipantRequests()
    }

    inner class OS0021VPDelegateImpl : OS0021VPDelegate {
        override fun getRequestsSuccess(requests: MutableList<OSParticipantRequestInfo>) {
            // Must be read before addAll, since it chooses a full redraw for the first page and a
            // range insert afterwards. Example: 10 rows held and 10 arrive, so size becomes 20,
            // startPos is 10, and rows 10 to 19 are inserted.
            val isEmpty = this@OS0021FR.requests.size == 0
            this@OS0021FR.requests.addAll(requests)
            val startPos = (this@OS0021FR.requests.size - requests.size)
            if (!isEmpty) {
                this@OS0021FR.requestsAdapter?.notifyItemRangeInserted(startPos, requests.size)
            } else {
                this@OS0021FR.requestsAdapter?.notifyDataSetChanged()
            }
        }

        override fun hideLoading() {
            this@OS0021FR.requestsAdapter?.hideProgress()
            this@OS0021FR.rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).isRefreshing = false
            this@OS0021FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0021FR.showMessage(text, title, messageType)
        }
    }

}
