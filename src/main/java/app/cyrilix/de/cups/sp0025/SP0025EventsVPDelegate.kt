/*
 * Callbacks the events presenter uses to deliver parsed match events to its view.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.base.activity.IDelegate

interface SP0025EventsVPDelegate : IDelegate {
    fun getMatchEventsSuccess(list: MutableList<Any>)
}
