/*
 * Shows teams in a RecyclerView, drawing TeamInfo entries as clickable rows and any other entry as
 * a progress row. getItemViewType chooses the code from each entry's class, onCreateViewHolder
 * inflates the layout for it, and onBindViewHolder casts the entry back by holder type. There is
 * no empty placeholder: an empty list simply shows zero rows.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.TeamItemHolder
import app.cyrilix.de.base.model.cups.TeamInfo

class TeamsAdapter(private val context: Context,
                   private val teams: List<Any>,
                   private val listener: ITeamsAdapterListener) : BaseLazyAdapter(teams) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TEAM_VIEW_TYPE) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_layout_cups_team, parent, false)
            TeamItemHolder(itemView)
        } else {
            // Used for -1, which getItemViewType returns for any entry that is not a TeamInfo.
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false)
            ProgressHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Indexes without a size check; this is safe only because getItemCount returns teams.size,
        // so an empty list never asks for a position.
        return when (teams[position]) {
            is TeamInfo -> TEAM_VIEW_TYPE
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TeamItemHolder) {
            val team = teams[position] as TeamInfo
            holder.bind(context, team)
            // The lambda holds this row's team and is replaced on every bind, so a recycled row
            // reports the team it now shows.
            holder.itemView.setOnClickListener {
                listener.onTeamClick(team)
            }
        } else if (holder is ProgressHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        return teams.size
    }

    interface ITeamsAdapterListener {
        fun onTeamClick(team: TeamInfo)
    }

    companion object {
        private const val TEAM_VIEW_TYPE = 1
    }
}
