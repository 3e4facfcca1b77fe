/*
 * Fills a calorie-burned row with the item's title, a time title looked up from CalorieTimes by
 * id, and the burned calorie count.
 */
package app.cyrilix.de.base.adapters.holders.healthHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.CalorieTimes
import app.cyrilix.de.base.model.health.CalorieBurnedInfo
import app.cyrilix.de.base.widgets.SPLTextView

class HealthCalorieBurnedHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle     : SPLTextView = itemView.findViewById(R.id.tv_title)
    private val tvTimeTitle : SPLTextView = itemView.findViewById(R.id.tv_time_title)
    private val tvCalorie   : SPLTextView = itemView.findViewById(R.id.tv_calorie_count)

    fun bind(context: Context, burnedInfo: CalorieBurnedInfo) {

        tvTitle.text     = burnedInfo.handyTitle
        // Fall back to time id 1 when no receive time is set
        val title        = CalorieTimes.burnTitleById(if (burnedInfo.receiveTime > 0) burnedInfo.receiveTime else 1)
        // The lookup id comes from receiveTime. With 0 or -2 the title is burnTitleById(1); with 3
        // it is burnTitleById(3).
        tvTimeTitle.text = title
        // A fixed label is appended to the raw count; for example, a burnCalorie of 250 shows as
        // "250 Calorie".
        tvCalorie.text   = "${burnedInfo.burnCalorie} Calorie"

    }

}
