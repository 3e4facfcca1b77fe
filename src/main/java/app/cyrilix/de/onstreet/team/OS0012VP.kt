/*
 * Fetches the sports of the signed-in person, taken from Auth.personId with the PLAYER participant
 * type, and hands them to an OS0012VPDelegate. A transport error shows a generic message and hides
 * the loader. A true "success" flag passes the parsed list to personSports and then hides the
 * loader. Any other response goes to handleError.
 */
package app.cyrilix.de.onstreet.team

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonSports
import app.cyrilix.de.base.presenters.BaseViewPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0012VP(private val context: Context, private val delegate: OS0012VPDelegate) :
    BaseViewPresenter(delegate) {

    fun getPersonSports() {
        Services.OnStreet().getPersonSports(Auth.personId, OSParticipantType.PLAYER) { response, error ->
            when {
                error != null -> {
                    delegate.showMessage(
                        context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN),
                        "",
                        MessageType.Error
                    )
                    delegate.hideLoading()
                }
                response?.optBoolean("success")!! -> {
                    // The anonymous TypeToken keeps the generic element type, so Gson builds
                    // OSSportInfo items instead of untyped maps.
                    val sports = Gson().fromJson<List<OSSportInfo>>(
                        response.getJSONArray("data").toString(),
                        object : TypeToken<List<OSSportInfo>>() {}.type
                    )
                    delegate.personSports(sports)
                    delegate.hideLoading()
                }
                else -> {
                    handleError(response)
                }
            }
        }
    }
}
