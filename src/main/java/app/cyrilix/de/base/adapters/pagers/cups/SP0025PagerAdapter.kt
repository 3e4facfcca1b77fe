package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.cups.sp0025.SP0025EventsFR
import app.cyrilix.de.cups.sp0025.SP0025FR
import app.cyrilix.de.cups.sp0025.SP0025GalleryFR
import app.cyrilix.de.cups.sp0025.SP0025InfoFR
import app.cyrilix.de.cups.sp0025.SP0025LineupsFR
import app.cyrilix.de.cups.sp0025.SP0025MatchesFR

/**
 * Tabs of a match, one per SP0025FR.tabTypes entry and in that order. The last shows the matches
 * between the two teams.
 */
class SP0025PagerAdapter(private val match: MatchInfo, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            SP0025FR.tabTypes.Info.ordinal -> SP0025InfoFR.newInstance(match)
            SP0025FR.tabTypes.Lineups.ordinal -> SP0025LineupsFR.newInstance(match)
            SP0025FR.tabTypes.Events.ordinal -> SP0025EventsFR.newInstance(match)
            SP0025FR.tabTypes.Gallery.ordinal -> SP0025GalleryFR.newInstance(match)
            else -> SP0025MatchesFR.newInstance(match.teamA, match.teamB)
        }
    }

    override fun getItemCount(): Int {
        return SP0025FR.tabTypes.values().size
    }
}
