/*
 * Shows a four-tab pager (news, matches, teams, cups) and a bottom-sheet menu that starts the
 * match, team and cup wizards. onCreateView creates the OS0003VP presenter with the inner
 * delegate, then initComponents builds the pager, the tabs, the click listeners and the sheet, in
 * that order. Presenter results come back through OS0003VPDelegateImpl, which updates the shared
 * personStatics list or opens the next page. Creating a team is not immediate: the click fetches
 * the user's owned teams first, and personTeams then checks them against the team limits before
 * any wizard opens.
 */
package app.cyrilix.de.onstreet.os0003

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.PersonStaticsAdapter
import app.cyrilix.de.base.adapters.pagers.onstreet.OS0003PagerAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.onstreet.OS0009FR
import app.cyrilix.de.onstreet.OS0011FR
import app.cyrilix.de.onstreet.cup.OS0008FR
import app.cyrilix.de.onstreet.cup.OS0010FR
import app.cyrilix.de.onstreet.match.OS0014FR
import app.cyrilix.de.onstreet.team.OS0012FR
import app.cyrilix.de.onstreet.team.OS0013FR

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.util.ArrayList
import java.util.Date

class OS0003FR : FragmentBase() {

    private lateinit var rootView: View

    /**
     * The adapter is built around this list, and the delegate appends to it before notifying. It
     * must therefore be changed in place and never replaced, or the adapter would keep showing the
     * old list.
     */
    private val personStatics: MutableList<Any> = ArrayList()
    private var personStaticsAdapter: PersonStaticsAdapter? = null

    /**
     * Created only once, so a recreated view reuses the same presenter and delegate.
     */
    private var presenter: OS0003VP? = null

    private lateinit var menuBottomSheet: LinearLayout
    /**
     * Assigned at the end of setupPostsMenuBottomSheet. The click handlers read it only when they
     * fire, which is after setup has finished.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        rootView = inflater.inflate(R.layout.os0003_fr, container, false)

        if (presenter == null) {
            presenter = OS0003VP(requireContext(), OS0003VPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    private fun initComponents() {

        // Content is shown at once; each tab's page handles its own loading.
        rootView.findViewById<ProgressBar>(R.id.os0003_loadingPb).visibility = View.GONE
        rootView.findViewById<CoordinatorLayout>(R.id.os0003_content).visibility = View.VISIBLE

        rootView.findViewById<ViewPager2>(R.id.view_pager).apply {
            this.adapter = OS0003PagerAdapter(this@OS0003FR)
        }

        // ViewPager2 must have its adapter before attach(), so the adapter is set first. Positions
        // 0 to 3 get titles; any other position would have no text.
        TabLayoutMediator(rootView.findViewById<TabLayout>(R.id.tab_lyt), rootView.findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.OS0003NewsTabTitle)
                1 -> tab.text = getString(R.string.OS0003MatchesTabTitle)
                2 -> tab.text = getString(R.string.OS0003TeamsTabTitle)
                3 -> tab.text = getString(R.string.OS0003CupsTabTitle)
            }
        }.attach()

        initListeners()

        setupPostsMenuBottomSheet()
    }

    /**
     * Loads only when the list is empty, because the delegate appends with addAll. Fetching again
     * would duplicate the entries already in the list.
     */
    private fun initList() {

        personStaticsAdapter = PersonStaticsAdapter(requireContext(), personStatics)

        if (personStatics.isEmpty()) {
            // discernable feedback
            personStaticsAdapter?.showProgress()

            // retrieve data
            presenter?.getPersonStatics()
        }
    }

