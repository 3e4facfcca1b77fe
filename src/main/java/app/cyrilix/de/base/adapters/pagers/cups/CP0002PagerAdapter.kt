package app.cyrilix.de.base.adapters.pagers.cups

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.cups.cp0002.CP0002InfoFR
import app.cyrilix.de.cups.cp0002.CP0002LineupsFR
import app.cyrilix.de.cups.cp0002.CP0002StaticsFR

/**
 * Tabs of an API event: info, line-ups and statistics.
 */
class CP0002PagerAdapter(private val event: APIEventInfo, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> CP0002InfoFR.newInstance(event)
            1 -> CP0002LineupsFR.newInstance(event)
            else -> CP0002StaticsFR.newInstance(event)
        }
    }

    override fun getItemCount(): Int {
        return 3
    }
}
