/*
 * Shows one team's header (logo, short name and full name) above a three-tab pager that is keyed
 * by teamId. If the fragment is built with a TeamInfo, the views are filled at once. If not, the
 * presenter is asked for the team by id, and the views are filled later, when SP0026VPDelegateImpl
 * receives the result. The delegate writes the team and its id back into the fragment before
 * calling initComponents, so the pager is always built with the id from the response.
 */
package app.cyrilix.de.cups.sp0026

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.TeamsAdapter
import app.cyrilix.de.base.adapters.pagers.cups.SP0026PagerAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.util.ArrayList

class SP0026FR : FragmentBase() {

    private lateinit var rootView: View
    private var adapter: TeamsAdapter? = null
    private var list: MutableList<Any> = ArrayList()
    private var lastDate = 0.0
    private var teamId: Int = 0
    private var team: TeamInfo? = null
    private var canLoadMore = false

    /**
     * The tab the pager opens on, as an index into tabTypes.
     */
    private var selectedTapIndex = 0
    private var presenter: SP0026VP? = null

    /**
     * The ordinals match pager positions to tab titles: Info is 0, Matches is 1 and Mans is 2.
     */
    enum class tabTypes {
        Info, Matches, Mans
    }

    companion object {
        @JvmStatic
        fun newInstance(
            team: TeamInfo? = null,
            teamId: Int = 0,
            selectedTabIndex: Int = 0
        ): SP0026FR {
            return SP0026FR().apply {
                this.team = team
                // A positive teamId wins. Otherwise team must be non-null, so calling with
                // both defaults throws.
                this.teamId = if (teamId > 0) teamId else team!!.teamId
                this.selectedTapIndex = selectedTabIndex
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.sp0026_fr, container, false)

        // A fragment instance keeps its presenter when its view is recreated, so a second
        // onCreateView reuses the existing presenter.
        if (presenter == null)
            presenter = SP0026VP(requireContext(), SP0026VPDelegateImpl())

        // Without a team, initComponents is deferred until getTeamSuccess runs, because it reads
        // team and teamId.
        if (team == null) fetchCup()
        else initComponents()

        return rootView
    }

    private fun initComponents() {
        rootView.findViewById<ShapeableImageView>(R.id.sp0026_team_logo).loadImage(
            requireContext(),
            options = RequestOptions().centerInside(),
            url = Tools.createMultiSizeImageLink(
                team?.logo,
                ImageSize.MEDIUM,
                true
            ),
            placeHolder = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_cups_team)
        )
        rootView.findViewById<SPLTextView>(R.id.sp0026_team_title).text = team?.shortName
        rootView.findViewById<SPLTextView>(R.id.sp0026_team_fullname).text = team?.fullName

        // The pager adapter takes teamId, so teamId must be final before this runs, and
        // getTeamSuccess updates it first.
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter =
            SP0026PagerAdapter(teamId, this)

        TabLayoutMediator(
            rootView.findViewById<TabLayout>(R.id.tab_lyt),
            rootView.findViewById<ViewPager2>(R.id.view_pager)
        )
        { tab, position ->
            when (position) {
                tabTypes.Info.ordinal -> tab.text = getString(R.string.Info)
                tabTypes.Matches.ordinal -> tab.text = getString(R.string.Matches)
                tabTypes.Mans.ordinal -> tab.text = getString(R.string.Players)
            }
            // The mediator calls this block once for each tab it configures, so the pager is moved
            // to selectedTapIndex every time the tabs are built.
            rootView.findViewById<ViewPager2>(R.id.view_pager)
                .setCurrentItem(selectedTapIndex)
        }.attach()

        // Listeners are installed only after the views are filled.
        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<ShapeableImageView>(R.id.sp0026_team_iv_info).setOnClickListener {
            // Reaching this point requires initComponents to have run, and that happens only once
            // team is set, which is why the non-null assertion holds.
            showPopupDialogWithText(team!!.description)
        }
        rootView.findViewById<ImageButton>(R.id.sp0026_back_btn).setOnClickListener {
            finishPage()
        }
    }

    /**
     * Resets the paging fields and requests the team again, and getTeamSuccess then rebuilds the
     * header, pager and tabs.
     */
    private fun refreshNotifications() {
        list.clear()
        lastDate = 0.0
        canLoadMore = false
        adapter?.hideProgress()
        fetchCup()
    }

    private fun fetchCup() {
        presenter?.getTeam(teamId)
    }

    inner class SP0026VPDelegateImpl : SP0026VPDelegate {

        override fun getTeamSuccess(team: TeamInfo) {
            this@SP0026FR.team = team
            // The id from the response replaces the one the fragment was created with.
            teamId = team.teamId
            initComponents()
        }

        override fun hideLoading() {
            adapter?.hideProgress()
            this@SP0026FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0026FR.showMessage(text, title, messageType)
        }
    }
}
