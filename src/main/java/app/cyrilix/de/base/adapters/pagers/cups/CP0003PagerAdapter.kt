package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.model.cups.APITeamInfo
import app.cyrilix.de.cups.cp0003.CP0003InfoFR

/**
 * Tabs of an API team. Only the info page exists.
 */
class CP0003PagerAdapter(private val team: APITeamInfo, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return CP0003InfoFR.newInstance(team)
    }

    override fun getItemCount(): Int {
        return 1
    }
}
