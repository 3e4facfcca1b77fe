/*
 * Shows one calorie activity rate as an image in a list row. CalorieActivityRate.getLogoId maps
 * the rate value to a drawable id, which is set on the logo view.
 */
package app.cyrilix.de.base.adapters.holders.healthHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.CalorieActivityRate

import com.google.android.material.imageview.ShapeableImageView

import org.json.JSONException

class HealthActivityRateHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    private val ivLogo : ShapeableImageView = itemView.findViewById(R.id.iv_activity_rate_item)

    fun bind(context: Context, activityRate: CalorieActivityRate){

        try {

            // No text is set, so the row is identified only by its image.
            ivLogo.setImageResource(CalorieActivityRate.getLogoId(activityRate))

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
