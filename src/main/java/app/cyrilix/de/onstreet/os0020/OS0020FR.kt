/*
 * Shows one on-street match: a header with both participants' avatars and names, the score or a
 * not-played or not-started label, a follow button with its follower count, and pager tabs for
 * news, info and comments. The fragment starts either from a ready OSMatchInfo or from an id. With
 * an id above zero, onCreateView asks the presenter for the match, and the inner delegate's
 * getMatchSuccess stores it and runs initComponents. Otherwise initComponents runs at once. Every
 * setup step reads the match field, so it must be set first. Follow and unfollow go through the
 * presenter, whose callbacks update the count and redraw the button.
 */
package app.cyrilix.de.onstreet.os0020

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.onstreet.OS0020PagerAdapter
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.onstreet.FollowerTargetType
import app.cyrilix.de.base.enums.onstreet.MatchResult
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestStatus
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.utils.helpers.QrCodeFactory
import app.cyrilix.de.base.view.extension.rounded
import app.cyrilix.de.base.view.extension.tint
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.onstreet.OSNewsListFr

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayoutMediator

import java.util.Date
import java.util.Locale

class OS0020FR : FragmentBase() {
    companion object {
        /**
         * A non-null match wins and matchId stays 0, so onCreateView skips fetching. With a null
         * match the id is kept, so getInstance(null, 57) makes the fragment load match 57 through
         * the presenter.
         */
        fun getInstance(match: OSMatchInfo?, matchId: Int = 0): OS0020FR {
            val fr = OS0020FR()
            if (match != null) {
                fr.match = match
            } else {
                fr.matchId = matchId
            }

            return fr
        }
    }

