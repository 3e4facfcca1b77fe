/*
 * Holds a person's height, weight, activity and derived body figures for Gson to map to
 * capitalized JSON keys; it is open so the log entry type can add its log fields.
 */
package app.cyrilix.de.base.model.health

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class CaloriePhysicalInfo: Serializable {
    @SerializedName("PersonId")
    var personId : Int = 0
    @SerializedName("Height")
    var height : Double = 0.toDouble()
    @SerializedName("Activity")
    var activity : String = ""
    @SerializedName("HeightUnit")
    var heightUnit : String = ""
    @SerializedName("WeightUnit")
    var weightUnit : String = ""
    @SerializedName("Bulk")
    var bulk : Short = 0
    @SerializedName("Weight")
    var weight : Double = 0.toDouble()
    @SerializedName("TargetWeight")
    var targetWeight : Double = 0.toDouble()
    @SerializedName("Birthdate")
    var birthdate : String = ""
    @SerializedName("Gender")
    var gender : Boolean = false
    /**
     * BMI, BMR and TDE are only stored here, never computed, and stay 0 until set.
     */
    @SerializedName("BMI")
    var BMI : Double = 0.toDouble()
    @SerializedName("BMR")
    var BMR : Double = 0.toDouble()
    @SerializedName("TDE")
    var tde : Double = 0.toDouble()

}
