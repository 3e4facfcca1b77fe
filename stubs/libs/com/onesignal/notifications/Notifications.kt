// Stand-in for OneSignal's notification click types (see com.onesignal.OneSignal).
package com.onesignal.notifications

interface INotificationClickEvent

interface INotificationClickListener {
    fun onClick(event: INotificationClickEvent)
}
