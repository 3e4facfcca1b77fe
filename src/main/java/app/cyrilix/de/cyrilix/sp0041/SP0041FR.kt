/*
 * Shows a hashtag page with a header holding the tag, a back button, an options button that opens
 * a report page for the tag, and a pager with two tabs. onCreateView inflates the layout first,
 * and initComponents then wires the pager, the listeners and the header text, so rootView must be
 * set before any of them run. hashTag must be assigned through newInstance before the view is
 * created, because both the header and the report action read it.
 */
package app.cyrilix.de.cyrilix.sp0041

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.SP0041PagerAdapter
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import androidx.viewpager2.widget.ViewPager2

class SP0041FR : FragmentBase() {

    private lateinit var rootView: View
    /**
     * Child list fragments read this through parentFragment, and reading it before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var hashTag: String


    companion object {
        @JvmStatic
        fun newInstance(hashTag: String): SP0041FR {
            val fragment = SP0041FR()
            fragment.hashTag = hashTag
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.sp0041_fr, container, false)
        initComponents()

        return rootView
    }

    private fun initComponents() {
        setupViewPager()
        initListeners()
        rootView.findViewById<SPLTextView>(R.id.hashtag_tv).text = "#$hashTag"
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.sp0041_btn_back).setOnClickListener {
            finishPage()
        }

        rootView.findViewById<SPLButton>(R.id.options_btn).setOnClickListener {
            FragmentLoader.SP.loadReportPage(requireContext(), hashTag, ReportTargetType.HASHTAG)
        }
    }

    private fun setupViewPager() {
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = SP0041PagerAdapter(this)
        // Tab titles follow adapter positions, so position 0 is titled Trends and position 1
        // Lastest; any other position keeps an empty title.
        TabLayoutMediator(
            rootView.findViewById<TabLayout>(R.id.tab_lyt),
            rootView.findViewById<ViewPager2>(R.id.view_pager)
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.Trends)
                }
                1 -> {
                    tab.text = getString(R.string.Lastest)
                }
            }
        }.attach()
    }


}
