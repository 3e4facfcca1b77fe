/*
 * Shows a street team's profile page: a header with name, handle, description, logo and follower
 * count, a three-tab pager, a bottom-sheet menu and a follow button. When it is created with only
 * an id, onCreateView asks the presenter for the team and builds no views until getTeamSuccess
 * arrives; when it is given a team, it builds them at once. The presenter answers through the
 * inner delegate, which changes the shared team object in place and then redraws the follow button
 * or the logo. The team's creator, matched against Auth.personId, gets logo picking and the owner
 * menu group instead of the follow and report actions.
 */
package app.cyrilix.de.onstreet

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.onstreet.OS0007PagerAdapter
import app.cyrilix.de.base.cashing.CashData
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.onstreet.FollowerTargetType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.QrCodeFactory
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.loadImageFromUri
import app.cyrilix.de.base.view.extension.tint
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayoutMediator
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Every view step after initComponents dereferences team with !!, so those paths run only after
 * team is set, either by getInstance or by getTeamSuccess.
 */
class OS0007FR : FragmentBase() {
    private lateinit var rootView: View
    /**
     * Stays null until getInstance receives a team or the presenter delivers one; the delegate
     * changes its followerCount, iFollow and logo in place.
     */
    private var team: OSTeamInfo? = null
    /**
     * Read only when team is null; it is passed to getTeam unchanged, including the default 0.
     */
    private var teamId: Int = 0
    private var presenter: OS0007VP? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var menuBottomSheet: LinearLayout
    /**
     * The last picked image URI, kept so that avatarUpload can show it locally once the upload
     * reports success.
     */
    private var photo: Uri? = null

