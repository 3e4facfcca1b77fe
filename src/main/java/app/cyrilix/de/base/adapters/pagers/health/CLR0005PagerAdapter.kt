/*
 * Supplies the three pages of a ViewPager2 owned by a CLR0005FR and reports each page selection to
 * the delegate as a tab change. The page callback is registered when the adapter is attached to
 * the pager's inner RecyclerView and removed on detach, with attachedPager remembering which pager
 * to unregister from.
 */
package app.cyrilix.de.base.adapters.pagers.health

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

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
     * Fixed page count; createFragment maps positions 0 to 2, and any other position falls back to
     * the dashboard.
     */
    private val itemCount = 3

    override fun getItemCount(): Int {
        return itemCount
    }

    private var attachedPager: ViewPager2? = null

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            delegate.onTabChange(position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // If the RecyclerView's parent is not a ViewPager2, nothing is registered and
        // attachedPager stays null, so detach then does nothing.
        val pager = recyclerView.parent as? ViewPager2 ?: return
        pager.registerOnPageChangeCallback(pageCallback)
        attachedPager = pager
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Unregistering here stops a detached adapter from reporting tab changes for a pager it no
        // longer serves.
        attachedPager?.unregisterOnPageChangeCallback(pageCallback)
        attachedPager = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun createFragment(position: Int): Fragment {
        // Tab changes are reported from the pager's page selection, not from fragment creation.
        return when (position) {
            0 -> CLR0003FR.newInstance(fragment)
            1 -> CLR0005DashboardFR.newInstance(cInfo)
            2 -> CLR0004FR.newInstance(fragment)
            else -> CLR0005DashboardFR.newInstance(cInfo)
        }
    }
}
