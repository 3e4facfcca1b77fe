/*
 * Shows a team's current members in a paged list that requests the next page when the user scrolls
 * to its end. The fragment owns the mans list, which it shares with MansAdapter. It drives
 * SP0026MansVP by setting pageNumber before each getMans call. Results come back through the inner
 * delegate, which appends the items and notifies the adapter. isLoading blocks overlapping
 * requests: it is set in fetchMans and cleared only in the delegate's hideLoading.
 */
package app.cyrilix.de.cups.sp0026

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.MansAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.ManInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.SPLRecyclerView

class SP0026MansFR : FragmentBase(), OnScrollEndsListener {
    private lateinit var rootView: View
    private var isLoading = false

    private var listAdapter: MansAdapter? = null
    private val mans = ArrayList<Any>()
    private var presenter: SP0026MansVP? = null
    private var teamId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.cups_mans_fr, container, false)

        // The presenter and the mans field outlive a recreated view, so its paging state and
        // already loaded members carry over.
        presenter = presenter ?: SP0026MansVP(
            this,
            SP0026MansVPDelegateImpl()
        )

        initComponents()

        return rootView
    }

    override fun scrollEnd() {
        // canLoadMoreFeeds turns false once a page comes back empty, which stops further requests.
        if (!isLoading && presenter?.canLoadMoreFeeds == true) {
            listAdapter?.showProgress()
            fetchMans()
        }
    }

    private fun initComponents() {
        val list = rootView.findViewById<SPLRecyclerView>(R.id.rv)
        listAdapter = MansAdapter(requireContext(), mans)

        list.adapter = listAdapter
        Tools.setScrollEndListener(list, this)

        // When items are already held, the adapter is rebuilt over the same list and no request is
        // made.
        if (mans.size == 0) {
            fetchMans()
        }
    }

    private fun fetchMans() {
        isLoading = true
        showLoading()

        // The first page while nothing is held, else the next one.
        presenter?.pageNumber = if (mans.size == 0) 1 else presenter!!.pageNumber + 1
        presenter?.getMans(teamId)
    }

    inner class SP0026MansVPDelegateImpl : SP0026MansVPDelegate {
        override fun getMansSuccess(list: List<ManInfo>) {
            // A full refresh is only needed when the list was empty before.
            val shouldReload = mans.size == 0
            mans.addAll(list)
            // For example, with 20 members held and 10 arriving, the list grows to 30 and
            // insertion starts at position 20.
            val posStart = mans.size - list.size

            if (!shouldReload) {
                listAdapter?.notifyItemRangeInserted(posStart, list.size)
            } else {
                listAdapter?.notifyDataSetChanged()
            }
        }

        override fun hideLoading() {
            isLoading = false
            listAdapter?.hideProgress()
            // The qualified call reaches the fragment's own hideLoading rather than recursing into
            // this method.
            this@SP0026MansFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0026MansFR.showMessage(text, title, messageType)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(teamId: Int): SP0026MansFR {
            val mansFR = SP0026MansFR()
            // teamId defaults to 0, so instances are meant to come from here.
            mansFR.teamId = teamId
            return mansFR
        }
    }
}
