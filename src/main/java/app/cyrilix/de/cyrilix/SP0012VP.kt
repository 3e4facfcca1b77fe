package app.cyrilix.de.cyrilix

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.NotificationInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getNotifications
import app.cyrilix.de.base.presenters.BaseViewPresenter

/**
 * Fetches one page of notifications after a given timestamp and turns the "data" array into
 * NotificationInfo objects. Along with the page, it reports whether more may follow and the cursor
 * for the next call. Errors and unsuccessful responses both show the same generic message. Loading
 * ends in every branch.
 */
class SP0012VP(private val context: Context, private val delegate: SP0012VPDelegate) : BaseViewPresenter(delegate) {

  fun getNotifications(lastDate: Double) {
    Services.Notification().getNotifications(lastDate) { result, error ->
      when {
        error != null -> {
          delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
          delegate.hideLoading()
        }

        // A missing "success" reads as false. False is handled by the else branch.
        result?.optBoolean("success")!! -> {
          val notifications: MutableList<NotificationInfo> = mutableListOf()
          val data = result.getJSONArray("data")
          for (i in 0 until data.length()) {
            val json = data.getJSONObject(i)
            notifications.add(NotificationInfo(json))
          }
          // An empty page sets canLoadMore to false and the cursor to 0.0. Otherwise the cursor is
          // the last item's createdOnTimeStamp; if that is 1700.5, the next call is
          // getNotifications(1700.5).
          var lastDate2 = 0.0
          var canLoadMore = false
          if (notifications.isNotEmpty()) {
            canLoadMore = true
            lastDate2 = notifications.last().createdOnTimeStamp
          }
          // Delivered before hideLoading, so the list is updated before the progress indicators
          // are removed.
          delegate.getNotificationsSuccess(notifications, canLoadMore, lastDate2)
          delegate.hideLoading()
        }

        else -> {
          delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
          delegate.hideLoading()
        }
      }
    }

  }


}
