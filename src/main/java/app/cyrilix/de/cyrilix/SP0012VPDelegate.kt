/*
 * Callback for passing a parsed notifications page, its load-more flag and the next cursor.
 */
package app.cyrilix.de.cyrilix

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.NotificationInfo

interface SP0012VPDelegate: IDelegate {
  fun getNotificationsSuccess(notifications: MutableList<NotificationInfo>, canLoadMore: Boolean, lastDate: Double)
}
