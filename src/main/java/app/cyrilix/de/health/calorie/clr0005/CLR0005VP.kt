/*
 * Fetches two kinds of calorie data for a given date through Services.Calorie() and passes the
 * results to a CLR0005VPDelegate. Each request's callback first hides the loading indicator. It
 * then shows a retry message on a network error, or unpacks the JSON "data" object when the
 * response reports success. Physical info is deserialized with Gson and stored in the shared
 * Auth.physicalInfo before the delegate is notified.
 */
package app.cyrilix.de.health.calorie.clr0005

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getCalorieBR
import app.cyrilix.de.base.network.services.getPhysicalInfo
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class CLR0005VP(context: Context, delegate: CLR0005VPDelegate) :
    BaseViewPresenter(delegate) {
    private val delegate: CLR0005VPDelegate
    private val context: Context

    init {
        this.delegate = delegate
        this.context = context
    }

    /**
     * A thrown error produces only a message, while a response whose success flag is false reports
     * null to the delegate, so the caller can tell "no info" apart from a failed request.
     */
    fun getPhysicalInfo(forDate: String) {
        Services.Calorie().getPhysicalInfo(forDate) { json: JSONObject?, throwable: Throwable? ->
            delegate.hideLoading()

            if (throwable != null) {
                val msg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(msg, "")
            } else {
                if (json!!.optBoolean("success")) {
                    val data = json.getJSONObject("data")
                    val dataString = data.toString()
                    // The anonymous TypeToken subclass captures CaloriePhysicalLogInfo as a
                    // reflective Type for Gson.
                    val type = object :
                        TypeToken<CaloriePhysicalLogInfo>() {
                    }.type
                    Auth.physicalInfo = Gson().fromJson(dataString, type)
                    delegate.presenterGetCInfoSuccess(Auth.physicalInfo)
                } else {
                    delegate.presenterGetCInfoSuccess(null)
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun getCalorieBR(forDate: String) {
        Services.Calorie().getCalorieBR(forDate) { json: JSONObject?, throwable: Throwable? ->
            delegate.hideLoading()

            if (throwable != null) {
                val msg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                delegate.showMessage(msg, "")
            } else {
                if (json!!.optBoolean("success")) {
                    val data = json.getJSONObject("data")

                    // getInt throws JSONException inside the callback if either key is missing or
                    // not numeric.
                    val burned = data.getInt("Burned")
                    val received = data.getInt("Received")
                    delegate.presenterGetCalorieBRSuccess(burned, received)
                }
            }
        }
    }
}