    companion object {
        // OnStreet team
        fun getInstance(team: OSTeamInfo?, teamId: Int = 0) = OS0007FR().apply {
            if (team != null) {
                this.team = team
            } else {
                this.teamId = teamId
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.os0007_fr, container, false)
        // The presenter is created once per fragment instance, so a recreated view reuses the same
        // presenter and delegate.
        if (this.presenter == null) {
            val delegate = OS0007VPDelegateImpl()
            this.presenter = OS0007VP(requireContext(), delegate)
        }
        // Without a team the views stay unbound here, and initComponents runs later from
        // getTeamSuccess.
        if (team == null) {
            fetchTeam()
        } else {
            initComponents()
        }

        return rootView
    }

    private fun fetchTeam() {
        // The loading indicator shown here is cleared only when the delegate's hideLoading is
        // called.
        showLoading()
        presenter?.getTeam(this.teamId)
    }

    private fun initComponents() {
        initViews()
        initListeners()
        //set viewPager and its tabs
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = OS0007PagerAdapter(this, team!!)
        TabLayoutMediator(rootView.findViewById(R.id.tab_lyt), rootView.findViewById(R.id.view_pager)) { tab, position ->
            if (position == 0) {
                tab.text = getString(R.string.OS0007NewsTabTxt)
            } else if (position == 1) {
                tab.text = getString(R.string.OS0007MatchesTabTxt)
            } else if (position == 2) {
                tab.text = getString(R.string.OS0007CommentsTabTxt)
            }
        }.attach()

        //disable swipe refresh
        rootView.findViewById<SwipeRefreshLayout>(R.id.os0007_refresh_lyt).isEnabled = false
    }

    private fun initViews() {
        //menu bottomSheet
        setupMenuBottomSheet()

        rootView.findViewById<SPLTextView>(R.id.os0007_team_name_tv).text = team!!.fullName
        rootView.findViewById<SPLTextView>(R.id.os0007_person_group_tv).text = team!!.uniqueName
        // The description is overwritten only when about is non-null; otherwise the layout's own
        // text stays.
        if (team!!.about != null) {
            rootView.findViewById<SPLTextView>(R.id.os0007_team_desc_tv).text = team!!.about
        }

        //setup Logo
        rootView.findViewById<CircleImageView>(R.id.profile_image).loadImage(
            requireContext(),
            Tools.createMediaLink(team!!.logo),
            R.drawable.ic_user
        )

        // Set Team Profile picture if its mine profile
        rootView.findViewById<CircleImageView>(R.id.profile_image).setOnClickListener {
            // The listener is attached for every viewer, but ownership is checked at click time,
            // so only the creator can pick a new logo.
            if (Auth.personId == team!!.createdBy) {
                selectPicture()
            }
        }

        updateFollowingState()
    }

    /**
     * Redraws the follower count and the follow button for three cases. A non-owner who follows
     * gets no background tint, slc_sc10 text and the Followed label. A non-owner who does not
     * follow gets the slc_ic10 background, white text and the Follow label. The owner gets the
     * same styling with the Followers label and the icon hidden. For example, followerCount 12
     * with iFollow false gives the SP0013Follow text followed by " (12)".
     */
    private fun updateFollowingState() {
        rootView.findViewById<SPLTextView>(R.id.team_follower_count_tv).text = team!!.followerCount.toString()
        if (team!!.createdBy != Auth.personId) {
            // Each branch styles the views and then yields the label string as its last
            // expression, and that string is assigned to text.
            rootView.findViewById<SPLTextView>(R.id.follow_team_btn_tv).text = if (team!!.iFollow) {
                rootView.findViewById<LinearLayout>(R.id.follow_team_btn_lyt).backgroundTintList = null
                rootView.findViewById<SPLTextView>(R.id.follow_team_btn_tv).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.slc_sc10))
                rootView.findViewById<ShapeableImageView>(R.id.follow_team_ic).tint(
                    requireContext(),
                    R.color.slc_ic10)
                getString(R.string.SP0013Followed) + " (" + team!!.followerCount + ")"
            } else {
                rootView.findViewById<LinearLayout>(R.id.follow_team_btn_lyt).backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.slc_ic10))
                rootView.findViewById<SPLTextView>(R.id.follow_team_btn_tv).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.white))
                rootView.findViewById<ShapeableImageView>(R.id.follow_team_ic).tint(
                    requireContext(),
                    R.color.white)
                getString(R.string.SP0013Follow) + " (" + team!!.followerCount + ")"
            }
        } else {
            rootView.findViewById<LinearLayout>(R.id.follow_team_btn_lyt).backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.slc_ic10))
            rootView.findViewById<SPLTextView>(R.id.follow_team_btn_tv).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.white))
            rootView.findViewById<ShapeableImageView>(R.id.follow_team_ic).tint(
                requireContext(),
                R.color.white)


            rootView.findViewById<SPLTextView>(R.id.follow_team_btn_tv).text = getString(R.string.OS0007Followers) + " (" + team!!.followerCount + ")"
            // The icon is hidden only in the owner branch, and the other branches never make it
            // visible again.
            rootView.findViewById<ShapeableImageView>(R.id.follow_team_ic).visibility = View.GONE
        }
    }

    private fun setupMenuBottomSheet() {
        menuBottomSheet = rootView.findViewById(R.id.menu_sheet)
        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            hideMenu()
        }
        // The dim background is handed to the helper and also closes the menu when tapped, as set
        // up just above.
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    /**
     * Visibility and click listeners are applied again on every opening, so the menu always
     * matches the current team and ownership.
     */
    private fun showMenu() {
        if (team!!.createdBy == Auth.personId) {
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.GONE
            menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility = View.VISIBLE
        } else {
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.VISIBLE
            menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility = View.GONE
        }

        //menu callBacks
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hideMenu()
        }
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_add_news_btn).setOnClickListener {
            // Opens the add-news page with the team's id as a target of type TEAM, passing
            // OSNewsListFr.publishNewsLauncher.
            FragmentLoader.OS.loadOSAddNewsPage(requireContext(),
                OSNewsListFr.publishNewsLauncher, OSNewsTargetType.TEAM, team!!.teamId)
            hideMenu()
        }
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).setOnClickListener {
            FragmentLoader.SP.loadReportPage(requireContext(), team!!.teamId.toString(), ReportTargetType.OS_TEAM)
            hideMenu()
        }

        // The sheet is expanded only after its contents are configured.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0007_btn_back).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<SPLButton>(R.id.os0007_btn_qr).setOnClickListener {
            FragmentLoader.OS.loadQrCodeViewerPage(requireContext(),
                QrCodeFactory.createOSViewTeam(team!!.teamId),
                team!!.fullName,
                "@" + team!!.uniqueName)
        }
        rootView.findViewById<SPLButton>(R.id.os0007_btn_menu).setOnClickListener {
            showMenu()
        }

        // The owner gets no follow listener, which matches the Followers label drawn by
        // updateFollowingState.
        if (team!!.createdBy != Auth.personId) {
            rootView.findViewById<LinearLayout>(R.id.follow_team_btn).setOnClickListener {
                followProfile()
            }
        }
    }


    //Follow user section
    private fun followProfile() {
        showLoading(getString(R.string.PleaseWait))
        // The choice is based on the cached iFollow; the count and flag change only later, in
        // followResult.
        if (team!!.iFollow) {
            presenter?.unfollow(team!!.teamId, FollowerTargetType.TEAM.value)
        } else {
            presenter?.follow(team!!.teamId, FollowerTargetType.TEAM.value)
        }
    }


    //Select team logo
    private fun selectPicture() {
        // Opens a single-image picker whose result returns to onActivityResult under request code
        // 1003.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .showSingleMediaType(true)
            .countable(false)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .showPreview(true)
            .forResult(1003)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with data and code 1003 is handled; a cancelled pick leaves the
        // logo unchanged.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null) {
            val mSelected: List<Uri> = Matisse.obtainResult(data)
            // Only the first URI is used, which fits the maxSelectable(1) limit.
            updateSelectedMedia(mSelected.first())
        }
    }

    private fun updateSelectedMedia(mSelected: Uri?) {
        // photo is overwritten even with null, so a later avatarUpload shows nothing new in that
        // case.
        photo = mSelected
        if (mSelected != null) {
            uploadImage(mSelected)
        }
    }

    private fun uploadImage(avatarMedia: Uri) {
        // When no file info can be resolved, nothing is uploaded and no loading indicator appears.
        Tools.getImageFileInfo(requireContext(), avatarMedia)?.let {
            val picMeta = Tools.getPicMeta(it.file)
            showLoading(getString(R.string.PleaseWait))
            presenter?.uploadImage(team!!.teamId, it, picMeta)
        }
    }

    inner class OS0007VPDelegateImpl : OS0007VPDelegate {
        /**
         * Returns the current logo, or an empty string before a team is loaded.
         */
        override fun getAvatarOldFilename(): String {
            return if (team != null) {
                team!!.logo
            } else ""
        }

        override fun getTeamSuccess(team: OSTeamInfo) {
            // The team is stored first, because initComponents and every view step dereference it.
            this@OS0007FR.team = team
            initComponents()
        }

        /**
         * Adjusts the count locally by one instead of fetching the team again: with 12 followers,
         * isFollowed true gives 13, and a later false brings it back to 12.
         */
        override fun followResult(isFollowed: Boolean) {
            if (isFollowed) {
                team!!.followerCount += 1
            } else {
                team!!.followerCount -= 1
            }
            team!!.iFollow = isFollowed
            updateFollowingState()
        }

        /**
         * On failure it returns with nothing changed; on success it updates the logo, caches the
         * team and shows the picked image.
         */
        override fun avatarUpload(success: Boolean, filename: String) {
            if (!success) {
                return
            }
            Log.instance().i("new filename: $filename", "avatarUpload")
            //update model and reference to the model and cash it
            val oldModel = team

            // oldModel and team point to the same object, so the new logo filename is also in the
            // model passed to addOSTeam.
            if (oldModel != null) {
                team?.logo = filename
                CashData.instance.addOSTeam(oldModel)
            }

            // Shows the locally picked image instead of loading the new filename, and passes the
            // ic_user drawable with it.
            if (photo != null) {
                rootView.findViewById<CircleImageView>(R.id.profile_image).loadImageFromUri(
                    requireContext(), RequestOptions(), photo,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_user)
                )
            }
        }

        /**
         * These overrides forward loading and message calls from the presenter to the fragment's
         * own methods.
         */
        override fun hideLoading() {
            this@OS0007FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0007FR.showMessage(text, title, messageType)
        }
    }

}
