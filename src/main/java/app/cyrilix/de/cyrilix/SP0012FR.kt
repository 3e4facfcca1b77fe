/*
 * Shows notifications in a RecyclerView, loading them page by page with pull-to-refresh and with a
 * load-more request when scrolling reaches the end. The fragment asks SP0012VP for the page after
 * lastDate. The inner delegate appends that page to the notifications list the adapter shares, and
 * it stores the next cursor and the load-more flag. Each delegate records requestGeneration when
 * it is built. A refresh raises the counter and swaps in a new presenter, so pages from requests
 * started before the refresh are dropped.
 */
package app.cyrilix.de.cyrilix

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.NotificationsAdapter
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.NotificationType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.NotificationInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools

class SP0012FR : FragmentBase(), NotificationsAdapter.INotificationsAdapterListener, OnScrollEndsListener {

  //region Properties
  private var presenter: SP0012VP? = null

  /**
   * Assigned in onCreateView before initComponents, which every findViewById call here relies on.
   */
  private lateinit var rootView: View

  private var notificationsAdapter: NotificationsAdapter? = null

  /**
   * The adapter holds this same instance, so every change must be followed by a notify call on the
   * adapter.
   */
  private val notifications: MutableList<Any> = mutableListOf()
  /**
   * Paging cursor passed to the presenter: 0.0 asks for the first page, and after that it holds
   * the timestamp of the last item received.
   */
  private var lastDate: Double = 0.0
  /**
   * Checked in scrollEnd. It is false while a refresh is waiting for its first page and after an
   * empty page.
   */
  private var canLoadMore = true
  /**
   * Raised on every refresh; responses from a delegate of an earlier generation are dropped.
   */
  private var requestGeneration = 0
  //endregion

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    rootView = inflater.inflate(R.layout.sp0012_fr, container, false)
    if (presenter == null)
      // Only built once per fragment instance, so a recreated view keeps the existing presenter.
      presenter = SP0012VP(requireContext(), SP0012VPDelegateImpl())
    initComponents()
    return rootView
  }

  override fun scrollEnd() {
    // The adapter must exist, so this relies on initComponents having run. The isLoading check
    // stops a second request while one is in progress.
    if (!notificationsAdapter!!.isLoading() && canLoadMore) {
      notificationsAdapter?.showProgress()
      fetchNotifications()
    }
  }

  //region Init
  private fun initComponents() {
    notificationsAdapter = NotificationsAdapter(requireContext(), notifications, this)
    rootView.findViewById<RecyclerView>(R.id.sp0012_rv).adapter = notificationsAdapter
    initListeners()
    // A recreated view that already holds items reuses them instead of fetching again.
    if (notifications.size == 0) {
      rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
      fetchNotifications()
    }
  }

  private fun initListeners() {
    rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener { refreshNotifications() }
    Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.sp0012_rv), this)
  }
  //endregion

  //region Logic
  private fun refreshNotifications() {
    // Clearing and notifying first keeps the adapter in step with the emptied shared list.
    notifications.clear()
    notificationsAdapter?.notifyDataSetChanged()
    lastDate = 0.0
    canLoadMore = false
    // Must come before the new delegate is built so that it records the new value. Older delegates
    // then fail their generation check.
    requestGeneration++
    presenter = SP0012VP(requireContext(), SP0012VPDelegateImpl())
    notificationsAdapter?.hideProgress()
    fetchNotifications()
  }

  private fun fetchNotifications() {
    notificationsAdapter?.showProgress()
    presenter?.getNotifications(lastDate)
  }
  //endregion

  //region INotificationsAdapterListener
  override fun onPostClick(activityId: String) {
    context?.let { FragmentLoader.SP.loadActivityPage(it, activityId) }
  }

  override fun onUserClick(personId: Int) {
    context?.let { FragmentLoader.SP.loadProfilePage(it, personId) }
  }

  /**
   * The personId is not used: this always opens the signed-in user's friend-request list.
   */
  override fun onFriendRequestClick(personId: Int) {
    context?.let { FragmentLoader.SP.loadUserListPage(it, Auth.personId, UserListType.FRIEND_REQUEST,
      FragmentType.USERS_LIST_FRAGMENT) }
  }
  //endregion

  override fun onTargetNotifyClick(notification: NotificationInfo) {
    // This is read before the type is checked; a notification without "ActivityId" gives "".
    val activityId = notification.data.optString("ActivityId")
    // Follows, profile likes and friend requests open the sender's profile. Post likes and shares
    // open the post. Comment notifications open the comments page at "CommentId", which getInt
    // throws on if absent. The remaining types only log.
    when (notification.notifyType) {
      NotificationType.FollowUser -> onUserClick(notification.who)
      NotificationType.LikePost -> onPostClick(activityId)
      NotificationType.LikeCommentOnPost -> context?.let { FragmentLoader.SP.loadCommentsPage(it, activityId = activityId,
        targetId = notification.data.getInt("CommentId")) }
      NotificationType.CommentOnPost -> context?.let { FragmentLoader.SP.loadCommentsPage(it, activityId = activityId,
        targetId = notification.data.getInt("CommentId")) }
      NotificationType.SharePost -> onPostClick(activityId)
      NotificationType.NewMessage -> { Log.d("", "") }
      NotificationType.LikeProfile -> onUserClick(notification.who)
      NotificationType.FriendRequest -> onUserClick(notification.who)
      NotificationType.FriendAccepted -> { Log.d("", "") }
      NotificationType.BlockUser -> { Log.d("", "") }
      else -> {}
    }
  }

  inner class SP0012VPDelegateImpl: SP0012VPDelegate {

    /**
     * Captured once, when the delegate is constructed, and compared against the fragment's current
     * counter.
     */
    private val generation = requestGeneration

    override fun getNotificationsSuccess(notifications: MutableList<NotificationInfo>, canLoadMore: Boolean, lastDate: Double) {
      // A response from before the latest refresh is ignored, so its page is never appended to the
      // new list.
      if (generation != requestGeneration)
        return
      this@SP0012FR.canLoadMore = canLoadMore
      this@SP0012FR.lastDate = lastDate

      // Read before addAll so the first page can trigger a full refresh instead of a range insert.
      val isEmpty = this@SP0012FR.notifications.size == 0
      this@SP0012FR.notifications.addAll(notifications)
      // With 20 items already shown and 10 arriving, the size becomes 30 and start is 20, giving
      // notifyItemRangeInserted(20, 10).
      val start = this@SP0012FR.notifications.size - // where inserted
              notifications.size
      if (!isEmpty)
        notificationsAdapter?.notifyItemRangeInserted(start, notifications.size)
      else
        notificationsAdapter?.notifyDataSetChanged()

    }

    /**
     * Stops the pull-to-refresh spinner and the adapter's progress indicator, then the base
     * fragment's loading state.
     */
    override fun hideLoading() {
      rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
      notificationsAdapter?.hideProgress()
      this@SP0012FR.hideLoading()
    }

    override fun showMessage(text: String, title: String, messageType: MessageType) {
      this@SP0012FR.showMessage(text, title, messageType)
    }
  }

}
