/*
 * Shows height, weight, age and gender in an inflated constraint layout, reading them from the
 * shared Auth.physicalInfo and Auth.personInfo. Construction inflates the layout and then either
 * fills the form from cached physical info or, when none is cached, requests it from the calorie
 * service. In that case the parsed reply is stored in Auth.physicalInfo. The height and weight
 * getters convert the stored values into the unit each one carries, and fillForm joins each number
 * with its lowercased unit.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.health.CalorieHeightUnit
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPhysicalInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.health.HealthTools

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

import java.util.Date
import java.util.Locale

class HealthPhysicalInfoView : ConstraintLayout {

    /**
     * Each read goes back to Auth.physicalInfo, so values follow later changes there. With no info
     * cached, the numbers are 0.0 and the units are empty.
     */
    val pHeight: Double
        get() = if (Auth.physicalInfo != null) calcHeightInUnit() else 0.0
    val pHeightUnit: String
        get() = if (Auth.physicalInfo != null) Auth.physicalInfo!!.heightUnit else ""
    val pWeight: Double
        get() = if (Auth.physicalInfo != null) calcWeightInUnit(Auth.physicalInfo!!.weight) else 0.0
    val pWeightUnit: String
        get() = if (Auth.physicalInfo != null) Auth.physicalInfo!!.weightUnit else ""

    /**
     * The stored height is returned unchanged when the unit is the CM name; any other unit string
     * sends it through HealthTools.cmToFT.
     */
    private fun calcHeightInUnit(): Double {
        return if (pHeightUnit == CalorieHeightUnit.CM.name) {
            Auth.physicalInfo!!.height
        } else {
            HealthTools.cmToFT(Auth.physicalInfo!!.height, 1)
        }
    }

    /**
     * The weight is returned unchanged when the unit is the KG name; any other unit string sends
     * it through HealthTools.kgToPO.
     */
    private fun calcWeightInUnit(weight: Double): Double {
        return if (pWeightUnit == CalorieWeightUnit.KG.name) {
            weight
        } else {
            HealthTools.kgToPO(weight, 0)
        }
    }

    constructor(context: Context?) : super(context!!) {
        inflateView(context)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        inflateView(context)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        inflateView(context)
    }


    private fun inflateView(context: Context?) {
        // The layout must be inflated into this view before initComponents runs, because fillForm
        // finds its text views by id.
        inflate(context, R.layout.layout_health_physical_info, this)
        initComponents()
    }

    private fun initComponents() {
        if (Auth.physicalInfo == null) {
            // Loads and caches the physical info; the form is not filled in this case
            DateHelper.server.apply {
                // The request is keyed by the current UTC date, formatted for the server.
                Services.Calorie().getPhysicalInfo(currentDateToServerString(DateHelper.inapp.currentUTCDate())) { obj, error ->
                    if (error == null && obj?.optBoolean("success")!!) {
                        val data: JSONObject = obj!!.getJSONObject("data")
                        val type = object : TypeToken<CaloriePhysicalLogInfo>() {}.type
                        // Only a reply with no error and success true is parsed. Any other reply
                        // leaves Auth.physicalInfo null, so the next view built requests it again.
                        Auth.physicalInfo = Gson().fromJson(data.toString(), type)
                    }
                }
            }
        } else {
            fillForm()
        }
    }

    private fun fillForm() {
        // For example, a height of 180.0 with unit CM shows as 180.0cm.
        rootView.findViewById<SPLTextView>(R.id.tv_height_value).text = "$pHeight${pHeightUnit.lowercase(Locale.ROOT)}"
        rootView.findViewById<SPLTextView>(R.id.tv_weight_value).text = "$pWeight${pWeightUnit.lowercase(Locale.ROOT)}"
        DateHelper.inapp.apply {
            // Age is counted in whole years from the Birthday in personInfo to now. A result of
            // zero or less leaves the age text as the layout set it.
            val age: Int = yearsBetween(toDate(Auth.personInfo.getString("Birthday"))!!, Date())
            if (age > 0) {
                rootView.findViewById<SPLTextView>(R.id.tv_age_value).text = age.toString()
            }
        }
        // A Gender value of true shows the Male string, and false shows Female.
        rootView.findViewById<SPLTextView>(R.id.tv_gender_value).text = context.resources.getString(if (Auth.personInfo.getBoolean("Gender")) R.string.Male else R.string.Female)
    }
}