    private fun initListeners() {

        rootView.findViewById<SPLButton>(R.id.os0003_btn_menu).setOnClickListener {

            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        rootView.findViewById<LinearLayout>(R.id.create_match_btn).setOnClickListener {

            // Each wizard gets an ordered list of step fragments plus its type. Here the match
            // wizard has two steps.
            Tools.launchWizard(requireContext(), listOf(OS0014FR(), OS0011FR()), SportWizardType.MATCH)
        }

        rootView.findViewById<LinearLayout>(R.id.create_team_btn).setOnClickListener {

            // The loading overlay stays up until the presenter calls hideLoading. personTeams then
            // decides whether the team wizard may open.
            showLoading()

            presenter?.getPersonTeamsAsOwner(Auth.personId)
        }

        rootView.findViewById<LinearLayout>(R.id.create_cup_btn).setOnClickListener {

            Tools.launchWizard(requireContext(), listOf(OS0008FR(), OS0009FR(), OS0010FR(), OS0011FR()), SportWizardType.CUP)
        }

        rootView.findViewById<SPLButton>(R.id.os0003_btn_back).setOnClickListener {

            finishPage()
        }

        // Routes item taps to detail or list pages. The safe call means no listener is set while
        // the adapter has not been created.
        personStaticsAdapter?.onItemClickListener = object : PersonStaticsAdapter.OnItemClickListener {
            override fun onTeamClick(team: OSTeamInfo) {
                FragmentLoader.OS.loadOSTeamDetailPage(requireContext(), team)

            }

            override fun onMatchClick(match: OSMatchInfo) {
                FragmentLoader.OS.loadOSMatchDetailPage(requireContext(), match)
            }

            // Only TEAM and MATCH open a full list page; any other type is ignored.
            override fun onMoreClick(type: SportWizardType) {

                when(type) {

                    SportWizardType.TEAM -> FragmentLoader.OS.loadTeamsPage(requireContext())

                    SportWizardType.MATCH -> FragmentLoader.OS.loadMatchesPage(requireContext())

                    else -> {}

                }
            }
        }

        rootView.findViewById<LinearLayout>(R.id.join_team_btn).setOnClickListener {

            // A null first argument opens the search with only the TEAM target set.
            FragmentLoader.OS.loadSearchPage(requireContext(), null, OSSearchTargetType.TEAM)
        }
    }

    private fun setupPostsMenuBottomSheet() {

        menuBottomSheet = rootView.findViewById(R.id.menu_sheet)

        // init helper
        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)

        // Dim background click listener
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            // Tapping the dimmed area and tapping Cancel both hide the sheet the same way.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Cancel button
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Interested sports
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_interested_sports_btn).setOnClickListener {
            // Starts the sport fetch before hiding the sheet. The result opens the sport selector
            // from personSports.
            showInterestedSports()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Participant requests
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_participant_requests_btn).setOnClickListener {
            showParticipantRequests()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }


        // Close bottom sheet when click outside the menu
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    private fun showInterestedSports() {
        showLoading()
        presenter?.getPersonSports()
    }

    private fun showParticipantRequests() {
        FragmentLoader.OS.loadOSParticipantRequestsPage(requireContext(), -1, Auth.personId)
    }

    inner class OS0003VPDelegateImpl: OS0003VPDelegate {

        override fun personStatics(list: List<Any>) {

            // The callback can arrive after the fragment is detached. In that case the update is
            // skipped and nothing touches the list.
            if (isAdded) {
                personStatics.addAll(list)

                personStaticsAdapter?.notifyDataSetChanged()
            }
        }

        override fun personSports(sports: List<OSSportInfo>) {
            // The fetched sports are passed in as the current selection.
            FragmentLoader.OS.loadSportSelectorPage(requireContext(), selectedSports = sports)
        }

        override fun personTeams(teams: List<OSTeamInfo>) {

            val currentDate = Date()

            // A team counts as inactive when years times 12 plus months since its last match
            // reaches the resource maximum. For example, 1 year and 2 months gives 14 before the
            // comparison. A team whose date gives null from toDate is never inactive.
            val inactiveTeamsCount = teams.count { team ->
                val lastMatchDate = DateHelper.inapp.toDate(team.lastMatchDateTime)
                if (lastMatchDate != null) {
                    DateHelper.inapp.yearsBetween(lastMatchDate, currentDate) * 12 +
                    DateHelper.inapp.monthsBetween(lastMatchDate, currentDate) >=
                    resources.getInteger(R.integer.os_team_inactive_less_than_months_max)
                } else false
            }

            // Every team that is not inactive counts as active.
            val activeTeamsCount = teams.size - inactiveTeamsCount

            // Both counts must be strictly below their limits for the wizard to open. Reaching
            // either limit shows the error alert instead.
            if (inactiveTeamsCount < resources.getInteger(R.integer.os_team_inactive_limit) && activeTeamsCount < resources.getInteger(R.integer.os_team_active_limit)) {
                Tools.launchWizard(requireContext(), listOf(OS0012FR(), OS0009FR(), OS0013FR(), OS0011FR()), SportWizardType.TEAM)
            } else {
                showMessageAlert(
                    resources.getString(R.string.OS0003TeamLimitReachedDescription),
                    resources.getString(R.string.OS0003TeamLimitReachedTitle),
                    MessageType.Error
                )
            }
        }

        /**
         * Clears the list's progress row as well as the fragment overlay. The qualified call is
         * needed because an unqualified hideLoading here would call this method again.
         */
        override fun hideLoading() {

            personStaticsAdapter?.hideProgress()

            this@OS0003FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {

            // Forwards to the fragment's own showMessage. Qualifying it avoids the delegate
            // calling itself.
            this@OS0003FR.showMessage(text, title, messageType)
        }
    }
}
