/*
 * Fragment showing one team: logo, short and full name, and a tabbed pager built from
 * CP0003PagerAdapter. It is created through newInstance with either a team or a team id. With a
 * team already present the UI is built at once; otherwise CP0003VP requests the team by id, and
 * the inner delegate stores the result and builds the UI then. A click on the info icon shows the
 * team's full name in a popup, and the back button closes the page.
 */
package app.cyrilix.de.cups.cp0003

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.viewpager2.widget.ViewPager2
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.cups.CP0003PagerAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APITeamInfo
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cups.CupsAPIFactory
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.jvm.JvmStatic

class CP0003FR : FragmentBase() {
    enum class tabTypes {
        Info
    }

    /**
     * Paging state, reset together with list by refreshNotifications before a new fetch.
     */
    private var canLoadMore = false
    private var lastDate: Double = 0.0
    private var selectedTapIndex = 0
    private var teamId = 0

    private var team: APITeamInfo? = null
    private var presenter: CP0003VP? = null
    private lateinit var rootView: View
    private val list: ArrayList<Any> = arrayListOf()

    companion object {
        @JvmStatic
        fun newInstance(
            team: APITeamInfo? = null, teamId: Int = 0,
            selectedTabIndex: Int = 0
        ): CP0003FR {
            val fragment = CP0003FR()
            fragment.team = team
            // A positive teamId wins; otherwise team must be non-null or this throws.
            fragment.teamId = if (teamId > 0) teamId else team!!.id
            fragment.selectedTapIndex = selectedTabIndex
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.cp0003_fr, container, false)
        // The presenter is kept across view recreation, so a new one is only built the first time
        // a view is created.
        if(presenter == null) {
            presenter = CP0003VP(requireContext(), CP0003VPDelegateImpl())
        }
        if(team == null) {
            fetchData()
        } else {
            initComponents()
        }
        return rootView
    }

    /**
     * Needs team set and rootView inflated, so it runs only from onCreateView or after
     * getTeamSuccess.
     */
    private fun initComponents() {
        CupsAPIFactory.loadTeamLogo(
            team!!.id,
            team!!.name,
            rootView.findViewById<ShapeableImageView>(R.id.cp0003_team_logo)
        )
        rootView.findViewById<SPLTextView>(R.id.cp0003_team_title).text =
            team?.shortName
        rootView.findViewById<SPLTextView>(R.id.cp0003_team_fullname).text =
            team?.fullName

        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = CP0003PagerAdapter(team!!,this)
        // Positions 0 to 2 get the Info, Matches and Players titles; any other position gets no
        // title text.
        TabLayoutMediator(
            rootView.findViewById<TabLayout>(R.id.tab_lyt),
            rootView.findViewById<ViewPager2>(R.id.view_pager)
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.Info)
                }
                1 -> {
                    tab.text = getString(R.string.Matches)
                }
                2 -> {
                    tab.text = getString(R.string.Players)
                }
            }
            // This runs in the tab configuration callback, once per tab as attach() fills the
            // tabs, so the pager is set back to selectedTapIndex each time.
            rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem =
                selectedTapIndex
        }.attach()
        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<ShapeableImageView>(R.id.cp0003_team_iv_info)
            .setOnClickListener {
                showPopupDialogWithText(team!!.fullName)
            }

        rootView.findViewById<ImageButton>(R.id.cp0003_back_btn).setOnClickListener {
            finishPage()
        }
    }

    /**
     * Clears the paging state and requests the team again; getTeamSuccess then rebuilds the UI.
     */
    private fun refreshNotifications() {
        list.clear()
        lastDate = 0.0
        canLoadMore = false
        fetchData()
    }

    private fun fetchData() {
        presenter?.getAPITeam(this.teamId)
    }

    inner class CP0003VPDelegateImpl : CP0003VPDelegate {
        override fun hideLoading() {
            this@CP0003FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0003FR.showMessage(text, title, messageType)
        }

        /**
         * Stores the returned team and its id before building the UI, since initComponents reads
         * team.
         */
        override fun getTeamSuccess(team: APITeamInfo) {
            this@CP0003FR.team = team
            this@CP0003FR.teamId = team.id
            this@CP0003FR.initComponents()
        }
    }
}
