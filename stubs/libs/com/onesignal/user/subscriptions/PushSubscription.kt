// Stand-in for OneSignal's push subscription types (see com.onesignal.OneSignal).
package com.onesignal.user.subscriptions

class PushSubscriptionState(val id: String, val token: String, val optedIn: Boolean)

class PushSubscriptionChangedState(val previous: PushSubscriptionState, val current: PushSubscriptionState)

interface IPushSubscriptionObserver {
    fun onPushSubscriptionChange(state: PushSubscriptionChangedState)
}
