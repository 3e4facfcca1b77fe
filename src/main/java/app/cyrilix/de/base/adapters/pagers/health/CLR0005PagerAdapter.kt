package app.cyrilix.de.base.adapters.pagers.health

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.base.interfaces.PagerAdapterListener
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.health.calorie.CLR0003FR
import app.cyrilix.de.health.calorie.CLR0004FR
import app.cyrilix.de.health.calorie.clr0005.CLR0005DashboardFR
import app.cyrilix.de.health.calorie.clr0005.CLR0005FR

class CLR0005PagerAdapter(
    val cInfo: CaloriePhysicalLogInfo,
    val fragment: CLR0005FR,
    val delegate: PagerAdapterListener
) : FragmentStateAdapter(fragment) {

    /**
     * Must equal the number of positions handled explicitly in createFragment (0 to 2).
     */
    private val itemCount = 3

    override fun getItemCount(): Int {
        return itemCount
    }

    override fun createFragment(position: Int): Fragment {
        // Runs only when a page's fragment is created, so a page whose fragment is still held does
        // not report the change again.
        delegate.onTabChange(position)
        return when (position) {
            0 -> CLR0003FR.newInstance(fragment)
            1 -> CLR0005DashboardFR.newInstance(cInfo)
            // The else branch below is never reached while the count stays at 3.
            2 -> CLR0004FR.newInstance(fragment)
            else -> CLR0005DashboardFR.newInstance(cInfo)
        }
    }
}
