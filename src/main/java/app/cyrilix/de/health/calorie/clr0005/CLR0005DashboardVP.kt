/*
 * Sends user edits of height, weight, target weight, activity rate and a bulk value to the calorie
 * service and reports each outcome through a pair of callbacks. Every method creates a fresh
 * Services.Calorie() and hands it the new value plus a reply handler, so the methods share no
 * state and can be called in any order. The callbacks are invoked from that handler, so they run
 * whenever the service delivers its reply.
 */
package app.cyrilix.de.health.calorie.clr0005

import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.updateActivityRate
import app.cyrilix.de.base.network.services.updateBulk
import app.cyrilix.de.base.network.services.updateHeight
import app.cyrilix.de.base.network.services.updateTargetWeight
import app.cyrilix.de.base.network.services.updateWeight

class CLR0005DashboardVP(private val controller: CLR0005DashboardFR) {
    fun updateHeight(
        newHeight: Double,
        unit: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // Exactly one callback fires per reply: onFailure when an error is reported, onSuccess
        // only when the reply's success flag is true, and onFailure for every other reply.
        Services.Calorie().updateHeight(newHeight, unit) { response, error ->
            if (error != null) {
                onFailure()
            } else if (response?.optBoolean("success")!!) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    fun updateWeight(
        newWeight: Double,
        unit: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // Replies map to the callbacks exactly as in updateHeight, and the unit string goes to the
        // service alongside the value.
        Services.Calorie().updateWeight(newWeight, unit) { response, error ->
            if (error != null) {
                onFailure()
            } else if (response?.optBoolean("success")!!) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    fun updateTargetWeight(
        newTargetWeight: Double,
        unit: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        Services.Calorie().updateTargetWeight(newTargetWeight, unit) { response, error ->
            if (error != null) {
                onFailure()
            } else if (response?.optBoolean("success")!!) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    /**
     * The rate is taken as a string and no unit is sent, unlike the numeric setters.
     */
    fun updateActivityRate(
        newActivityRate: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        Services.Calorie().updateActivityRate(newActivityRate) { response, error ->
            if (error != null) {
                onFailure()
            } else if (response?.optBoolean("success")!!) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    fun updateBulk(
        newBulk: Int,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // Bulk is sent as an Int, and the reply is handled the same way as in the other updates.
        Services.Calorie().updateBulk(newBulk) { response, error ->
            if (error != null) {
                onFailure()
            } else if (response?.optBoolean("success")!!) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

}
