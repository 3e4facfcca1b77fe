/*
 * Fills one team's info tab, a RecyclerView grid backed by a single shared list. Each presenter
 * success callback appends its batch to the end of that list, so items appear in the order the
 * callbacks arrive. A swipe-to-refresh empties the list and fetches again. hideLoading stops both
 * the adapter's progress row and the swipe spinner.
 */
package app.cyrilix.de.cups.sp0026

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.TeamInfoGridAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.CupsTitleValueInfo
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpanSize
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

import java.util.ArrayList

class SP0026InfoFR : FragmentBase() {

    private lateinit var rootView: View
    /**
     * This adapter wraps the same list instance that the callbacks append to, so new items become
     * visible after the notify calls.
     */
    private var listAdapter: TeamInfoGridAdapter? = null
    private var list: MutableList<Any> = ArrayList()
    private var teamId: Int = 0
    private var year: Int = 0
    private var presenter: SP0026InfoVP? = null

    companion object {
        @JvmStatic
        fun newInstance(teamId: Int): SP0026InfoFR {
            return SP0026InfoFR().apply {
                this.teamId = teamId
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.cups_cup_info_fr, container, false)

        if (presenter == null)
            presenter = SP0026InfoVP(this, SP0026InfoVPDelegateImpl())

        initComponents()
        return rootView
    }

    private fun initComponents() {
        // The adapter is recreated on every view creation, but it keeps using the existing list.
        listAdapter = TeamInfoGridAdapter(requireContext(), list)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = listAdapter

        // A width of 6 spans gives a full row of 6 or thirds of 2, so three non-cup items fit on
        // one row.
        val layoutManager = SpannedGridLayoutManager(
            orientation = SpannedGridLayoutManager.Orientation.VERTICAL,
            spans = 6
        )
        // Cups and the empty-list row take the full row, other items a third of it
        layoutManager.spanSizeLookup = SpannedGridLayoutManager.SpanSizeLookup(position = {
            if (it >= list.size || list[it] is CupInfo)
                SpanSize(6, 1)
            else SpanSize(2, 1)
        })
        rootView.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager

        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refresh()
        }

        // A fetch happens only while the list is empty, so a recreated view reuses items already
        // loaded. The spinner is switched on by hand because no swipe started this load.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetch()
        }
    }

    private fun refresh() {
        list.clear()
        // The adapter is told about the clear before new items are inserted, so the RecyclerView
        // never binds positions that no longer exist.
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        fetch()
    }

    private fun fetch() {
        listAdapter?.showProgress()
        // year is sent along with teamId.
        presenter?.getTeamInfos(teamId, year)
    }

    inner class SP0026InfoVPDelegateImpl : SP0026InfoVPDelegate {

        override fun getTotalSuccess(list: List<CupsTitleValueInfo>) {
            this@SP0026InfoFR.list.addAll(list)
            // The start index is computed after addAll. For example, with 3 items already present
            // and a batch of 4, the size becomes 7 and the inserted range is positions 3 to 6.
            val positionStart = this@SP0026InfoFR.list.size - list.size
            listAdapter?.notifyItemRangeInserted(positionStart, list.size)
        }

        override fun getTeamCupsSuccess(list: List<CupInfo>) {
            this@SP0026InfoFR.list.addAll(list)
            val positionStart = this@SP0026InfoFR.list.size - list.size
            listAdapter?.notifyItemRangeInserted(positionStart, list.size)
        }

        override fun getInfosSuccess(list: List<Any>) {
            this@SP0026InfoFR.list.addAll(list)
            val positionStart = this@SP0026InfoFR.list.size - list.size
            listAdapter?.notifyItemRangeInserted(positionStart, list.size)
        }

        /**
         * Called once loading ends, whichever callbacks have run, and it clears both loading
         * indicators.
         */
        override fun hideLoading() {
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@SP0026InfoFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0026InfoFR.showMessage(text, title, messageType)
        }
    }
}
