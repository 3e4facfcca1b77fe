/*
 * Callback through which the cup-info presenter delivers its finished rows.
 */
package app.cyrilix.de.onstreet.os0006

import app.cyrilix.de.base.activity.IDelegate

interface OS0006InfoVPDelegate: IDelegate {
	
	fun presenter(fetched: MutableList<Any>)
}
