/*
 * Shows one knockout-bracket participant slot in a RecyclerView row. bind stores the context and
 * the standing info, then initViews resets the logo and title to the "no participant" text. Next,
 * initValues asks OnStreetFactory to load a team logo or a player photo into those same views.
 * Because holders are recycled, the reset keeps an empty slot from showing the previous row's
 * image or name. toggleHighlight, inherited from BaseHolder, reads the lateinit context, so it
 * must only run after bind.
 */
package app.cyrilix.de.base.adapters.holders.onstreetHolders

import android.content.Context
import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.BaseHolder
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSGroupsStandingInfo
import app.cyrilix.de.base.model.onstreet.OnStreetFactory
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

class OSStandingKnockoutRowItemHolder(itemView: View) : BaseHolder(itemView) {


    private lateinit var info: OSGroupsStandingInfo

    private lateinit var participantA: OSGroupsStandingInfo


    private val ivALogo = itemView.findViewById<ShapeableImageView>(R.id.ilstanding_group_alogo)

    private val tvATitle = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_atitle)

    private val tvAScore = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_ascore)

    private val tvBScore = itemView.findViewById<SPLTextView>(R.id.ilstanding_group_bscore)



    lateinit var context: Context

    public fun bind(context: Context, info: OSGroupsStandingInfo) {
        this.context = context
        this.info = info

        initViews()
        initValues()
        initListeners()
    }

    fun initViews() {

        participantA = info

        // Only participant A is reset here
        ivALogo.setImageDrawable(null)
        tvATitle.text = context.getString(R.string.NoParticipant)

    }

    /**
     * A team always gets a logo request, whatever its id. Only non-team slots check the id:
     * participantId 7 loads a photo, while 0 leaves the reset placeholder in place.
     */
    private fun initValues(){

        if (participantA.participantType == OSParticipantType.TEAM)
            OnStreetFactory.loadTeamLogo(participantA.participantId, ivALogo, tvATitle)

        // An empty place (participant 0) keeps "no participant".
        else if (participantA.participantId > 0)
            OnStreetFactory.loadPlayerPhoto(participantA.participantId,ivALogo, tvATitle)

    }

    fun initListeners() {

    }


    /**
     * Selecting paints slc_sc30 at alpha 200 of 255, so the colour stays slightly see-through.
     * Deselecting sets a transparent colour and alpha 0.
     */
    override fun toggleHighlight(select: Boolean){
        if (select){
            val background = context.getColor(R.color.slc_sc30)
            itemView.setBackgroundColor(background)
            itemView.background.alpha = 200

        }else{
            itemView.setBackgroundColor(context.getColor(R.color.transparent))
            itemView.background.alpha = 0
        }
    }
}
