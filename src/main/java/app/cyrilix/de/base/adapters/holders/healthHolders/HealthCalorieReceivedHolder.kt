/*
 * Fills a calorie-received row with the item's title, a time title from
 * CalorieTimes.receiveTitleById and the received calorie count. It follows the burned-calorie
 * holder's layout ids but uses the receive lookup.
 */
package app.cyrilix.de.base.adapters.holders.healthHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.CalorieTimes
import app.cyrilix.de.base.model.health.CalorieReceivedInfo
import app.cyrilix.de.base.widgets.SPLTextView

class HealthCalorieReceivedHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvTitle     : SPLTextView = itemView.findViewById(R.id.tv_title)
        private val tvTimeTitle : SPLTextView = itemView.findViewById(R.id.tv_time_title)
        private val tvCalorie   : SPLTextView = itemView.findViewById(R.id.tv_calorie_count)

        fun bind(context: Context, receivedInfo: CalorieReceivedInfo) {

                tvTitle.text     = receivedInfo.handyTitle
                // Fall back to time id 1 when no receive time is set
                val title        = CalorieTimes.receiveTitleById(if (receivedInfo.receiveTime > 0) receivedInfo.receiveTime else 1)
                // For a receiveTime of 0 or below the title is receiveTitleById(1); for 2 it is
                // receiveTitleById(2).
                tvTimeTitle.text = title
                // The count is shown with a fixed label; for example, a receiveCalorie of 400
                // becomes "400 Calorie".
                tvCalorie.text   = "${receivedInfo.receiveCalorie} Calorie"

        }

}
