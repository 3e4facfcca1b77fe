/*
 * Lists search results for one scope and keeps them in step with its presenter. performSearch
 * increments searchId, clears the shared list, shows the adapter's progress row and requests page
 * 1. The presenter answers through the inner delegate, which appends results and hides progress in
 * both the adapter and the parent listener. Because the presenter is only built in onCreateView, a
 * performSearch before the view exists skips the request.
 */
package app.cyrilix.de.cyrilix.sp0022

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.SearchResultAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.SearchResultInfo
import app.cyrilix.de.base.utils.FragmentLoader

/**
 * Key under which searchScope survives activity recreation.
 */
private const val SEARCH_SCOPE_TAG = "searchScope"

/**
 * Shows search results for one scope. The listener and scope come from newInstance (after a
 * recreation, the scope from the saved state and the listener from the parent SP0022FR), and the
 * presenter is created on the first onCreateView.
 */
class SP0022ListFr : FragmentBase(), SearchResultAdapter.SearchResultClickListener {
    companion object {
        @JvmStatic
        fun newInstance(scope: Int, listener: ISP0022ListFrDelegate): SP0022ListFr {
            val fr = SP0022ListFr();
            fr.listener = listener
            fr.searchScope = scope
            return fr;
        }
    }

    private lateinit var rootView: View
    private var listener: ISP0022ListFrDelegate? = null
    internal var presenter: SP0022ListVP? = null

    private var resultList: MutableList<SearchResultInfo> = mutableListOf()
    private var resultsAdapter: SearchResultAdapter? = null;
    /**
     * Scope used until newInstance or saved state sets it; it is passed to the adapter and to
     * every search request.
     */
    private var searchScope = 1

    /**
     * Counter the presenter reads via lastSearchId; if searches 1 and 2 start quickly, a late
     * response for 1 sees 1 != 2 and is dropped.
     */
    private var searchId = 0
    private var isLoading: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0022_list_fr, container, false)

        // The presenter outlives view recreation, so a second onCreateView reuses it instead of
        // building a new one.
        if (presenter == null) {
            presenter = SP0022ListVP(requireContext(), SP0022VPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            searchScope = savedInstanceState.getInt(SEARCH_SCOPE_TAG)
            // After recreation the parent fragment must implement ISP0022ListFrDelegate, or this
            // cast throws.
            listener = parentFragment as ISP0022ListFrDelegate
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SEARCH_SCOPE_TAG, searchScope)
    }

    private fun initComponents() {
        // The adapter holds this same resultList instance, so changes made here show up only after
        // a notify call; the !! holds because onCreateView assigns presenter before calling this.
        resultsAdapter = object : SearchResultAdapter(requireContext(), resultList, searchScope, this@SP0022ListFr) {
            override fun getPresenter(): SP0022ListVP
                = this@SP0022ListFr.presenter!!
        }
        rootView.findViewById<RecyclerView>(R.id.results_rv).adapter = resultsAdapter;
    }

    fun performSearch(query: String) {
        searchId += 1;
        // Old results are removed before the request so a new query never shows them mixed with
        // its own.
        resultList.clear()
        resultsAdapter?.notifyDataSetChanged()

        isLoading = true;
        resultsAdapter?.showProgress()
        presenter?.search(searchId, query, 1, searchScope)
    }

    override fun onUserClick(personId: Int) {
        // Tapping the current user's own entry does nothing.
        if (personId != Auth.personId) {
            FragmentLoader.SP.loadProfilePage(requireContext(), personId)
        }
    }

    override fun onTagClick(hashTag: String) {
        FragmentLoader.SP.loadHashTagsPage(requireContext(), hashTag)
    }

    interface ISP0022ListFrDelegate {
        fun hideProgress();
    }

    inner class SP0022VPDelegateImpl : SP0022ListVPDelegate {
        override fun lastSearchId(): Int {
            return searchId
        }

        override fun searchSuccess(results: List<SearchResultInfo>) {
            if (results.isNotEmpty()) {
                resultList.addAll(results)
                // Start of the newly appended block: with 10 items already present and 5 added,
                // size is 15 and index is 10.
                val index = resultList.size - results.size
                resultsAdapter?.notifyItemRangeInserted(index, results.size)
            }
        }

        /**
         * Hides both the parent's progress and the adapter's progress row.
         */
        override fun hideLoading() {
            listener?.hideProgress()
            resultsAdapter?.hideProgress()
            isLoading = false
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0022ListFr.showMessage(text, title, messageType)
        }
    }
}
