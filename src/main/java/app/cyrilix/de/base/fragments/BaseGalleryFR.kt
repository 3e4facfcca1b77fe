package app.cyrilix.de.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.GridGalleryAdapter
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

/*
 * BaseGallery is a fragment that contains the Gallery components (RecyclerView and Refresh View)
 * then you can use it to show a gallery by using "SpannedGridLayoutManager" with a dynamic number of spans
 * it handles refresh and the scroll end listener
 * subclasses override fetchData() to load the data
 */
open class BaseGalleryFR : FragmentBase(), OnScrollEndsListener {

    protected lateinit var rootView: View
    internal var gridGalleryAdapter: GridGalleryAdapter? = null
    /**
     * This same list object is passed to the adapter in initList.
     */
    internal var list: MutableList<Any> = mutableListOf<Any>()

    // Control Loading, and fetching data to avoid send multiple call "hold & lock"
    internal var canLoadMore: Boolean = true
    internal var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.base_gallery_fr, container, false)

        initComponents()

        return rootView
    }

    internal fun initComponents() {

        initList()

        initListeners()

        // The first fetch only runs when nothing is loaded, so an existing list is reused when the
        // view is created again.
        if (list.isEmpty()) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetchData()
        }

        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.gallery_rv), this)
    }

    override fun scrollEnd() {
        // This checks the adapter's loading state, not isLoading; setting canLoadMore to false
        // stops paging.
        if (!gridGalleryAdapter?.isLoading()!! && canLoadMore)
            fetchData()
    }

    private fun initListeners() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refreshTrends()
        }
    }

    private fun initList() {
        // Adapter
        gridGalleryAdapter = GridGalleryAdapter(requireContext(), list)
        rootView.findViewById<RecyclerView>(R.id.gallery_rv).adapter = gridGalleryAdapter
        // Three spans by default; subclasses can call setLayoutManager again to change it.
        setLayoutManager(3) // Default
    }

    internal fun setLayoutManager(numberOfRows: Int){
        // numberOfRows becomes the span count, which gives columns in a vertical grid.
        rootView.findViewById<RecyclerView>(R.id.gallery_rv).layoutManager = SpannedGridLayoutManager(
            orientation = SpannedGridLayoutManager.Orientation.VERTICAL,
            spans = numberOfRows
        )
    }

    internal open fun refreshTrends() {
        // Clearing first and resetting isLoading makes fetchData start from an empty list.
        list.clear()
        gridGalleryAdapter?.notifyDataSetChanged()
        isLoading = false
        fetchData()
    }

    internal open fun fetchData() {
        isLoading = true
        gridGalleryAdapter?.showProgress()
    }

}
