/*
 * Shows a cup's participant requests in a paged list with pull-to-refresh and load-more when
 * scrolling reaches the end. The fragment creates the presenter, asks it for a page, and gets
 * results back through the inner delegate, which appends them to items and notifies the adapter.
 * The cup must be set through getInstance before the view is created, because fetchItems reads it.
 * The page number and the load-more flag live in the presenter, and a refresh resets them to page
 * 1.
 */
package app.cyrilix.de.onstreet.os0006

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.OSCupParticipantsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.utils.Tools

class OS0006ParticipantsFR : FragmentBase(),OnScrollEndsListener {

    private lateinit var cup: OSCupInfo
    private lateinit var rootView: View
    private var itemsAdapter: OSCupParticipantsAdapter? = null
    /**
     * The delegate appends each fetched page here, and the adapter is built with this list.
     */
    private var items: MutableList<Any> = java.util.ArrayList()
    private var presenter: OS0006ParticipantsVP?=null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView=inflater.inflate(R.layout.os0006_participants_fr, container, false)

        // Keeps the presenter, and the page state it holds, if the view is created again.
        if (presenter == null) {
            presenter =
                OS0006ParticipantsVP(
                    requireContext(),
                    OS0006ParticipantsVPDelegateImpl()
                )
        }

        initComponents()
        return rootView
    }

    private fun initComponents() {
        initList()
        initListeners()

        // Fetches only when nothing is loaded yet, so a recreated view keeps the rows it already
        // has.
        if (items.isEmpty()) {
            fetchItems()
        }

    }

    private fun initList() {
        itemsAdapter= OSCupParticipantsAdapter(requireContext(),items)
        rootView.findViewById<RecyclerView>(R.id.os0006_rv).adapter = itemsAdapter
        Tools.setScrollEndListener( rootView.findViewById<RecyclerView>(R.id.os0006_rv),this)
    }


    private fun initListeners(){
        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).setOnRefreshListener{
            refreshList()
        }
    }



    private fun fetchItems(){
        itemsAdapter?.showProgress()
        presenter?.getParticipants(cup.cupId)
    }

    companion object {
        fun getInstance(cup: OSCupInfo): OS0006ParticipantsFR {
            val fr = OS0006ParticipantsFR()
            fr.cup = cup
            return fr
        }
    }

    /**
     * Resets paging before clearing, so the fetch that follows asks for page 1 and load-more is
     * enabled again.
     */
    private fun refreshList() {
        presenter?.setPageNumber(1)
        presenter?.setCanLoadMoreFeeds(true)
        items.clear()
        itemsAdapter?.notifyDataSetChanged()
        fetchItems()
    }

    override fun scrollEnd() {
        // Ignores scroll-end events while the adapter already shows a load, so one page is not
        // requested twice.
        if (!itemsAdapter?.isLoading()!!){
            if (presenter?.getCanLoadMoreFeeds() == true){
                itemsAdapter?.showProgress()
                // Moves to the next page before fetching; if the call fails, the presenter steps
                // the number back.
                presenter?.let { it.setPageNumber(it.getPageNumber()+1) }
                fetchItems()
            }
        }
    }


    inner class OS0006ParticipantsVPDelegateImpl : OS0006ParticipantsVPDelegate{
        override fun getParticipants(participants: List<OSParticipantRequestInfo>) {
            // The first page redraws the whole list, and later pages insert only the new range:
            // with 10 rows and 5 arriving, it inserts from index 10, count 5.
            val noFeeds = items.size == 0
            items.addAll(participants)
            if (!noFeeds && participants.isNotEmpty()){
                itemsAdapter?.notifyItemRangeInserted(items.size - participants.size, participants.size)
            }
            else{
                itemsAdapter?.notifyDataSetChanged()
            }
        }

        override fun hideLoading() {
            itemsAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_lyt).isRefreshing = false
            // Also clears the refresh spinner and then runs the fragment's own hideLoading.
            this@OS0006ParticipantsFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0006ParticipantsFR.showMessage(text, title, messageType)

        }

    }


}
