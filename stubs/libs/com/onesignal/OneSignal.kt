// Stand-in for the OneSignal push SDK (com.onesignal:core/notifications): push is a vendor service that can't be
// reached here. It keeps the app's login, push subscription and click listeners; the push service's side (a
// subscription id arriving, a notification tapped) is played by a test through subscribe() and click().
package com.onesignal

import android.content.Context

import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState
import com.onesignal.user.subscriptions.PushSubscriptionState

object OneSignal {
    var appId = ""
        private set
    var externalId = ""
        private set

    object Debug {
        var logLevel = LogLevel.WARN
    }

    /** A fresh start of the app: no subscription, no listeners. */
    fun initWithContext(context: Context, appId: String) {
        this.appId = appId
        User.pushSubscription.current = PushSubscriptionState("", "", false)
        User.pushSubscription.observers.clear()
        Notifications.listeners.clear()
    }

    fun login(externalId: String) {
        this.externalId = externalId
    }

    object User {
        val pushSubscription = PushSubscription()
    }

    class PushSubscription {
        internal var current = PushSubscriptionState("", "", false)
        internal val observers = mutableListOf<IPushSubscriptionObserver>()
        val id get() = current.id
        val token get() = current.token

        fun addObserver(observer: IPushSubscriptionObserver) {
            observers.add(observer)
        }

        fun removeObserver(observer: IPushSubscriptionObserver) {
            observers.remove(observer)
        }

        /** The push service gives this device [id] and [token]; observers hear of the change. */
        fun subscribe(id: String, token: String) {
            val previous = current
            current = PushSubscriptionState(id, token, true)
            observers.toList().forEach { it.onPushSubscriptionChange(PushSubscriptionChangedState(previous, current)) }
        }
    }

    object Notifications {
        internal val listeners = mutableListOf<INotificationClickListener>()

        /** No system prompt here: the permission counts as refused. */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean = false

        fun addClickListener(listener: INotificationClickListener) {
            listeners.add(listener)
        }

        fun removeClickListener(listener: INotificationClickListener) {
            listeners.remove(listener)
        }

        /** The user taps a notification. */
        fun click(event: INotificationClickEvent = object : INotificationClickEvent {}) {
            listeners.toList().forEach { it.onClick(event) }
        }
    }
}
