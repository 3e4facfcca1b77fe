/*
 * Shows a scrolling list of on-street cups under one parent cup, with pull-to-refresh. The
 * fragment creates an OS0019VP presenter whose delegate is an inner class. That delegate appends
 * each returned page to the shared items list and tells the adapter what changed. A refresh resets
 * the page to 1, clears the list and fetches again, and hideLoading stops both progress
 * indicators.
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
import app.cyrilix.de.base.adapters.onstreet.OSCupsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools

class OS0019FR : FragmentBase(), OnScrollEndsListener {
    private var presenter: OS0019VP? = null
    private lateinit var rootView: View
    private var itemsAdapter: OSCupsAdapter? = null
    /**
     * The adapter is given this same list, so every change must be followed by a notify call on
     * the adapter.
     */
    private  val items: MutableList<Any> = mutableListOf()
    var parentCupId: Int = 0
    companion object {
        /**
         * The parent cup id is set as a plain property, not through fragment arguments.
         */
        fun getInstance(parentCupId: Int): OS0019FR {
            val fr = OS0019FR()
            fr.parentCupId = parentCupId
            return fr
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.os0019_fr, container, false)
        // The presenter is kept if the view is created again, so its page number survives.
        if (presenter == null) presenter = OS0019VP(
            requireContext(),
            OS0019VPDelegateImpl()
        )
        initComponents()
        return rootView
    }

    private fun initComponents() {
        initList()
        initListeners()
        // Fetching only when the list is empty keeps already loaded cups when the view is
        // recreated.
        if (items.size == 0) fetchItems()
    }

    private fun initList() {
        itemsAdapter = OSCupsAdapter(requireContext(), items, object : OSCupsAdapter.OnItemClickListener {
            override fun onCupClick(cup: OSCupInfo) {
                FragmentLoader.OS.loadOSCupDetailPage(requireContext(), cup
                )
            }
        })
        rootView.findViewById<RecyclerView>(R.id.os0019_rv).adapter = itemsAdapter
        // The scroll-end callback is this fragment's scrollEnd.
        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.os0019_rv), this)
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).setOnRefreshListener {
            refreshList()
        }
    }

    private fun fetchItems(){
        itemsAdapter?.showProgress()
        presenter?.getCups(parentCupId)
    }

    private fun refreshList(){
        // The page is reset before clearing, so the fetch that follows asks for page 1.
        presenter?.pageNumber = 1
        items.clear()
        itemsAdapter?.notifyDataSetChanged()
        fetchItems()
    }

    inner class OS0019VPDelegateImpl : OS0019VPDelegate {
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0019FR.showMessage(text, title, messageType)
        }

        override fun getCupsSuccess(cups: List<OSCupInfo>) {
            // Checked before addAll, because afterwards the list is no longer empty.
            val isCurrentListEmpty = items.size == 0
            items.addAll(cups)
            // Computed after addAll: with 10 items and 5 new cups, the size is 15, the insert
            // index is 10, and positions 10 to 14 are announced.
            val insertIndex: Int = items.size - cups.size
            // A first page or an empty page redraws the whole list instead of a range.
            if (isCurrentListEmpty || cups.isEmpty()) {
                itemsAdapter?.notifyDataSetChanged()
            } else {
                itemsAdapter?.notifyItemRangeInserted(insertIndex, cups.size)
            }
        }

        override fun hideLoading() {
            itemsAdapter?.hideProgress()
            // Also ends the pull-to-refresh spinner, whichever way the fetch was started.
            rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).isRefreshing = false
            this@OS0019FR.hideLoading()
        }
    }

    override fun scrollEnd() {

    }
}
