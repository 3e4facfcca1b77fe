/*
 * Shows one stadium in a fragment with a name header and a tabbed ViewPager2. If a StadiumInfo is
 * passed to newInstance, the view is built at once. Otherwise onCreateView asks the presenter to
 * load the stadium by stadiumId, and the delegate's success callback stores it and then builds the
 * view. The presenter is created on the first view creation and kept across later onCreateView
 * calls. Loading and message callbacks are passed on to the fragment's base class.
 */
package app.cyrilix.de.cups.sp0024

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.cups.SP0024PagerAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class SP0024FR : FragmentBase() {

    companion object {

        /**
         * Either stadium or a positive stadiumId must be given, otherwise the !! throws. A
         * positive stadiumId takes precedence over the id inside stadium.
         */
        @JvmStatic
        fun newInstance(stadium: StadiumInfo? = null, stadiumId: Int = 0, cupId: Int = 0, selectedTabIndex: Int = 0) =
            SP0024FR().apply {
                this.stadium = stadium
                this.stadiumId = if(stadiumId > 0) stadiumId else stadium!!.stadiumId
                // Read later when the tab mediator attaches, to preselect the pager page.
                this.selectedTapIndex = selectedTabIndex
            }
    }

    enum class tabTypes {Info, Matches}

    private lateinit var rootView: View
    private var presenter: SP0024VP? = null
    private var stadium: StadiumInfo? = null
    private var stadiumId: Int = 0
    private var selectedTapIndex: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.sp0024_fr, container, false)

        // Kept on the fragment, so a recreated view reuses the same presenter instead of building
        // a second one.
        if(presenter == null){
            presenter = SP0024VP(requireContext(), SP0024VPDelegateImpl())
        }

        // With a stadium given up front no request is made; otherwise initComponents waits until
        // getStadiumSuccess runs.
        if(stadium == null) fetch()
        else initComponents()

        return rootView
    }

    private fun initComponents() {

        rootView.findViewById<SPLTextView>(R.id.sp0024_name).setText(stadium?.stadium)

        // The pager and tabs are set up only when a stadium is present, while the name text and
        // the back button are set either way.
        stadium?.let { details ->

            // tap title
            rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = SP0024PagerAdapter(details, this@SP0024FR)
            val tabs = rootView.findViewById<TabLayout>(R.id.tab_lyt)
            // The mediator calls this block for each page the adapter reports and maps each
            // position to a title; positions above 3 get no text. Each call also sets currentItem,
            // so after attach the pager shows selectedTapIndex.
            TabLayoutMediator(tabs, rootView.findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
                when (position) {
                    0 -> tab.text = getString(R.string.Info)
                    1 -> tab.text = getString(R.string.Matches)
                    2 -> tab.text = getString(R.string.gallery)
                    3 -> tab.text = getString(R.string.Comments)
                }

                rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem = selectedTapIndex
            }.attach()
        }

        initListeners()
    }

    private fun initListeners() {
        // The back button closes the page through the base class's finishPage.
        rootView.findViewById<ImageButton>(R.id.sp0024_back_btn).setOnClickListener {
            finishPage()
        }
    }

    //#Mark - Fetch Data

    private fun fetch() {
        // Requests the stadium by stadiumId; with no presenter the safe call does nothing.
        presenter?.getStadium(stadiumId)
    }

    //#MARK: - VP Delegate

    inner class SP0024VPDelegateImpl: SP0024VPDelegate{

        override fun getStadiumSuccess(stadium: StadiumInfo) {
            // Stores both the model and its id, so the fragment's state matches the loaded stadium
            // before the view is built.
            this@SP0024FR.stadium = stadium
            stadiumId = stadium.stadiumId

            initComponents()
        }

        override fun hideLoading() {
            this@SP0024FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0024FR.showMessage(text, title, messageType)
        }

    }
}
