package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.cups.sp0026.SP0026FR
import app.cyrilix.de.cups.sp0026.SP0026InfoFR
import app.cyrilix.de.cups.sp0026.SP0026MansFR
import app.cyrilix.de.cups.sp0026.SP0026MatchesFR

/**
 * Tabs of a team, one per SP0026FR.tabTypes entry: info, matches and players.
 */
class SP0026PagerAdapter(private val teamId: Int, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            SP0026FR.tabTypes.Info.ordinal -> SP0026InfoFR.newInstance(teamId)
            SP0026FR.tabTypes.Matches.ordinal -> SP0026MatchesFR.newInstance(teamId)
            else -> SP0026MansFR.newInstance(teamId)
        }
    }

    override fun getItemCount(): Int {
        return SP0026FR.tabTypes.values().size
    }
}
