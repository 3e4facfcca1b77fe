/*
 * Shows a tournament row from a raw JSON object: a name and, when a nested uniqueTournament object
 * exists, its logo. bind stores the object and then calls initViews, which subclasses may
 * override.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cups.CupsAPIFactory
import com.google.android.material.imageview.ShapeableImageView
import org.json.JSONObject

open class APITournamentItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    lateinit var context : Context
    internal lateinit var tournament : JSONObject

    // Views
    private val ivLogo: ShapeableImageView = itemView.findViewById(R.id.ilteam_logo)
    private val tvTitle: SPLTextView = itemView.findViewById(R.id.tvCupTreesTitle)

    // Binders
    fun bind(context: Context, tournament: JSONObject){
        this.context = context
        this.tournament = tournament
        initViews()
    }

    open fun initViews(){
        // The nested uniqueTournament name is preferred over the tournament's own name.
        // getJSONObject and getString throw JSONException if the nested value is not an object or
        // the chosen name is missing.
        if(tournament.has("uniqueTournament")) {
            tvTitle.text = tournament.getJSONObject("uniqueTournament").getString("name")
        } else {
            tvTitle.text = tournament.getString("name")
        }
        // optJSONObject yields null when the key is absent or is not an object, so the logo is
        // loaded by the nested id only when the nested value is an object.
        val uniqueTournament = tournament.optJSONObject("uniqueTournament")
        if(uniqueTournament != null) {
            CupsAPIFactory.loadUniqueTournamentLogo(uniqueId = uniqueTournament.getInt("id"), tournamentName = tournament.optString("name"), imageView =  ivLogo)
        } else {
            // Clearing the image keeps a recycled row from showing the logo of the tournament it
            // displayed before.
            ivLogo.setImageDrawable(null)
        }
    }
}
