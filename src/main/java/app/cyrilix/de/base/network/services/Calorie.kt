/*
 * Wraps each calorie-tracking remote operation in a function on Services.Calorie. Each function
 * packs its arguments into a JSONObject under the server's field names and passes it to a new
 * Server().Do call. Every call sends the current Auth.authToken, the class name from className,
 * and a method name built as methodPrefix plus an operation name. Whatever (JSONObject?,
 * Throwable?) pair Do's callback delivers is handed unchanged to the caller's receiver. The
 * functions keep no state of their own but read Auth.authToken, and some read Auth.personInfo or
 * Auth.physicalInfo, when called, so those must already be set up.
 */
package app.cyrilix.de.base.network.services

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.Server
import org.json.JSONObject

/**
 * Sent as the class argument of every Server().Do call in this file.
 */
private const val className = "calorie"

/**
 * Prepended to each operation name, so addPhysicalInfo goes out as "calorie_addPhysicalInfo".
 */
private const val methodPrefix = "calorie_"

/**
 * Sends the full physical profile, and the receiver gets the result and error that Server().Do
 * reports without any checks in between.
 */
fun Services.Calorie.addPhysicalInfo(
        height: Double,
        heightUnit: String,
        weight: Double,
        weightUnit: String,
        bulk: Short,
        activityRate: String,
        targetWeight: Int,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    // Gender and birthday are not parameters: they are read from Auth.personInfo under "Gender"
    // and "Birthday", so that profile must be loaded before this is called.
    params.put("gender", Auth.personInfo.getBoolean("Gender"))
    // JSONObject.put with a Double throws JSONException for NaN or infinite values, so a bad
    // height or weight fails here before any request is made.
    params.put("height", height)
    params.put("height_unit", heightUnit)
    params.put("weight", weight)
    params.put("weight_unit", weightUnit)
    params.put("bulk", bulk)
    params.put("activity_rate", activityRate)
    params.put("target_weight", targetWeight)
    params.put("birth_day", Auth.personInfo.getString("Birthday"))
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "addPhysicalInfo",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Builds exactly the same payload as addPhysicalInfo, field for field, and only the remote method
 * name differs, so a change to one payload usually has to be mirrored in the other.
 */
fun Services.Calorie.updatePhysicalInfo(
        height: Double,
        heightUnit: String,
        weight: Double,
        weightUnit: String,
        bulk: Short,
        activityRate: String,
        targetWeight: Int,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("gender", Auth.personInfo.getBoolean("Gender"))
    params.put("height", height)
    params.put("height_unit", heightUnit)
    params.put("weight", weight)
    params.put("weight_unit", weightUnit)
    params.put("bulk", bulk)
    params.put("activity_rate", activityRate)
    params.put("target_weight", targetWeight)
    params.put("birth_day", Auth.personInfo.getString("Birthday"))
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "updatePhysicalInfo",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * The remote name is "calorie_physicalInfo", not the Kotlin name, and forDate is passed through as
 * given with no format check.
 */
fun Services.Calorie.getPhysicalInfo(
        forDate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {

    val params = JSONObject()
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "physicalInfo",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Requests the burned and received figures for one date through "calorie_calorieBurnedReceived".
 */
fun Services.Calorie.getCalorieBR(
        forDate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {

    val params = JSONObject()
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "calorieBurnedReceived",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Sends only the height and its unit, and no other profile field is included in the payload.
 */
fun Services.Calorie.updateHeight(
        newHeight: Double,
        unit: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("height", newHeight)
    params.put("height_unit", unit)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "updateHeight",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

fun Services.Calorie.updateWeight(
        newWeight: Double,
        unit: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("weight", newWeight)
    params.put("weight_unit", unit)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "updateWeight",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Unlike the full-profile calls, which send target_weight as an Int, this sends a Double and pairs
 * it with the "weight_unit" key.
 */
fun Services.Calorie.updateTargetWeight(
        newTargetWeight: Double,
        unit: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("target_weight", newTargetWeight)
    params.put("weight_unit", unit)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "updateTargetWeight",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

fun Services.Calorie.updateActivityRate(
        newActivityRate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("activity_rate", newActivityRate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "updateActivityRate",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * The new bulk is sent as an Int, while the full-profile calls send a Short under the same "bulk"
 * key.
 */
fun Services.Calorie.updateBulk(
        newBulk: Int,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("bulk", newBulk)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "updateBulk",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Requests one page of the person's received-calorie entries for a date via
 * "calorie_personCalorieReceived", and no range check is done on the page number here.
 */
fun Services.Calorie.searchPersonReceived(
        pagenumber:Int,
        forDate:String,
        receiver:(JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("page_number", pagenumber)
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "personCalorieReceived",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Uses the same request shape as searchPersonReceived, sent to "calorie_personCalorieBurned".
 */
fun Services.Calorie.searchPersonBurned(
        pagenumber:Int,
        forDate:String,
        receiver:(JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("page_number", pagenumber)
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "personCalorieBurned",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}
/**
 * page_number, search_text and scope_index are forwarded unchanged, and an empty search text or
 * any index value is sent as is.
 */
fun Services.Calorie.searchFoods(
        pagenumber:Int,
        searchText:String,
        scopeIndex:Int,
        receiver:(JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("page_number", pagenumber)
    params.put("search_text", searchText)
    params.put("scope_index", scopeIndex)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "searchFoods",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Uses the same payload as searchFoods, sent to "calorie_searchActivities".
 */
fun Services.Calorie.searchActivities(
        pagenumber:Int,
        searchText:String,
        scopeIndex:Int,
        receiver:(JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("page_number", pagenumber)
    params.put("search_text", searchText)
    params.put("scope_index", scopeIndex)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "searchActivities",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Removes a received entry by its Long id, which is sent under "person_receive_id".
 */
fun Services.Calorie.removeReceivedCalorie(
        personReceiveId:Long,
        receiver:(JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("person_receive_id", personReceiveId)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "removeReceivedCalorie",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Parameter names differ from the wire keys: unitId goes out as "receive_unit" and time as
 * "receive_time". The value is sent as a String without being parsed.
 */
fun Services.Calorie.addReceivedCalorie(
        foodId: Int,
        value: String,
        unitId: Int,
        time: Int,
        forDate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("food_id", foodId)
    params.put("value", value)
    params.put("receive_unit", unitId)
    params.put("receive_time", time)
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "addReceivedCalorie",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Logs an intake by title with no food id, and the calorie amount travels as an unparsed String
 * under "received_calorie".
 */
fun Services.Calorie.addReceivedCalorieHandy(
        handyTitle: String,
        receivedCalorie: String,
        time: Int,
        forDate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("received_calorie", receivedCalorie)
    params.put("handy_title", handyTitle)
    params.put("receive_time", time)
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "addReceivedCalorieHandy",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * Removes a burned entry by its Long id, which is sent under "burn_id".
 */
fun Services.Calorie.removeBurnedCalorie(
        burnId:Long,
        receiver:(JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("burn_id", burnId)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "removeBurnedCalorie",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}

/**
 * time is sent as "burn_time", and the person's weight is not a parameter but is taken from
 * Auth.physicalInfo at call time.
 */
fun Services.Calorie.addBurnedCalorie(
        activityId: Int,
        value: String,
        time: Int,
        forDate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("activity_id", activityId)
    params.put("value", value)
    params.put("burn_time", time)
    params.put("for_date", forDate)
    // Weight is sent as null when no physical info has been loaded yet
    params.put("weight", Auth.physicalInfo?.weight)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "addBurnedCalorie",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}


/**
 * Works like addReceivedCalorieHandy but for burned calories, sending no activity id and no
 * weight, only the title, amount, burn_time and date.
 */
fun Services.Calorie.addBurnedCalorieHandy(
        handyTitle: String,
        burnedCalorie: String,
        time: Int,
        forDate: String,
        receiver: (JSONObject?, Throwable?) -> Unit
) {
    val params = JSONObject()
    params.put("burned_calorie", burnedCalorie)
    params.put("handy_title", handyTitle)
    params.put("burn_time", time)
    params.put("for_date", forDate)
    Server().Do(
            Auth.authToken,
            className,
            methodPrefix + "addBurnedCalorieHandy",
            params
    ) { obj, err ->
        receiver(obj, err)
    }
}
