/*
 * Shows one sport's page with its title, a back button and a tab pager whose tab titles come from
 * tabTypes. newInstance stores the sport, its ID and the tab to open. When no sport object was
 * passed, onCreateView asks SP0028VP to load it by ID, and the delegate's getSportSuccess stores
 * the result before building the views, so initComponents runs only once sport is known. The
 * delegate's hideLoading and showMessage calls are passed on to the FragmentBase methods.
 */
package app.cyrilix.de.cyrilix.sp0028

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.SP0028PagerAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class SP0028FR: FragmentBase() {

    private lateinit var rootView: View
    private var sport: OSSportInfo? = null
    private var presenter: SP0028VP? = null
    /**
     * ID used by fetch; it is taken from the loaded sport's baseGroupsId once getSportSuccess
     * runs.
     */
    private var sportId: Int = 0
    /**
     * Pager page made current while the tabs are configured; the default 0 opens the first page.
     */
    private var selectedTapIndex: Int=0

    enum class tabTypes{Info,Matches}
    companion object {
        @JvmStatic
        fun newInstance(sportData: OSSportInfo? = null, sportId:Int = 0, selectedTapIndex:Int=0) = SP0028FR().apply {
            this.sport = sportData
            // A positive sportId wins; otherwise the ID comes from sportData, so
            // newInstance(sport) with sportId 0 uses sport.baseGroupsId.
            this.sportId = if(sportId > 0) sportId else sportData!!.baseGroupsId
            this.selectedTapIndex = selectedTapIndex
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0028_fr, container, false)

        // The presenter is created only once, so a recreated view reuses the same SP0028VP and its
        // delegate.
        if(presenter == null)
            presenter =
                SP0028VP(
                    requireContext(),
                    SP0028VPDelegateImpl()
                )

        if(sport==null)
            fetch()
        else
            initComponents()

        return rootView
    }


    private fun initComponents(){

        rootView.findViewById<SPLTextView>(R.id.sp0028_name).text = sport?.title

        sport?.let {sport->
            rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = SP0028PagerAdapter(sport, this)
            TabLayoutMediator(rootView.findViewById<TabLayout>(R.id.tab_lyt), rootView.findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
                when (position) {
                    // Position is matched against enum ordinals, 0 for Info and 1 for Matches; any
                    // other position keeps an empty title.
                    tabTypes.Info.ordinal -> {
                        tab.text = getString(R.string.Info)
                    }
                    tabTypes.Matches.ordinal -> {
                        tab.text = getString(R.string.Matches)
                    }
                }
                // This line sits inside the per-tab callback, so the current page is set again
                // each time a tab is configured.
                rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem = selectedTapIndex
            }.attach()
        }

        initListeners()

    }

    private fun initListeners() {

        rootView.findViewById<ImageButton>(R.id.sp0028_back_btn).setOnClickListener { finishPage() }

    }

    private fun fetch() {
        presenter?.getSport(sportId)
    }

    inner class SP0028VPDelegateImpl : SP0028VPDelegate {

        override fun getSportSuccess(sport: OSSportInfo) {
            this@SP0028FR.sport = sport
            this@SP0028FR.sportId = sport.baseGroupsId
            initComponents()
        }

        override fun hideLoading() {
            this@SP0028FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0028FR.showMessage(text, title, messageType)
        }

    }
}
