/*
 * Supplies three pages for one match: news, an info page and comments, all built from the given
 * OSMatchInfo.
 */
package app.cyrilix.de.base.adapters.pagers.onstreet

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.onstreet.OSCommentTargetType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.onstreet.OSCommentsListFR
import app.cyrilix.de.onstreet.OSNewsListFr
import app.cyrilix.de.onstreet.os0020.OS0020InfoFR

class OS0020PagerAdapter(fragment: Fragment, private val match: OSMatchInfo)
    : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        // True when Auth.personId created the match; all three pages receive it.
        val isCreator = match.createdBy == Auth.personId
        // Any position past 2 falls back to the comments page; with getItemCount returning 3, the
        // pager only asks for positions 0 to 2.
        return when (position) {
            0 -> OSNewsListFr.getInstance(OSNewsTargetType.MATCH, match.matchId, isCreator)
            1 -> OS0020InfoFR.getInstance(match, isCreator)
            2 -> OSCommentsListFR.getInstance(OSCommentTargetType.MATCH, match.matchId, isCreator)
            else -> OSCommentsListFR.getInstance(OSCommentTargetType.MATCH, match.matchId, isCreator)
        }
    }

    override fun getItemCount(): Int {
        return 3
    }
}
