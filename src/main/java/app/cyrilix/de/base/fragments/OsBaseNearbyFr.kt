/*
 * Open fragment base exposing an overridable, nullable OsBaseNearbyVP presenter.
 */
package app.cyrilix.de.base.fragments

import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.presenters.OsBaseNearbyVP

open class OsBaseNearbyFr : FragmentBase() {

    open var presenter : OsBaseNearbyVP? = null

}
