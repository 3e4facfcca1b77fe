/*
 * Holds one burned-calorie entry filled by Gson; the amount is kept as text.
 */
package app.cyrilix.de.base.model.health

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CalorieBurnedInfo : Serializable {
    /**
     * Bound to the JSON key BurnTime despite its property name.
     */
    @SerializedName("BurnTime")
    var receiveTime: Int = 0
    @SerializedName("HandyTitle")
    var handyTitle: String = ""
    @SerializedName("BurnCalorie")
    var burnCalorie: String = ""
}
