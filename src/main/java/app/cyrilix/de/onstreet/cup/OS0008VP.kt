/*
 * Fetches the sports of the logged-in person in the player role and passes them to the delegate.
 * getPersonSports calls the OnStreet service with Auth.personId. A transport error shows a generic
 * retry message and hides loading. A response flagged success is parsed from its "data" array into
 * OSSportInfo objects. Any other response goes to handleError.
 */
package app.cyrilix.de.onstreet.cup

import android.content.Context

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonSports
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.R

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OS0008VP(private val context: Context, private val delegate: OS0008VPDelegate) : BaseViewPresenter(delegate) {

    fun getPersonSports(){

        Services.OnStreet().getPersonSports(Auth.personId, OSParticipantType.PLAYER){ response, error ->

            if(error != null){
                delegate.showMessage(context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
                return@getPersonSports
            }

            // Here response is taken as non-null whenever error is null.
            if(response!!.optBoolean("success")){

                // The TypeToken keeps the list's element type, which Gson could not learn from the
                // erased List class.
                val listType = object : TypeToken<List<OSSportInfo?>?>() {}.type
                val sports = Gson().fromJson<List<OSSportInfo>>(response.getJSONArray("data").toString(), listType)

                delegate.personSports(sports)
                delegate.hideLoading()
            }
            else{
                handleError(response)
            }
        }
    }
}
