/*
 * Defines extension functions on Services.Authentication that each turn their arguments into one
 * JSONObject body and pass it to Server().Do together with "Authentication", an action string and
 * either an empty string or Auth.authToken. The callback each one supplies forwards the
 * (JSONObject?, Throwable?) pair unchanged to the caller's receiver, some after printing the raw
 * result. The signed-in calls read Auth.authToken and, for most, Auth.personId at the moment they
 * run, so whatever values those hold then go into the request. login, loginActivation and
 * resendActivationCode read neither. getBasicPersonInfo and loadPersonInfo build on getPersonInfo,
 * adding a CashData profile cache and Gson parsing into BasicPersonInfo.
 */
package app.cyrilix.de.base.network.services

import android.util.Log

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.cashing.CashData
import app.cyrilix.de.base.enums.FeedbackType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.ReportType
import app.cyrilix.de.base.model.BasicPersonInfo
import app.cyrilix.de.base.network.Server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

private const val className = "Authentication"

// ***************** login *****************

fun Services.Authentication.login(username: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    // The token position gets an empty string, since nothing from Auth is read here; the action is
    // "register" and the body holds only Username. The raw result is printed to standard output
    // before it is forwarded.
    Server().Do("", "Authentication", "register",
            JSONObject().put("Username", username),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )

}

