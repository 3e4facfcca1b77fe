/*
 * Shows a paged list of news items in a RecyclerView and lets the user delete or edit one through
 * a bottom-sheet menu. The fragment holds the mutable news list that the adapter displays. A
 * presenter, OSNewsListVP, makes the network calls and reports back through the inner delegate,
 * which appends or removes items and notifies the adapter. The first page loads in onCreateView
 * when the list is empty, further pages load when the list is scrolled to its end, and a
 * successful return from the edit screen resets to page one and reloads.
 */
package app.cyrilix.de.onstreet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.OSNewsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSNewsInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.widgets.SPLRecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

@SuppressLint("NotifyDataSetChanged")
class OSNewsListFr : FragmentBase(), OnScrollEndsListener {

    private lateinit var rootView: View

    private var newsTargetType: OSNewsTargetType = OSNewsTargetType.ALL
    private var targetId: Int = 0
    private var isAdmin: Boolean = false
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private var osNewsAdapter: OSNewsAdapter? = null
    /**
     * Passed to the adapter in initList; the delegate changes it in place and then tells the
     * adapter which range changed.
     */
    private var news = mutableListOf<Any>()
    private var presenter: OSNewsListVP? = null
    private lateinit var menuBottomSheet: LinearLayout

    companion object {
        fun getInstance(
            newsTargetType: OSNewsTargetType,
            targetId: Int,
            isAdmin: Boolean
        ): OSNewsListFr {
            // Target type, id and admin flag are written straight into fields of the new instance
            // rather than passed as fragment arguments.
            val fragment = OSNewsListFr()
            fragment.newsTargetType = newsTargetType
            fragment.targetId = targetId
            fragment.isAdmin = isAdmin
            return fragment
        }

        /**
         * Held in the companion and set in each onStart, so it points at the launcher of the news
         * list shown last.
         */
        lateinit var publishNewsLauncher: ActivityResultLauncher<Intent>
    }

    /**
     * Registered in onCreate because registration has to happen before the fragment is started;
     * its callback reloads from page one only when the launched screen returns RESULT_OK.
     */
    private lateinit var ownPublishNewsLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ownPublishNewsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK)
                refreshList()
        }
    }

    override fun onStart() {
        super.onStart()
        publishNewsLauncher = ownPublishNewsLauncher
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.os_news_list_fr, container, false)

        // Created once per fragment instance, so its page number and canLoadMoreNews keep their
        // values when only the view is rebuilt.
        if (presenter == null) {
            presenter = OSNewsListVP(requireContext(), OSNewsListVPListDelegateImpl())
        }

        initComponents()

        return rootView
    }

    private fun initComponents() {
        initList()
        initListeners()
        setupMenuBottomSheet()

        // Fetches only when no items are held; after the view is recreated, the news already held
        // are bound to the new adapter instead of being loaded again.
        if (news.size == 0) {
            fetchNews()
        }
    }

    private fun initList() {
        osNewsAdapter = OSNewsAdapter(
            requireContext(), news,
            isAdmin
        )
        rootView.findViewById<SPLRecyclerView>(R.id.news_rv).apply {
            adapter = osNewsAdapter
        }
    }

    private fun initListeners() {
        osNewsAdapter?.onNewsClickListener = object : OSNewsAdapter.OnNewsClickListener {
            override fun onNewsClicked(news: OSNewsInfo, position: Int) {
                showMenu(news, position)
            }
        }

        // Connects reaching the end of the RecyclerView to scrollEnd below.
        Tools.setScrollEndListener(rootView.findViewById(R.id.news_rv), this)
    }

    override fun scrollEnd() {
        // Skips while the adapter already shows progress, so repeated end-of-scroll events do not
        // request the same page twice. The page number is raised before fetching, and the
        // presenter lowers it again if that page fails.
        if (!osNewsAdapter?.isLoading()!!) {
            presenter?.let { presenter ->
                if (presenter.canLoadMoreNews) {
                    osNewsAdapter?.showProgress()
                    presenter.pageNumber++
                    fetchNews()
                }
            }
        }
    }

    private fun setupMenuBottomSheet() {
        menuBottomSheet = rootView.findViewById(R.id.menu_sheet)

        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            hideMenu()
        }
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(
            rootView.findViewById(R.id.dim_background)
        )
    }

    /**
     * Listeners are attached again on each call, so the buttons act on the item and position that
     * were just tapped.
     */
    private fun showMenu(news: OSNewsInfo, newsPosition: Int) {
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).setOnClickListener {
            hideMenu()
            deleteNews(news.newsId, newsPosition)
        }

        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_edit_btn).setOnClickListener {
            hideMenu()
            editNews(news)
        }

        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hideMenu()
        }

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Resets to page one and empties the list before fetching, so getNewsSuccess sees a size of 0
     * and redraws the whole list.
     */
    private fun refreshList() {
        presenter?.pageNumber = 1
        news.clear()
        osNewsAdapter?.notifyDataSetChanged()
        fetchNews()
    }

    private fun fetchNews() {
        osNewsAdapter?.showProgress()
        presenter?.getNewsList(newsTargetType, targetId)
    }

    private fun deleteNews(newsId: Long, newsPosition: Int) {
        // The fragment-wide loading stays visible until the presenter calls the delegate's
        // hideLoading.
        showLoading()
        presenter?.deleteNews(newsId, newsPosition)
    }

    private fun editNews(news: OSNewsInfo) {
        // Uses this fragment's own launcher, so a successful edit calls refreshList on this
        // instance.
        FragmentLoader.OS.loadOSEditNewsPage(requireContext(), ownPublishNewsLauncher, news)
    }

    inner class OSNewsListVPListDelegateImpl : OSNewsListDelegate {

        override fun getNewsSuccess(news: List<OSNewsInfo>) {
            // With 10 items held and 5 arriving, the size becomes 15 and the insert starts at 15 -
            // 5 = 10 with a count of 5. When the list was empty before the call, the full redraw
            // is used instead.
            val oldItemCount = this@OSNewsListFr.news.size

            this@OSNewsListFr.news.addAll(news)

            if (oldItemCount != 0) {
                osNewsAdapter?.notifyItemRangeInserted(this@OSNewsListFr.news.size - news.size, news.size)
            } else {
                osNewsAdapter?.notifyDataSetChanged()
            }
        }

        override fun deleteNewsSuccess(newsPosition: Int) {
            // Removes the item at the position captured when the menu opened, then rebinds the
            // rows from that position on so that later rows show their shifted positions.
            news.removeAt(newsPosition)
            osNewsAdapter?.notifyItemRemoved(newsPosition)
            osNewsAdapter?.notifyItemRangeChanged(newsPosition, news.size)
        }

        override fun hideLoading() {
            // Hides both the adapter's progress row at the end of the list and the fragment's
            // general loading, since either one may be showing.
            osNewsAdapter?.hideProgress()
            this@OSNewsListFr.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OSNewsListFr.showMessage(text, title, messageType)
        }
    }
}
