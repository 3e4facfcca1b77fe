/*
 * Shows one stadium as a list row: the holder finds its two text views once when created, and bind
 * stores the context and StadiumInfo, then fills a name line and a city line.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.widgets.SPLTextView

class StadiumItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var context: Context
    private lateinit var stadium: StadiumInfo

    private val tvStadiumName: SPLTextView = itemView.findViewById(R.id.ilstadium_name)
    private val tvCity: SPLTextView = itemView.findViewById(R.id.ilstadium_city)

    fun bind(context: Context, stadium: StadiumInfo) {
        this.context = context
        this.stadium = stadium

        initViews()
    }

    fun initViews() {
        tvStadiumName.text = stadium.stadium
        // Joins city and country with a comma and a space, so city X in country Y shows as "X, Y".
        tvCity.text = StringBuilder()
            .append(stadium.cityName).append(", ")
            .append(stadium.countryName)
            .toString()
    }

}
