package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.cups.cp0004.CP0004EventsFR
import app.cyrilix.de.cups.cp0004.CP0004StandingFR

/**
 * Tabs of an API tournament season: standings, then events (the order of CP0004FR.TabTypes).
 */
class CP0004PagerAdapter(private val seasonsId: Int, private val uniqueTournamentId: Int, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> CP0004StandingFR.newInstance(seasonsId, uniqueTournamentId)
            else -> CP0004EventsFR.newInstance(seasonsId, uniqueTournamentId)
        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