    private lateinit var rootView: View
    /**
     * Nullable and created only once, in onCreateView, so a view that is created again reuses the
     * same presenter and its delegate.
     */
    private var presenter: OS0020VP? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var menuBottomSheet: LinearLayout
    private lateinit var match: OSMatchInfo
    /**
     * Stays 0 when a match object was given; only a value above zero triggers a fetch.
     */
    private var matchId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.os0020_fr, container, false)
        if (presenter == null) {
            presenter = OS0020VP(
                requireContext(),
                OS0020VPDelegateImpl()
            )
        }

        // Fetch path: showLoading, then presenter.getMatch. The delegate's getMatchSuccess later
        // sets match and calls initComponents, so views and listeners are wired only once the data
        // exists.
        if (matchId > 0) {
            fetchMatch()
        } else {
            initComponents()
        }

        return rootView
    }

    private fun fetchMatch() {
        showLoading()
        presenter?.getMatch(matchId)
    }

    /**
     * initViews runs first because setupMenuBottomSheet assigns bottomSheetBehavior, which the
     * menu listeners added by initListeners need when clicked.
     */
    private fun initComponents() {
        initViews()
        initListeners()
    }

    private fun initViews() {
        initTabs()
        setupMenuBottomSheet()
        // Players load with loadImage and show displayName; teams load with loadImageTeamInfo and
        // show fullName. Any other participant type leaves avatars and names as the layout has
        // them. Names are filled in callbacks, so they may appear after this method returns.
        if (match.participantType == OSParticipantType.PLAYER.value) {
            rootView.findViewById<SPLAvatarView>(R.id.team_a_avatar).loadImage(
                match.participantA,
                R.drawable.ic_user
            ) {
                rootView.findViewById<SPLTextView>(R.id.team_a_name_tv).text = it.displayName
            }

            rootView.findViewById<SPLAvatarView>(R.id.team_b_avatar).loadImage(
                match.participantB,
                R.drawable.ic_user
            ) {
                rootView.findViewById<SPLTextView>(R.id.team_b_name_tv).text = it.displayName
            }
        } else if (match.participantType == OSParticipantType.TEAM.value) {
            rootView.findViewById<SPLAvatarView>(R.id.team_a_avatar).loadImageTeamInfo(
                match.participantA,
                R.drawable.ic_user
            ) {
                rootView.findViewById<SPLTextView>(R.id.team_a_name_tv).text = it.fullName
            }

            rootView.findViewById<SPLAvatarView>(R.id.team_b_avatar).loadImageTeamInfo(
                match.participantB,
                R.drawable.ic_user
            ) {
                rootView.findViewById<SPLTextView>(R.id.team_b_name_tv).text = it.fullName
            }
        }

        // Must run after match is set, since the label depends on result, date and points.
        rootView.findViewById<SPLTextView>(R.id.tv_result).text = getMatchResultText(match)

        updateFollowingState()
    }

    /**
     * Only an unplayed result looks at the clock: the UTC match time is turned into local time and
     * compared with now. A past time gives the not-played text and a future time gives the
     * not-started text. Any other result shows both points, each passed through rounded(4), joined
     * by " - ".
     */
    private fun getMatchResultText(match: OSMatchInfo): String {
        if (match.result == MatchResult.NOT_PLAYED.value) {
            val dateLocal = DateHelper.server.timeUTCToLocal(match.matchDateTime)

            if (DateHelper.inapp.toDate(dateLocal)!! < Date()) {
                return requireContext().resources.getString(R.string.OS0020NotPlayed)
            } else {
                return requireContext().resources.getString(R.string.OS0020NotStarted)
            }
        }

        return match.resultPointA.rounded(4) + " - " + match.resultPointB.rounded(4)
    }


    /**
     * The helper builds the sheet behavior around the dim background, and a tap on that background
     * also closes the menu. The stored behavior is what showMenu and hideMenu switch between
     * expanded and hidden.
     */
    private fun setupMenuBottomSheet() {
        menuBottomSheet = rootView.findViewById(R.id.menu_sheet)
        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            hideMenu()
        }
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(
            rootView.findViewById(R.id.dim_background)
        )
    }

    /**
     * Each open first hides every optional row and then reveals rows from the current match state,
     * so visibility never carries over from an earlier open. For example, a creator of an accepted
     * match with result 0 whose time has passed sees set-result. With result 2, share is shown and
     * set-result stays hidden.
     */
    private fun showMenu() {
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.GONE
        menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility = View.GONE
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_set_result_btn).visibility = View.GONE
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_share_result_btn).visibility = View.GONE
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_add_events_btn).visibility = View.GONE
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_edit_info_btn).visibility = View.GONE

        // Any result above zero counts as a finished result worth sharing, whoever is viewing.
        if (match.result > 0) {
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_share_result_btn).visibility =
                View.VISIBLE
        }

        // The creator gets the own-profile group and no report row; anyone else gets report and no
        // own-profile group.
        if (match.createdBy == Auth.personId) {
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.GONE
            menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility =
                View.VISIBLE
            val matchDate: Date = DateHelper.inapp.toDate(DateHelper.server.timeUTCToLocal(match.matchDateTime))!!

            val isMatchPassed = matchDate < Date()

            // Set-result needs an accepted request, no result yet and a match time already in the
            // past. If the request is not accepted, the row keeps the GONE set above.
            if (match.requestStatus == OSParticipantRequestStatus.ACCEPTED.value) {
                if (match.result == 0 && isMatchPassed) {
                    menuBottomSheet.findViewById<LinearLayout>(R.id.menu_set_result_btn).visibility =
                        View.VISIBLE
                } else {
                    menuBottomSheet.findViewById<LinearLayout>(R.id.menu_set_result_btn).visibility =
                        View.GONE
                }
            }
        } else {
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility =
                View.VISIBLE
            menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility =
                View.GONE
        }

        // Listeners are set again on every open; setOnClickListener replaces the previous one, so
        // clicks never pile up.
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hideMenu()
        }

        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).setOnClickListener {
            FragmentLoader.SP.loadReportPage(requireContext(), match.matchId.toString(), ReportTargetType.OS_MATCH)
            hideMenu()
        }

        // The match header layout is drawn into a bitmap and saved under a fixed name. The poster
        // page opens only when the save reports success, while the menu closes either way.
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_share_result_btn).setOnClickListener {
            val bmp = SM.FILE.viewToBitmap(
                rootView.findViewById<ConstraintLayout>(R.id.os_match_header)
            )

            val isSaved = SM.FILE.saveBitmapToFile(
                bmp,
                "poster_target_image"
            )

            if (isSaved) {
                FragmentLoader.SP.loadPosterPage(requireContext(), EnumServiceType.OnStreetMatch, match.matchId.toString())
            }

            hideMenu()
        }
        
        // The news page gets the launcher held by OSNewsListFr's companion, with MATCH as target
        // type and this match's id.
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_add_news_btn).setOnClickListener {
            FragmentLoader.OS.loadOSAddNewsPage(
                requireContext(),
                OSNewsListFr.publishNewsLauncher,
                OSNewsTargetType.MATCH, match.matchId
            )

            hideMenu()
        }

        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_set_result_btn).setOnClickListener {
            FragmentLoader.OS.loadSetResultPage(requireContext(), match)
            hideMenu()
        }

        // The sheet expands only after all rows and listeners are set, so it never shows stale
        // rows.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The adapter gets this fragment and the match. Tab titles follow position: 0 news, 1 info, 2
     * comments; any other position keeps an empty title.
     */
    private fun initTabs() {
        val viewPager = rootView.findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = OS0020PagerAdapter(this@OS0020FR, match)
        TabLayoutMediator(rootView.findViewById(R.id.tab_lyt),
            rootView.findViewById(R.id.view_pager),
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                when (position) {
                    0 -> {
                        tab.text = getString(R.string.OS0020NewsTabText)
                    }
                    1 -> {
                        tab.text = getString(R.string.OS0020InfoTabTxt)
                    }
                    2 -> {
                        tab.text = getString(R.string.OS0020CommentsTabTxt)
                    }
                }
            })
            .attach()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0020_btn_menu).setOnClickListener {
            showMenu()
        }

        rootView.findViewById<SPLButton>(R.id.os0020_btn_back).setOnClickListener {
            finishPage()
        }

        rootView.findViewById<SPLButton>(R.id.os0020_btn_qr).setOnClickListener {
            // The title is read from the name views at click time, so it holds whatever names the
            // avatar callbacks have set by then. Names "Lions" and "Tigers" give the three lines
            // "LIONS", "vs", "TIGERS"; Locale.ROOT keeps uppercasing the same in every device
            // language.
            val title = StringBuilder().apply {
                append(rootView.findViewById<SPLTextView>(R.id.team_a_name_tv).text.toString().uppercase(Locale.ROOT))
                append("\nvs\n")
                append(rootView.findViewById<SPLTextView>(R.id.team_b_name_tv).text.toString().uppercase(Locale.ROOT))
            }.toString()

            // The UTC match time is turned into local time before formatting, so the QR page shows
            // the same clock time as the device.
            val date = DateHelper.server.toDateTimeString(DateHelper.server.timeUTCToLocal(match.matchDateTime))

            FragmentLoader.OS.loadQrCodeViewerPage(
                requireContext(),
                QrCodeFactory.createOSViewMatch(match.matchId),
                title,
                date
            )
        }

        rootView.findViewById<SPLTextView>(R.id.team_a_name_tv).setOnClickListener {
            loadParticipantDetail(true)
        }

        rootView.findViewById<SPLAvatarView>(R.id.team_a_avatar).setOnClickListener {
            loadParticipantDetail(true)
        }

        rootView.findViewById<SPLTextView>(R.id.team_b_name_tv).setOnClickListener {
            loadParticipantDetail(false)
        }

        rootView.findViewById<SPLAvatarView>(R.id.team_b_avatar).setOnClickListener {
            loadParticipantDetail(false)
        }

        // Only non-creators get a working follow button; for the creator updateFollowingState
        // turns it into a follower-count label.
        if (match.createdBy != Auth.personId) {
            rootView.findViewById<LinearLayout>(R.id.follow_match_btn).setOnClickListener {
                followMatch()
            }
        }
    }

    /**
     * The flag picks participant A or B. Players open a profile page and teams open the team
     * detail page with null as its second argument; any other participant type does nothing.
     */
    private fun loadParticipantDetail(isParticipantA: Boolean) {
        if (match.participantType == OSParticipantType.PLAYER.value) {
            FragmentLoader.SP.loadProfilePage(requireContext(),
                (if (isParticipantA) match.participantA else match.participantB)
            )
        } else if (match.participantType == OSParticipantType.TEAM.value) {
            FragmentLoader.OS.loadOSTeamDetailPage(
                requireContext(), null, (
                if (isParticipantA) match.participantA else match.participantB
                    )
            )
        }
    }

    private fun followMatch() {
        // The followed target is the match itself, whatever its participants are.
        val followerTargetType = FollowerTargetType.MATCH.value

        // The loading view stays up until the presenter calls the delegate's hideLoading.
        showLoading(getString(R.string.PleaseWait))
        // The current iFollow flag picks the direction: a followed match is unfollowed, otherwise
        // it is followed.
        if(match.iFollow) {
            presenter?.unfollow(
                match.matchId,
                followerTargetType
            )
        } else {
            presenter?.follow(
                match.matchId,
                followerTargetType
            )
        }
    }

    /**
     * The count label is always refreshed. Non-creators see the followed style (no background
     * tint, slc_sc10 text, slc_ic10 icon) or the follow style (slc_ic10 background, white text and
     * icon), each with the count in brackets, such as "(12)". The creator sees the followers text
     * with the count and no icon.
     */
    private fun updateFollowingState() {
        rootView.findViewById<SPLTextView>(R.id.match_follower_count_tv).text = match.followerCount.toString()
        if(match.createdBy != Auth.personId) {
            if(match.iFollow) {
                rootView.findViewById<LinearLayout>(R.id.follow_match_btn_lyt).backgroundTintList = null

                rootView.findViewById<SPLTextView>(R.id.follow_match_btn_tv).text = getString(R.string.SP0013Followed) + " (${match.followerCount})"
                rootView.findViewById<SPLTextView>(R.id.follow_match_btn_tv).setTextColor(ContextCompat.getColor(requireContext(), R.color.slc_sc10))

                rootView.findViewById<ShapeableImageView>(R.id.follow_match_ic).tint(requireContext(), R.color.slc_ic10)
            } else {
                rootView.findViewById<LinearLayout>(R.id.follow_match_btn_lyt).backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.slc_ic10))

                rootView.findViewById<SPLTextView>(R.id.follow_match_btn_tv).text = getString(R.string.SP0013Follow) + " (${match.followerCount})"
                rootView.findViewById<SPLTextView>(R.id.follow_match_btn_tv).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

                rootView.findViewById<ShapeableImageView>(R.id.follow_match_ic).tint(requireContext(), R.color.white)
            }
        } else {
            rootView.findViewById<LinearLayout>(R.id.follow_match_btn_lyt).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.slc_ic10))

            rootView.findViewById<SPLTextView>(R.id.follow_match_btn_tv).text = getString(R.string.OS0007Followers) + " (${match.followerCount})"
            rootView.findViewById<SPLTextView>(R.id.follow_match_btn_tv).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

            rootView.findViewById<ShapeableImageView>(R.id.follow_match_ic).tint(requireContext(), R.color.white)

            rootView.findViewById<ShapeableImageView>(R.id.follow_match_ic).visibility = View.GONE
        }
    }

    /**
     * An inner class, so its callbacks can reach the fragment's match, views and loading methods
     * directly.
     */
    inner class OS0020VPDelegateImpl: OS0020VPDelegate {
        /**
         * Replaces any earlier match and builds the whole screen from the fetched data.
         */
        override fun getMatchSuccess(match: OSMatchInfo) {
            this@OS0020FR.match = match
            this@OS0020FR.initComponents()
        }

        /**
         * The count is changed on the local copy and not fetched again. With 12 followers, a
         * successful follow gives 13 and iFollow true; a later unfollow returns it to 12. The
         * button is redrawn straight after.
         */
        override fun followResult(isFollowed: Boolean) {
            if (isFollowed) {
                match.followerCount += 1
            } else {
                match.followerCount -= 1
            }
            match.iFollow = isFollowed
            updateFollowingState()
        }

        /**
         * Forwards to the fragment's own method; this@OS0020FR is needed because the delegate has
         * a method with the same name.
         */
        override fun hideLoading() {
            this@OS0020FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0020FR.showMessage(text, title, messageType)
        }
    }
}
