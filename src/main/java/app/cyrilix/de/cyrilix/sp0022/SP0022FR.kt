/*
 * Hosts a search field over a three-tab ViewPager of SP0022ListFr pages and forwards the current
 * query to whichever page is showing. Typing or switching tabs calls search, which finds the
 * current page by its pager tag, shows the progress bar and calls performSearch on it. The pages
 * receive this fragment as their ISP0022ListFrDelegate and call hideProgress when done. The
 * adapter creates each page with a 1-based index.
 */
package app.cyrilix.de.cyrilix.sp0022

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.view.extension.showKeyboard
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.cyrilix.sp0022.SP0022ListFr.ISP0022ListFrDelegate
import com.google.android.material.tabs.TabLayout

class SP0022FR : FragmentBase(), ISP0022ListFrDelegate {
    private lateinit var rootView: View
    private lateinit var pagerAdapter: SP0022ListsPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView =  inflater.inflate(R.layout.sp0022_fr, container, false)
        initComponents()
        return rootView
    }


    private fun initComponents() {
        setupViewPager()

        // Posted so the keyboard request runs after the view hierarchy returned from onCreateView
        // has been attached.
        rootView.post {
            val searchInput = rootView.findViewById<SPLEditText>(R.id.search_et)
            searchInput.showKeyboard()
        }

        rootView.findViewById<SPLEditText>(R.id.search_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // Every edit, including one that empties the field, triggers a new search.
            override fun afterTextChanged(s: Editable?) {
                search(s.toString())
            }
        })

        rootView.findViewById<ViewPager>(R.id.sp0022_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Re-runs the current text on the newly selected tab so its list matches the field.
            override fun onPageSelected(position: Int) {
                search(rootView.findViewById<SPLEditText>(R.id.search_et).text.toString())
            }
        })
    }

    /**
     * If the current page has not been created yet, the lookup yields null and only the progress
     * bar changes.
     */
    private fun search(searchQuery: String) {
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
        val fragment = childFragmentManager.findFragmentByTag("android:switcher:" + R.id.sp0022_pager + ":" + rootView.findViewById<ViewPager>(R.id.sp0022_pager).currentItem) as SP0022ListFr?

        if (rootView.findViewById<ProgressBar>(R.id.progressbar).visibility != View.VISIBLE)
            rootView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE

        if (fragment != null)
            fragment.performSearch(searchQuery)
    }
    private fun setupViewPager() {
        // Passing this as the listener lets each list page reach hideProgress.
        pagerAdapter = SP0022ListsPagerAdapter(this,childFragmentManager)
        rootView.findViewById<ViewPager>(R.id.sp0022_pager).adapter = pagerAdapter
        rootView.findViewById<TabLayout>(R.id.tab_lyt).setupWithViewPager(rootView.findViewById<ViewPager>(R.id.sp0022_pager))
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space.
     */
    override fun hideProgress() {
        rootView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
    }


    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    inner class SP0022ListsPagerAdapter(listenerSP0022: ISP0022ListFrDelegate, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Fixes the tab count at three, so positions run from 0 to 2.
         */
        private val itemCount = 3
        private var mCurrentFragment: FragmentBase? = null
        private val listenerSP0022 : ISP0022ListFrDelegate

        init {
            this.listenerSP0022 = listenerSP0022

        }

        override fun getCount(): Int {
            return itemCount
        }

        override fun getItem(position: Int): FragmentBase {
            // Pages are numbered from 1: position 0 creates newInstance(1, ...) and position 2
            // creates newInstance(3, ...).
            return SP0022ListFr.newInstance(position + 1, listenerSP0022)
        }

        override fun getPageTitle(position: Int): CharSequence {
            when (position) {
                0 -> return getString(R.string.PeopleListTabTitle)
                1 -> return getString(R.string.PlacesTabTitle)
                2 -> return getString(R.string.TagsTabTitle)
                3 -> return getString(R.string.SportsTabTitle)
            }
            // Any position without a case gets an empty title.
            return ""
        }

        /**
         * Records the page the pager currently treats as primary before delegating to the base
         * class.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            if (getCurrentFragment() !== item)
                mCurrentFragment = item as FragmentBase
            super.setPrimaryItem(container, position, item)
        }

        private fun getCurrentFragment(): FragmentBase? {
            return mCurrentFragment
        }
    }

}
