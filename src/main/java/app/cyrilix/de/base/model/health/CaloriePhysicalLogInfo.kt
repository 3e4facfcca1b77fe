/*
 * Extends the physical profile with a log id and creation time and writes the JSON body used when
 * adding a log entry.
 */
package app.cyrilix.de.base.model.health

import com.google.gson.annotations.SerializedName

class CaloriePhysicalLogInfo : CaloriePhysicalInfo() {
    @SerializedName("LogId")
    var logId : Int = 0
    @SerializedName("LogCreatedOn")
    var logCreatedOn : String = ""

    fun toJsonForAdd() : String {
        val sb = StringBuilder()
        sb.append("{")
        sb.append("\"LogId\": ").append(logId)
        sb.append(",\"LogCreatedOn\": \"").append(logCreatedOn).append("\"")
        sb.append(",\"PersonId\": ").append(personId)
        sb.append(",\"Height\": ").append(height)
        sb.append(",\"Activity\": \"").append(activity).append("\"")
        sb.append(",\"HeightUnit\": \"").append(heightUnit).append("\"")
        sb.append(",\"WeightUnit\": \"").append(weightUnit).append("\"")
        // Bulk is written as a quoted string, so a value of 3 becomes "3".
        sb.append(",\"Bulk\": \"").append(bulk).append("\"")
        sb.append(",\"Weight\": ").append(weight)
        sb.append(",\"TargetWeight\": ").append(targetWeight)
        sb.append(",\"Birthdate\": \"").append(birthdate).append("\"")
        sb.append(",\"Gender\": ").append(gender)
        sb.append(",\"BMI\": ").append(BMI)
        sb.append(",\"BMR\": ").append(BMR)
        sb.append(",\"TDE\": ").append(tde)
        sb.append("}")

        return sb.toString()
    }
}
