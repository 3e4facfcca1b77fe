/*
 * Provides in-process publish/subscribe on top of LocalBroadcastManager. The enum constant's name
 * is used as the intent action, so a receiver registered for a type gets every post of that same
 * type. Parameters travel as string extras. removeObserver takes only the receiver, so it
 * unregisters it from every type it was added for.
 */
package app.cyrilix.de.base.utils.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.cyrilix.de.base.enums.NotificationObserverType

public object NotificationCenter {

    fun addObserver(context: Context, notification: NotificationObserverType, responseHandler: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(responseHandler, IntentFilter(notification.name))
    }

    fun removeObserver(context: Context, responseHandler: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(responseHandler)
    }


    /**
     * A null map sends the broadcast with no extras.
     */
    fun postNotification(context: Context, notification: NotificationObserverType, params: HashMap<String, String>?) {
        val intent = Intent(notification.name)
        if (params != null) {
            for (entry in params.entries) {
                intent.putExtra(entry.key, entry.value)
            }
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