fun Services.Authentication.loginActivation(username: String, requestCode: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    // Puts the username and the caller's requestCode in one body, again with the empty token and
    // no Auth value.
    Server().Do("", "Authentication", "RegisterFastActivation",
            JSONObject()
                    .put("Username", username)
                    .put("RequestCode", requestCode),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}


// ******************* Registration *******************
fun Services.Authentication.resendActivationCode(username: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    // Same empty-token pattern as login, with only Username in the body.
    Server().Do("", "Authentication", "register_resend_activation_code",
            JSONObject()
                    .put("Username", username),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

/**
 * Reads Auth.personId at call time and puts it as "personId"; no other input goes into the body.
 */
fun Services.Authentication.getGroupList(receiver: (JSONObject?, Throwable?) -> Unit) {

    // From here on, requests carry Auth.authToken and mostly the current Auth.personId.
    Server().Do(Auth.authToken, "Authentication", "Step1GetGroupList",
            JSONObject()
                    .put("personId", Auth.personId),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.getInvitedFriends(lastDate: Double, receiver: (JSONObject?, Throwable?) -> Unit) {

    // lastDate goes through JSONObject.put(String, double), which throws JSONException for NaN or
    // infinite values before Server().Do is ever reached.
    Server().Do(Auth.authToken, "Authentication", "get_invited_friends",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("lastDate", lastDate),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.inviteFriendByEmail(emailAddress: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    // The address is placed under "guest_email" next to the caller's personId; nothing here checks
    // its format.
    Server().Do(Auth.authToken, "Authentication", "invite_friends",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("guest_email", emailAddress),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.cancelFriendInvitation(requestId: Int, emailAddress: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    // Sends request_id together with guest_email and the caller's personId in one body.
    Server().Do(Auth.authToken, "Authentication", "cancel_invite_friends",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("guest_email", emailAddress)
                    .put("request_id", requestId),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.step1SelectGroup(baseGroupId: Int, receiver: (JSONObject?, Throwable?) -> Unit) {

    // Puts baseGroupId under base_group_id with the current personId; the result is printed before
    // it is forwarded.
    Server().Do(Auth.authToken, "Authentication", "Step1SelectGroup",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("base_group_id", baseGroupId),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.suggestNewGroup(groupTitle: String, groupDescription: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    Server().Do(Auth.authToken, "Authentication", "Step1SuggestNewGroup",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("group_title", groupTitle)
                    .put("group_description", groupDescription),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

/**
 * Sends two ids: Auth.personId as the requester and the personId argument as target_personId.
 * isBasic defaults to false and goes as basic_info; getBasicPersonInfo calls this with true.
 * Unlike most functions here, the callback forwards without printing.
 */
fun Services.Authentication.getPersonInfo(personId: Int, isBasic: Boolean=false, receiver: (JSONObject?, Throwable?) -> Unit) {

    Server().Do(Auth.authToken, "Authentication", "get_person_info",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("target_personId", personId)
                    .put("basic_info", isBasic),
            { result: JSONObject?, error: Throwable? ->
                receiver(result,error)
            }
    )
}

/**
 * Cache-first lookup. A cached profile is returned at once, and only a miss reaches the server.
 * complete runs on the error path, on success, or when parsing throws. A response whose "success"
 * is false gets complete(null, null).
 */
fun Services.Authentication.getBasicPersonInfo(personId: Int, complete: (BasicPersonInfo?, Throwable?) -> Unit){

    // Checks the profile cache first; a non-null entry is reused and getPersonInfo is not called.
    var info = CashData.instance.profile(personId)
    if (info != null){
        // On a hit, complete runs synchronously, before this function returns, with a null error.
        complete(info,null)
    }
    else{
        // On a miss, asks for the basic form of the profile; info is reassigned inside this
        // callback.
        getPersonInfo(personId, true, { result: JSONObject?, error: Throwable? ->
            if (error != null) {
                complete(null,error)
            } else if (result?.optBoolean("success")!!) {
                try {
                    var token = object : TypeToken<BasicPersonInfo>(){}.type
                    // Reads data.personInfo from the response, as in
                    // {"success":true,"data":{"personInfo":{...}}}. If either object is missing,
                    // getJSONObject throws JSONException, and the catch below turns that into
                    // complete(null, e).
                    info = Gson().fromJson<BasicPersonInfo>(result!!.getJSONObject("data").getJSONObject("personInfo").toString(),token)
                    // Storing the parsed profile lets the next call for the same personId be
                    // answered from CashData without calling getPersonInfo.
                    CashData.instance.addProfile(info!!)
                    complete(info,null)

                } catch (e: Exception) {
                    // complete receives the exception before the stack trace is printed and
                    // logged.
                    complete(null,e)
                    e.printStackTrace()
                    Log.e("SPLAvatarView",Unit.toString())
                }
            } else {
                complete(null, null)
            }
        })
    }
}

/**
 * Calls complete only with a non-null profile and no error. On an error, a false success or a
 * parse failure nothing is called back, so callers get no signal of the miss.
 */
fun Services.Authentication.loadPersonInfo(personId: Int,complete: (BasicPersonInfo) -> Unit){
    getBasicPersonInfo(personId,{result, error: Throwable? ->
        if (error == null && result != null) {
            complete(result)
        }
    })
}

fun Services.Authentication.getInviteMessage(receiver: (JSONObject?, Throwable?) -> Unit) {

    // The body carries only the caller's personId.
    Server().Do(Auth.authToken, "Authentication", "get_invite_message",
            JSONObject()
                    .put("personId", Auth.personId),
            { result: JSONObject?, error: Throwable? ->
                receiver(result,error)
            }
    )
}

/**
 * Date parts are sent as strings exactly as given. culture comes from Config.defaultLanguage, not
 * from the device locale.
 */
fun Services.Authentication.step2UpdatePersonInfo(firstName: String, lastName: String, linkName: String, year: String, month: String, day: String,
                                                  gender: Int, receiver: (JSONObject?, Throwable?) -> Unit) {

    // gender is put as a JSON integer, unlike the string date parts.
    Server().Do(Auth.authToken, "Authentication", "Step2PersonInfo",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("link_name", linkName)
                    .put("year", year)
                    .put("month", month)
                    .put("day", day)
                    .put("gender", gender)
                    .put("culture", Config.defaultLanguage),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.registerWizardFull(firstName: String, lastName: String, linkName: String,
                                          year: String, month: String, day: String,
                                              baseGroupId: Int, baseGroupParentId: Int, gender: Int,
                                              lat: Double, lng: Double,
                                              country: String = "", state: String = "", city: String="", street: String="", streetNumber: String = "", zipCode: String = "",
                                              countryCode: String, address: String, formattedAddress: String = "",
                                          receiver: (JSONObject?, Throwable?) -> Unit) {

    // lat and lng are converted with Double.toString, so 52.5 becomes "52.5" and a NaN is sent as
    // "NaN" instead of making put throw; updatePersonDefaultLocation puts them as numbers instead.
    // Address parts left at their defaults are still put, so every key is present. The body also
    // carries both group ids and culture from Config.defaultLanguage.
    Server().Do(Auth.authToken, "Authentication", "Step0RegisterWizardFull",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("link_name", linkName)
                    .put("year", year)
                    .put("month", month)
                    .put("day", day)
                    .put("lat", lat.toString())
                    .put("lon", lng.toString())
                    .put("gender", gender)
                    .put("country", country)
                    .put("countryCode", countryCode)
                    .put("state", state)
                    .put("city", city)
                    .put("street", street)
                    .put("streetNumber", streetNumber)
                    .put("zipCode", zipCode)
                    .put("formattedAddress", formattedAddress)
                    .put("address", address)
                    .put("base_group_id", baseGroupId)
                    .put("base_group_parent_id", baseGroupParentId)
                    .put("culture", Config.defaultLanguage),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.editProfileInfo(firstName: String="", lastName: String="", linkName: String, year: String,
                                            month: String, day: String, gender: Int, mobile: String = "", email: String, home_page: String = "",
                                            about: String = "", avatarFilename: String = "",
                                            receiver: (JSONObject?, Throwable?) -> Unit) {

    // Every argument is put even when left at its default, so the body always has the same
    // fourteen keys; culture is taken from Config.defaultLanguage.
    Server().Do(Auth.authToken, "Authentication", "update_person_info",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("link_name", linkName)
                    .put("year", year)
                    .put("month", month)
                    .put("day", day)
                    .put("gender", gender)
                    .put("culture", Config.defaultLanguage)
                    .put("avatarFilename", avatarFilename)
                    .put("mobile",mobile)
                    .put("email", email)
                    .put("home_page", home_page)
                    .put("about",about),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.isLinkNameExist(linkName: String, receiver: (JSONObject?, Throwable?) -> Unit){
    // Unlike the other signed-in calls, the body holds only link_name and no personId; the
    // response is forwarded without printing.
    Server().Do(Auth.authToken, "Authentication","IsLinknameExist",
        JSONObject().put("link_name",linkName),
        {result, error: Throwable? ->

            receiver(result,error)

        }
    )
}

fun Services.Authentication.report(targetId: String, targetType: ReportTargetType, reportType: ReportType,reportDesc: String, receiver: (JSONObject?, Throwable?) -> Unit){
    // Both enums are sent through their value property, not their names; targetId stays a string.
    Server().Do(Auth.authToken,"Authentication","report",
        JSONObject()
                .put("personId",Auth.personId)
                .put("target_type",targetType.value)
                .put("targetId",targetId)
                .put("report_type",reportType.value)
                .put("report_description",reportDesc),

        {result, error: Throwable? ->
            receiver(result,error)
        }
    )
}

fun Services.Authentication.feedBack(feedbackType: FeedbackType, description: String,receiver: (JSONObject?, Throwable?) -> Unit){
    // Same shape as report: feedbackType.value and the description, with the caller's personId.
    Server().Do(Auth.authToken,"Authentication","feedback",
            JSONObject()
                    .put("personId",Auth.personId)
                    .put("feedback_type",feedbackType.value)
                    .put("feedback_description", description),
            {result, error: Throwable? ->
                receiver(result,error)
            }
    )
}

fun Services.Authentication.updatePersonImageName(image : String, receiver: (JSONObject?, Throwable?) -> Unit) {
    JSONObject()
            .put("personId", Auth.personId)
            .put("image",image)
}

fun Services.Authentication.updatePersonDefaultLocation(latitude: Double, longitude: Double, receiver: (JSONObject?, Throwable?) -> Unit) {

    // latitude and longitude are put as JSON numbers, so NaN or infinite input makes
    // JSONObject.put throw JSONException before Server().Do is called.
    Server().Do(Auth.authToken, "Authentication", "Step4UserLocation",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("lat", latitude)
                    .put("lon", longitude),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.updatePersonAbout(about: String, receiver: (JSONObject?, Throwable?) -> Unit) {

    // about is sent exactly as given, next to the caller's personId, and the result is printed
    // before it is forwarded.
    Server().Do(Auth.authToken, "Authentication", "Step5UserAbout",
            JSONObject()
                    .put("personId", Auth.personId)
                    .put("about", about),
            { result, error: Throwable? ->
                print(result?.toString())
                receiver(result,error)
            }
    )
}

fun Services.Authentication.sendVerificationCode(codeType: Int, receiver: (JSONObject?, Throwable?) -> Unit) {

    // The body holds only code_type; the caller's identity travels in Auth.authToken alone.
    Server().Do(Auth.authToken, "Authentication", "send_vc",
            JSONObject()
                    .put("code_type", codeType),
            { result, error: Throwable? ->
                receiver(result,error)
            }
    )
}

fun Services.Authentication.deactivateAccount(comment: String, vCode: Int, receiver: (JSONObject?, Throwable?) -> Unit) {

    // Sends comment and the numeric vCode under "vc", with no personId in the body.
    Server().Do(Auth.authToken, "Authentication", "del_m_le_ac",
            JSONObject()
                    .put("comment", comment)
                    .put("vc", vCode),
            { result, error: Throwable? ->
                receiver(result,error)
            }
    )
}

fun Services.Authentication.deleteAccount(comment: String, vCode: Int, receiver: (JSONObject?, Throwable?) -> Unit) {

    // The body holds comment and vCode under "vc", and Auth.authToken is the only identity sent.
    Server().Do(Auth.authToken, "Authentication", "del_m_le_ac",
            JSONObject()
                    .put("comment", comment)
                    .put("vc", vCode),
            { result, error: Throwable? ->
                receiver(result,error)
            }
    )
}
