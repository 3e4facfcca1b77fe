/*
 * Supplies three pages for one team: news, matches and comments, each scoped to team.teamId.
 */
package app.cyrilix.de.base.adapters.pagers.onstreet

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.onstreet.OSCommentTargetType
import app.cyrilix.de.base.enums.onstreet.OSMatchesTargetType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.onstreet.OS0018FR
import app.cyrilix.de.onstreet.OSCommentsListFR
import app.cyrilix.de.onstreet.OSNewsListFr

class OS0007PagerAdapter(fragment: Fragment, private val team: OSTeamInfo) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        // Only the news and comments pages receive this flag, which is true when Auth.personId
        // created the team.
        val isCreator = team.createdBy == Auth.personId
        // Positions past 2 reuse the comments page, while getItemCount caps the pager at three
        // pages.
        return when (position) {
            0 -> OSNewsListFr.getInstance(OSNewsTargetType.TEAM, team.teamId, isCreator)
            1 -> OS0018FR.getInstance(OSMatchesTargetType.TEAM, team.teamId)
            2 -> OSCommentsListFR.getInstance(OSCommentTargetType.TEAM, team.teamId, isCreator)
            else -> OSCommentsListFR.getInstance(OSCommentTargetType.TEAM, team.teamId, isCreator)
        }
    }

    override fun getItemCount(): Int {
        return 3
    }
}
