/*
 * Shows a paged gallery of pictures for one match on top of BaseGalleryFR. fetchData passes the
 * cup id, match id and group name from the match given to newInstance to the SP0025GalleryVP
 * presenter, which answers through the inner delegate. Each non-empty page is appended to the
 * shared list and announced to gridGalleryAdapter as an inserted range, while an empty page clears
 * canLoadMore.
 */
package app.cyrilix.de.cups.sp0025

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.fragments.BaseGalleryFR
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.cups.GalleryInfo
import app.cyrilix.de.base.model.cups.MatchInfo

class SP0025GalleryFR : BaseGalleryFR(), OnScrollEndsListener {

    private var presenter: SP0025GalleryVP? = null
    private lateinit var match: MatchInfo

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The presenter is created only once and kept across later onCreateView calls, so its page
        // counter survives view recreation.
        if (presenter == null) presenter = SP0025GalleryVP(requireContext(), SP0025GalleryVPDelegateImpl())

        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun refreshTrends() {
        // Reset before super.refreshTrends because the presenter increments first, so the next
        // request asks for page 1 again.
        presenter?.pageNumber = 0
        super.refreshTrends()
    }


    override fun fetchData() {
        super.fetchData()
        presenter?.fetchData(match.cupId, match.matchId, match.groupName)
    }

    inner class SP0025GalleryVPDelegateImpl : SP0025GalleryVPDelegate {

        override fun getDataSuccess(posts: List<GalleryInfo>) {
            if (posts.isNotEmpty()) {
                canLoadMore = true

                list.addAll(posts)

                // Counted after addAll: with 10 items already held and 4 new posts, size 14 minus
                // 4 gives start position 10.
                val positionStart = list.size - posts.size
                if (list.size <= 5)
                    setLayoutManager(1)
                gridGalleryAdapter?.notifyItemRangeInserted(positionStart, posts.size)
            } else canLoadMore = false

            // Checked after any append, so the placeholder shows only while no page has brought a
            // picture.
            if (list.isEmpty())
                rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.VISIBLE
            else rootView.findViewById<LinearLayout>(R.id.empty_list_lyt).visibility = View.GONE
        }

        override fun hideLoading() {
            isLoading = false
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            gridGalleryAdapter?.hideProgress()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) =
            this@SP0025GalleryFR.showMessage(text, title, messageType)

    }

    companion object {
        @JvmStatic
        fun newInstance(match: MatchInfo): SP0025GalleryFR {
            return SP0025GalleryFR().also { it.match = match }
        }
    }
}
