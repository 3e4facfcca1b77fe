/*
 * Holds one received-calorie entry filled by Gson from ReceiveTime, HandyTitle and ReceiveCalorie,
 * with the amount kept as text.
 */
package app.cyrilix.de.base.model.health

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CalorieReceivedInfo : Serializable{
    @SerializedName("ReceiveTime")
    var receiveTime: Int = 0
    @SerializedName("HandyTitle")
    var handyTitle: String = ""
    @SerializedName("ReceiveCalorie")
    var receiveCalorie: String = ""
}
