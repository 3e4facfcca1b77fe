/*
 * Builds cup detail pages from a caller-supplied list of page keys, so the tab count and order
 * follow that list. Each page is created for the given cup, and the comments and news pages also
 * receive whether Auth.personId created the cup.
 */
package app.cyrilix.de.base.adapters.pagers.onstreet

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.onstreet.OSCommentTargetType
import app.cyrilix.de.base.enums.onstreet.OSMatchesTargetType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.onstreet.OS0018FR
import app.cyrilix.de.onstreet.OSCommentsListFR
import app.cyrilix.de.onstreet.OSNewsListFr
import app.cyrilix.de.onstreet.os0006.OS0006InfoFR
import app.cyrilix.de.onstreet.os0006.OS0006ParticipantsFR
import app.cyrilix.de.onstreet.os0006.OS0006StandingFR

class OS0006PagerAdapter(
    fragment: Fragment,
    private val cup: OSCupInfo,
    private val pages: List<String>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun createFragment(position: Int): Fragment {
        // Computed at each page creation, so it reflects Auth.personId at the moment that fragment
        // is made.
        val isCreator = cup.createdBy == Auth.personId
        // Keys are matched exactly; "gallery", "cups" and "matches" all open the same OS0018FR cup
        // list, and an unknown key shows the comments list.
        return when (pages[position]) {
            "participants" -> OS0006ParticipantsFR.getInstance(cup)
            "comments" -> OSCommentsListFR.getInstance(OSCommentTargetType.CUP, cup.cupId, isCreator)
            "gallery" -> OS0018FR.getInstance(OSMatchesTargetType.CUP, cup.cupId)
            "cups" -> OS0018FR.getInstance(OSMatchesTargetType.CUP, cup.cupId)
            "info" -> OS0006InfoFR.getInstance(cup)
            "news" -> OSNewsListFr.getInstance(OSNewsTargetType.CUP, cup.cupId, isCreator)
            "matches" -> OS0018FR.getInstance(OSMatchesTargetType.CUP, cup.cupId)
            "standings" -> OS0006StandingFR.getInstance(cup)
            else -> OSCommentsListFR.getInstance(OSCommentTargetType.CUP, cup.cupId, isCreator)
        }
    }


}
