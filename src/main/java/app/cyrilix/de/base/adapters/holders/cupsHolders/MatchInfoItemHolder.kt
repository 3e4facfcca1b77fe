/*
 * Shows a match's cup title and numeric match id as text. bind stores the context and match and
 * then calls initViews, which reads the stored match, so initViews depends on bind having run
 * first.
 */
package app.cyrilix.de.base.adapters.holders.cupsHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.widgets.SPLTextView

class MatchInfoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvCupTitle: SPLTextView = itemView.findViewById(R.id.ilmatch_info_cupTitle)
    private val tvMatch: SPLTextView = itemView.findViewById(R.id.ilmatch_info_matchid)

    lateinit var context: Context
    private lateinit var match: MatchInfo

    fun bind(context: Context, match: MatchInfo) {
        this.context = context
        this.match = match

        initViews()
    }

    fun initViews() {
        tvCupTitle.text = match.cupTitle
        // matchId is turned into its decimal text form before it is set.
        tvMatch.text = match.matchId.toString()
    }
}
