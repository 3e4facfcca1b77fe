package app.cyrilix.de.base.adapters.pagers

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.cyrilix.sp0041.SP0041FR
import app.cyrilix.de.cyrilix.sp0041.SP0041ListFR

/**
 * Hashtag page tabs: trending posts, then the latest ones. The pages read the tag from their
 * parent SP0041FR.
 */
class SP0041PagerAdapter(fragment: SP0041FR) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> SP0041ListFR.newInstance(SP0041ListFR.TRENDS_PAGE)
            else -> SP0041ListFR.newInstance(SP0041ListFR.LATEST_PAGE)
        }
    }
}
