package app.cyrilix.de.base.adapters.pagers

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.cyrilix.de.cyrilix.sp0013.SP0013ListFr
import app.cyrilix.de.cyrilix.sp0013.SP0013TagsFr

/**
 * Profile tabs in the order of SP0013FR's tab icons: posts, gallery, bookmarks, tagged posts.
 */
class SP0013PagerAdapter(
    private val personId: Int,
    private val isOwner: Boolean,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> SP0013ListFr.newInstance(personId, SP0013ListFr.WALL)
            1 -> SP0013ListFr.newInstance(personId, SP0013ListFr.GALLERY)
            2 -> SP0013ListFr.newInstance(personId, SP0013ListFr.BOOKMARK)
            else -> SP0013TagsFr.newInstance(personId)
        }
    }
}
