/*
 * Shows a person's profile page: a header with name, group, counts, bio and avatar, a four-tab
 * pager of that person's content, and buttons to friend, follow, like, block or report them. The
 * person shown comes from the "personId" argument or newInstance and otherwise defaults to the
 * signed-in user. For that user the cached Auth.personInfo is drawn at once; for anyone else the
 * page waits for SP0013VP.getPersonInfo. Results come back through the inner SP0013DelegateImpl,
 * which stores the JSON and calls initViews again, so initViews, initProfilePageButtons,
 * initComponents, the bottom-sheet setup and initListeners run again after each successful load.
 */
package app.cyrilix.de.cyrilix.sp0013

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0017AC
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.FeedListAdapter
import app.cyrilix.de.base.adapters.pagers.SP0013PagerAdapter
import app.cyrilix.de.base.enums.EnumTermsLinks
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.FriendRequestStatus
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.model.PersonInfo
import app.cyrilix.de.base.presenters.BAPostActionsPresenter
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.ViewAnimation
import app.cyrilix.de.base.view.extension.copyToClipboard
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.tint
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cyrilix.SP0015AC

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import org.json.JSONObject

/**
 * Builds and updates its view by id lookups on rootView, so rootView must be inflated in
 * onCreateView before any other method here runs.
 */
class SP0013FR : FragmentBase() {
    private lateinit var rootView: View
    /**
     * Created in onCreateView and reached only through safe calls, so a presenter action called
     * before that is silently skipped.
     */
    private var presenter: SP0013VP? = null
    /**
     * Starts as the signed-in user's id; newInstance or a "personId" argument replaces it before
     * onCreateView compares it with Auth.personId.
     */
    private var personId = Auth.personId
    /**
     * True only when the displayed id equals Auth.personId; it decides which button group,
     * floating buttons and pager content appear.
     */
    private var isOwner = false
    /**
     * Raw profile data behind personInfo: first the cached Auth copy, then the JSONObject from
     * each successful getPersonInfo response.
     */
    private var personInfoData = Auth.personInfo
    /**
     * Parsed from personInfoData in initViews; every listener that reads it is attached later in
     * that same pass, so no click can reach it uninitialised.
     */
    private lateinit var personInfo: PersonInfo

    /**
     * Post and settings sheets are assigned only in initComponents, which for another person's
     * profile runs only after the first successful fetch.
     */
    private lateinit var postMenuBottomSheet: LinearLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var settingMenuBottomSheet: LinearLayout
    private lateinit var settingBottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Registered at construction, as the Activity Result API requires; the friends list opens with
     * it, and a RESULT_OK result reloads the profile so friend counts and states reflect changes
     * made there.
     */
    val userListPageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                fetchProfileInfo()
            }
        }
    /**
     * Shared by the add-post screen and the owner's settings page; RESULT_OK reloads the profile
     * and shows the "profile updated" success message.
     */
    private val refreshPageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                fetchProfileInfo()
                showMessage(getString(R.string.profile_updated), messageType = MessageType.Success)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback is removed with the fragment; it
        // takes the back press first to close whichever bottom sheet is open.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The isInitialized check is needed because the behaviors do not exist until
                    // initComponents has run; a back press while another person's profile is still
                    // loading would otherwise throw UninitializedPropertyAccessException.
                    if (this@SP0013FR::bottomSheetBehavior.isInitialized &&
                        bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        // Both sheets are hidden together, so one back press closes whichever is
                        // open; both behaviors are set up in the same initComponents pass, so both
                        // are initialised here.
                        hidePostsMenu()
                        hideSettingMenu()
                        return
                    }
                    if (this@SP0013FR::settingBottomSheetBehavior.isInitialized &&
                        settingBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        hidePostsMenu()
                        hideSettingMenu()
                        return
                    }

                    // Disabling first lets the activity's onBackPressed skip this callback and run
                    // the normal back handling; leaving it enabled would send the press straight
                    // back into this method.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container, as fragments require; the returned view is attached by
        // the fragment manager.
        rootView = inflater.inflate(R.layout.sp0013_fr, container, false)
        presenter = SP0013VP(this, SP0013DelegateImpl())

        // An argument overrides any id set by newInstance; without one the field keeps its current
        // value.
        if (arguments?.containsKey("personId") == true) {
            personId = requireArguments().getInt("personId")
        }

        // Example: Auth.personId 42 with no argument keeps personId 42, so isOwner is true and
        // cached data is drawn at once; an argument of 7 makes isOwner false and starts a fetch
        // instead.
        isOwner = (personId == Auth.personId)
        if (!isOwner)
            fetchProfileInfo()
        else
            initViews()

        // The owner path has already drawn cached data; this extra fetch replaces it with fresh
        // server data when the hosting activity was opened with update_profile set.
        if(requireActivity().intent.getBooleanExtra("update_profile", false)){
            fetchProfileInfo()
        }
        return rootView
    }

    /**
     * Fills the header from personInfoData, then wires the pager, sheets and listeners; it runs on
     * first display and again after each successful fetch.
     */
    private fun initViews() {
        // The wording of the friend counter depends on Auth.isHuman: "friends" for human accounts,
        // "colleagues" otherwise.
        if(Auth.isHuman){
            rootView.findViewById<SPLTextView>(R.id.friends_count_tag).text = getString(R.string.SP0013FriendsCountTag)
        }else{
            rootView.findViewById<SPLTextView>(R.id.friends_count_tag).text = getString(R.string.SP0013ColleagueCountTag)
        }
        // Rebuilds the model from the latest JSON, dropping any iFollow, iLike or iFriend values
        // set locally since the previous load.
        personInfo = Auth.createPersonInfoModel(personInfoData)
        rootView.findViewById<SPLTextView>(R.id.sp0013_person_name_tv).text =
            personInfo.fullname
        rootView.findViewById<SPLTextView>(R.id.sp0013_person_group_tv).text =
            personInfo.baseGroupTitle
        rootView.findViewById<SPLTextView>(R.id.sp0013_followers_count).text =
            personInfo.followerCount.toString()
        rootView.findViewById<SPLTextView>(R.id.sp0013_friends_count).text =
            personInfo.friendCount.toString()
        rootView.findViewById<SPLTextView>(R.id.sp0013_likes_count).text =
            personInfo.likes.toString()
        rootView.findViewById<SPLTextView>(R.id.sp0013_username).text =
            getString(R.string.SP0013UsernameFormat, personInfo.linkName.lowercase())

        // Both the small circular avatar and the full-screen preview load the same media link,
        // with ic_user as the placeholder.
        rootView.findViewById<CircleImageView>(R.id.profile_image).loadImage(
            requireContext(),
            Tools.createMediaLink(personInfo.profileImage),
            R.drawable.ic_user
        )
        rootView.findViewById<ShapeableImageView>(R.id.big_avatar_img).loadImage(
            requireContext(),
            Tools.createMediaLink(personInfo.profileImage),
            R.drawable.ic_user
        )


        // With a null bio the text view keeps whatever it held before, the layout default on first
        // load or the previous bio on a reload.
        if (personInfo.aboutMe != null)
            rootView.findViewById<SPLAutoLinkTextView>(R.id.sp0013_bio_tv).text =
                personInfo.aboutMe

        initProfilePageButtons()

        // Owner-only controls are the add-post and invite buttons; visitors get a back button.
        // These are only made visible here, never hidden, since isOwner does not change after
        // onCreateView.
        if (isOwner) {
            rootView.findViewById<FloatingActionButton>(R.id.sp0013_add_post_btn).visibility =
                View.VISIBLE
            rootView.findViewById<ImageButton>(R.id.sp0013_invite_btn).visibility = View.VISIBLE
        } else {
            rootView.findViewById<SPLButton>(R.id.sp0013_back_btn).visibility = View.VISIBLE
        }

        // Content is revealed before the pager is attached, so the header is shown even while tab
        // pages are still loading.
        hideProgress()

        initComponents()
    }

    /**
     * Runs after the header is drawn; the settings-sheet setup must finish before initListeners,
     * whose more button can open that sheet.
     */
    private fun initComponents() {
        // initialize viewPager2 and set adapter
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = SP0013PagerAdapter(
            personId,
            isOwner,
            this
        )

        // Connect ViewPager2 and TabLayout
        TabLayoutMediator(
            rootView.findViewById<TabLayout>(R.id.tab_lyt),
            rootView.findViewById<ViewPager2>(R.id.view_pager),
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                if(position == 0) { tab.setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_iconly_light_document)) } else
                if(position == 1) { tab.setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_iconly_light_image)) } else
                if(position == 2) { tab.setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_iconly_light_bookmark)) } else
                if(position == 3) { tab.setIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_iconly_light_profile)) }
            }
        ).attach()

        // Both sheets share the same dim_background view passed to BottomSheetHelper.
        setupPostsMenuBottomSheet()
        setupSettingsMenuBottomSheet()

        initListeners()
    }

    /**
     * Each setOnClickListener replaces the previous listener on that view, so the repeated calls
     * from later reloads still leave one click handler per view.
     */
    private fun initListeners() {

        rootView.findViewById<FloatingActionButton>(R.id.sp0013_add_post_btn).setOnClickListener {
            showAddPostActivity()
        }
        // Pull-to-refresh reloads the same person by personId and hides the content until the
        // response arrives.
        rootView.findViewById<SwipeRefreshLayout>(R.id.sp0013_swipe_refresh).setOnRefreshListener {
            fetchProfileInfo()
        }
        // Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0); at an
        // offset of, say, -120 while the header is collapsing, a downward swipe scrolls the header
        // back instead of starting a refresh.
        rootView.findViewById<AppBarLayout>(R.id.sp0013_appbar_lyt)
            .addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                rootView.findViewById<SwipeRefreshLayout>(R.id.sp0013_swipe_refresh)
                    .isEnabled = verticalOffset == 0
            }
        rootView.findViewById<ImageButton>(R.id.sp0013_invite_btn)
            .setOnClickListener {
                FragmentLoader.SP.loadInviteFriendPage(requireContext())
            }
        rootView.findViewById<SPLButton>(R.id.sp0013_back_btn)
            .setOnClickListener {
                finishPage()
            }

        // A visitor gets the in-page settings sheet with copy, report and block; the owner is sent
        // to the settings page through refreshPageLauncher, so saved changes reload the profile.
        rootView.findViewById<ImageButton>(R.id.sp0013_more_btn)
            .setOnClickListener {
                if(personId != Auth.personId){
                    showSettingsMenu()
                }else {
                    FragmentLoader.Authentication.loadSettingsPage(requireContext(),personInfo,refreshPageLauncher)
                }
            }

        rootView.findViewById<LinearLayout>(R.id.profile_follow_btn)
            .setOnClickListener {
                followProfile()
            }
        rootView.findViewById<LinearLayout>(R.id.profile_like_btn)
            .setOnClickListener {
                likeProfile()
            }

        // One button both sends and removes friend requests; addToFriends chooses which from
        // personInfo.iFriend.
        rootView.findViewById<LinearLayout>(R.id.add_friend_btn)
            .setOnClickListener {
                addToFriends()
            }
        // Only the friends list opens through a result launcher, so returning from it with
        // RESULT_OK reloads the profile; the likers and followers lists return no result here.
        rootView.findViewById<ConstraintLayout>(R.id.sp0013_cl_friends)
            .setOnClickListener {
                FragmentLoader.SP.loadUserListPage(requireContext(), personId,
                    UserListType.FRIENDS, FragmentType.USERS_LIST_FRAGMENT, userListPageLauncher)
            }
        rootView.findViewById<ConstraintLayout>(R.id.sp0013_cl_likes)
            .setOnClickListener {
                FragmentLoader.SP.loadUserListPage(requireContext(), personId, UserListType.LIKERS,
                    FragmentType.USERS_LIST_FRAGMENT)
            }
        rootView.findViewById<ConstraintLayout>(R.id.sp0013_cl_followers)
            .setOnClickListener {
                FragmentLoader.SP.loadUserListPage(requireContext(), personId, UserListType.FOLLOWERS,
                    FragmentType.USERS_LIST_FRAGMENT)
            }

        rootView.findViewById<LinearLayout>(R.id.edit_profile_btn)
            .setOnClickListener {
                openProfile()
            }

        rootView.findViewById<CircleImageView>(R.id.profile_image)
            .setOnClickListener {
                // The full-screen avatar opens only when a profile image exists, so it never shows
                // just the placeholder; tapping the overlay closes it again.
                if (!personInfo.profileImage.isNullOrEmpty())
                    ViewAnimation.showIn(rootView.findViewById<RelativeLayout>(R.id.big_avatar_lyt))
            }
        rootView.findViewById<RelativeLayout>(R.id.big_avatar_lyt)
            .setOnClickListener {
                ViewAnimation.showOut(rootView.findViewById<RelativeLayout>(R.id.big_avatar_lyt))
            }
        // Tapping the dimmed backdrop closes the settings sheet.
        rootView.findViewById<View>(R.id.dim_background)
            .setOnClickListener {
                hideSettingMenu()
            }

    }

    /**
     * Handles results of startActivityForResult calls; request code 1002 is the edit screen opened
     * by openProfile, and a successful edit reloads the profile and reports it.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            fetchProfileInfo()
            showMessage(getString(R.string.profile_updated), messageType = MessageType.Success)
        }
    }

    private fun openProfile() {
        // Passes the current model to the edit screen as a Serializable extra; the cast throws
        // ClassCastException at runtime unless PersonInfo implements Serializable.
        val intent = Intent(requireContext(), BA0017AC::class.java)
        intent.putExtra("personInfo", personInfo as Serializable)
        startActivityForResult(intent, 1002)
    }

    /**
     * Toggles the like. The loading overlay is shown here, but nothing in this method hides it;
     * that is left to the delegate's hideLoading.
     */
    private fun likeProfile() {
        showLoading(getString(R.string.PleaseWait))
        // The branch reads the locally known state, which likeProfileResponse updates, so a second
        // tap before a reload sends the opposite request.
        if (personInfo.iLike) {
            presenter?.unLikeProfile(personId)
        } else {
            presenter?.likeProfile(personId)
        }
    }

    /**
     * Same toggle pattern as likeProfile, driven by iFollow and updated by followProfileResponse.
     */
    private fun followProfile() {
        showLoading(getString(R.string.PleaseWait))
        if (personInfo.iFollow) {
            presenter?.unFollowProfile(personId)
        } else {
            presenter?.followProfile(personId)
        }
    }

    /**
     * Anything other than NOT_FRIEND, either ACCEPTED or REQUESTED, leads to the removal
     * confirmation, so a pending request is withdrawn the same way a friendship is ended.
     */
    private fun addToFriends() {
        showLoading(getString(R.string.PleaseWait))
        if (personInfo.iFriend == FriendRequestStatus.NOT_FRIEND.value) {
            // add as friend
            presenter?.addAsFriend(personId)
        } else {
            // remove friend
            removeFriend()
        }
    }

    /**
     * Asks for confirmation before removing; the overlay was already shown by addToFriends, so Yes
     * leaves it up for the request and Cancel hides it.
     */
    private fun removeFriend() {
        val builder = AlertDialog.Builder(requireContext())
        val title = getString(if(Auth.isHuman) R.string.SP0013RemoveFriend else R.string.SP0013RemoveColleague)
        val message = getString(if(Auth.isHuman) R.string.SP0013RemoveFriendWarn else R.string.SP0013RemoveColleagueWarn)

        builder.setTitle(title)
        builder.setMessage(message)
        // Not cancelable, so the dialog closes only through one of its two buttons and the loading
        // overlay is always either handed to the request or hidden.
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.Yes))
        { dialog, which ->
            dialog.dismiss()
            presenter?.removeAsFriend(personId)
        }
        builder.setNegativeButton(getString(R.string.Cancel))
        { dialog, which ->
            dialog.dismiss()
            hideLoading()
        }

        builder.create().show()
    }

    /**
     * Opened from the settings sheet. The overlay is shown only after the user confirms, and
     * blockProfileRequestResponse closes the page once the presenter answers.
     */
    private fun blockProfile() {
        val builder = AlertDialog.Builder(requireContext())
        val title = getString(R.string.BlockItem)
        val message = getString(R.string.AlertBlockUserDescription)

        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.Yes))
        { dialog, which ->
            dialog.dismiss()
            showLoading(getString(R.string.PleaseWait))
            presenter?.blockProfile(personId)
        }
        builder.setNegativeButton(getString(R.string.Cancel))
        { dialog, which ->
            dialog.dismiss()
            hideLoading()
        }

        builder.create().show()
    }


    /**
     * Uses refreshPageLauncher, so a new post that finishes with RESULT_OK reloads the profile and
     * shows the success message.
     */
    private fun showAddPostActivity(){
        val intent = Intent(context, SP0015AC::class.java)
        refreshPageLauncher.launch(intent)
    }




    //--------------General---------------------
    private fun fetchProfileInfo() {
        showProgress()
        presenter?.getPersonInfo(personId)
    }

    private fun showProgress() {
        // Hides the content while a load runs and keeps the swipe-refresh container visible.
        rootView.findViewById<CoordinatorLayout>(R.id.sp0013_content).visibility = View.GONE
        rootView.findViewById<SwipeRefreshLayout>(R.id.sp0013_swipe_refresh).visibility =
            View.VISIBLE
    }

    /**
     * Reverses showProgress and also clears the refresh spinner, so a pull-to-refresh load ends
     * with no indicator left spinning.
     */
    private fun hideProgress() {
        rootView.findViewById<CoordinatorLayout>(R.id.sp0013_content).visibility = View.VISIBLE
        rootView.findViewById<ProgressBar>(R.id.sp0013_loadingPb).visibility = View.GONE
        rootView.findViewById<SwipeRefreshLayout>(R.id.sp0013_swipe_refresh).isRefreshing = false
    }


    //----------------------BottomSheet-----------------------
    private fun setupPostsMenuBottomSheet() {
        postMenuBottomSheet = rootView.findViewById(R.id.menu_sheet)
        val helper = BottomSheetHelper(postMenuBottomSheet)
        bottomSheetBehavior = helper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    private fun setupSettingsMenuBottomSheet() {
        settingMenuBottomSheet = rootView.findViewById(R.id.ba0020_setting_menu_sheet)
        val helper = BottomSheetHelper(settingMenuBottomSheet)
        settingBottomSheetBehavior = helper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    /**
     * Public so the pager's post items can close the sheet; calling it before initComponents has
     * run throws, since the behavior is lateinit.
     */
    fun hidePostsMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun hideSettingMenu() {
        settingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }




    //-----------------Profile page buttons-----------------------
    private fun initProfilePageButtons() {
        if (isOwner) {
            rootView.findViewById<Group>(R.id.mine_profile_buttons_group).visibility = View.VISIBLE
        } else {
            rootView.findViewById<Group>(R.id.other_profile_buttons_group).visibility = View.VISIBLE
            // Only visitors see these buttons, so their state is set only in this branch.
            updateButtonState(rootView.findViewById(R.id.add_friend_btn))
            updateButtonState(rootView.findViewById(R.id.profile_follow_btn))
            updateButtonState(rootView.findViewById(R.id.profile_like_btn))
        }
    }

    /**
     * Dispatches on the view's id and redraws only that button; ids other than the three handled
     * cases change nothing.
     */
    private fun updateButtonState(buttonView: View) {

        when (buttonView.id) {
            R.id.add_friend_btn -> {
                // Accepted friends get no background tint, keeping the layout's own background,
                // and a success-coloured icon.
                if (personInfo.iFriend == FriendRequestStatus.ACCEPTED.value) {
                    rootView.findViewById<LinearLayout>(R.id.add_friend_btn_lyt).backgroundTintList =
                        null
                    rootView.findViewById<SPLTextView>(R.id.add_friend_btn_tv).text =
                        getString(if(Auth.isHuman)R.string.SP0013IsFriend else R.string.SP0013IsColleague)
                    rootView.findViewById<SPLTextView>(R.id.add_friend_btn_tv)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.slc_sc10))
                    rootView.findViewById<ShapeableImageView>(R.id.add_friend_ic).tint(
                        requireContext(), R.color.slc_success
                    )
                } else if (personInfo.iFriend == FriendRequestStatus.NOT_FRIEND.value) {
                    rootView.findViewById<LinearLayout>(R.id.add_friend_btn_lyt).backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.slc_success
                            )
                        )
                    rootView.findViewById<SPLTextView>(R.id.add_friend_btn_tv).text =
                        getString(if(Auth.isHuman) R.string.SP0013AddFriend else R.string.SP0013AddColleague)
                    rootView.findViewById<SPLTextView>(R.id.add_friend_btn_tv)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.slc_sc10))
                    rootView.findViewById<ShapeableImageView>(R.id.add_friend_ic).tint(
                        requireContext(), R.color.slc_sc10
                    )

                } else if (personInfo.iFriend == FriendRequestStatus.REQUESTED.value) {
                    rootView.findViewById<LinearLayout>(R.id.add_friend_btn_lyt).backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.slc_sc30
                            )
                        )
                    rootView.findViewById<SPLTextView>(R.id.add_friend_btn_tv).text =
                        getString(R.string.SP0013Requested)
                    rootView.findViewById<SPLTextView>(R.id.add_friend_btn_tv)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.slc_sc10))
                    rootView.findViewById<ShapeableImageView>(R.id.add_friend_ic).tint(
                        requireContext(), R.color.slc_sc10
                    )

                }
            }
            R.id.profile_follow_btn -> {
                // Followed: no background tint with an ic10-tinted icon; not followed: an ic10
                // background with white text and icon.
                if (personInfo.iFollow) {
                    rootView.findViewById<LinearLayout>(R.id.follow_btn_lyt).backgroundTintList =
                        null
                    rootView.findViewById<SPLTextView>(R.id.follow_btn_tv).text =
                        getString(R.string.SP0013Followed)
                    rootView.findViewById<SPLTextView>(R.id.follow_btn_tv).setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.slc_sc10)
                    )
                    rootView.findViewById<ShapeableImageView>(R.id.follow_ic).tint(
                        requireContext(), R.color.slc_ic10
                    )

                } else {
                    rootView.findViewById<LinearLayout>(R.id.follow_btn_lyt).backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.slc_ic10
                            )
                        )
                    rootView.findViewById<SPLTextView>(R.id.follow_btn_tv).text =
                        getString(R.string.SP0013Follow)
                    rootView.findViewById<SPLTextView>(R.id.follow_btn_tv).setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.white)
                    )
                    rootView.findViewById<ShapeableImageView>(R.id.follow_ic).tint(
                        requireContext(), R.color.white
                    )
                }
            }
            R.id.profile_like_btn -> {
                // Only the label and the heart icon change with iLike: filled when liked, outline
                // otherwise.
                if (personInfo.iLike) {
                    rootView.findViewById<SPLTextView>(R.id.profile_like_btn_tv).text =
                        getString(R.string.SP0013LikedProfile)
                    rootView.findViewById<ShapeableImageView>(R.id.profile_like_btn_ic)
                        .setImageResource(R.drawable.ic_iconly_bold_heart)
                } else {
                    rootView.findViewById<SPLTextView>(R.id.profile_like_btn_tv).text =
                        getString(R.string.SP0013LikeProfile)
                    rootView.findViewById<ShapeableImageView>(R.id.profile_like_btn_ic)
                        .setImageResource(R.drawable.ic_iconly_light_heart)
                }
            }
        }
    }

    //-----------------Menu button actions-----------------------
    private fun logOut(){
        FragmentLoader.Authentication.loadManageAccountPage(requireContext())
    }

    /**
     * Called by feed items with the post author's id; inside this method personId is that
     * parameter, not the displayed profile's id.
     */
    fun showPostsMenu(feedAdapter: FeedListAdapter,activityId: String, personId: Int, adapterPosition: Int){
       // The viewer's own posts get copy and delete; other posts get notify, report, unfollow and
       // copy, with delete hidden.
       if(personId == Auth.personId){
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility = View.VISIBLE
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility = View.VISIBLE
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).setOnClickListener {

           }
           // Deletion is handed to the feed adapter with the item's position, so the adapter can
           // remove that row.
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).setOnClickListener {
               feedAdapter.onPostDeleteClick(activityId,adapterPosition)
           }
       }else{
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_notify_btn).visibility = View.VISIBLE
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.VISIBLE
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_unfollow_btn).visibility = View.VISIBLE
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_copy_btn).visibility = View.VISIBLE
           postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility = View.GONE

       }

        // Report is wired in both branches; it reports the post by activityId and closes the
        // sheet.
        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).setOnClickListener {
            FragmentLoader.SP.loadReportPage(requireContext(), activityId,ReportTargetType.POST)
            hidePostsMenu()
        }


        postMenuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hidePostsMenu()
        }

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Starts by hiding every item because the same sheet views are reused; the branch below then
     * reveals only the items for the current viewer.
     */
    fun showSettingsMenu(){
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_copy_profile_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_report_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_edit_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_logout_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_about_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_help_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_feedback_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_terms_and_conditions_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_privacy_policy_btn).visibility = View.GONE
        settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_my_activity_btn).visibility = View.GONE
        // Own profile: edit, logout, feedback and the two legal pages are shown, each action also
        // closing the sheet.
        if(personId == Auth.personId){
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_edit_btn).visibility = View.VISIBLE
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_logout_btn).visibility = View.VISIBLE
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_feedback_btn).visibility = View.VISIBLE
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_terms_and_conditions_btn).visibility = View.VISIBLE
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_privacy_policy_btn).visibility = View.VISIBLE

            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_terms_and_conditions_btn).setOnClickListener {
                // Legal pages open by the link stored in the EnumTermsLinks entries.
                FragmentLoader.SP.loadWebPage(requireContext(), EnumTermsLinks.SPRegister.value)
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_privacy_policy_btn).setOnClickListener {
                FragmentLoader.SP.loadWebPage(requireContext(), EnumTermsLinks.SPPrivacyPolicy.value)
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_feedback_btn).setOnClickListener {
                FragmentLoader.SP.loadFeedBackPage(requireContext())
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_edit_btn).setOnClickListener {
                openProfile()
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_about_btn).setOnClickListener {
                FragmentLoader.SP.loadWebPage(requireContext(),getString(R.string.AboutUrl))
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_help_btn).setOnClickListener {
                FragmentLoader.SP.loadWebPage(requireContext(),getString(R.string.HelpUrl))
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_logout_btn).setOnClickListener {
                logOut()
                hideSettingMenu()
            }
        }else{
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_copy_profile_btn).visibility = View.VISIBLE
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_report_btn).visibility = View.VISIBLE
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_block_btn).visibility = View.VISIBLE

            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_block_btn).setOnClickListener {
                // Closes the sheet right away; the block confirmation dialog then handles the
                // rest.
                blockProfile()
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_report_btn).setOnClickListener {
                // Profiles are reported by their numeric id converted to text, using the PROFILE
                // target type.
                FragmentLoader.SP.loadReportPage(requireContext(), personId.toString(), ReportTargetType.PROFILE)
                hideSettingMenu()
            }
            settingMenuBottomSheet.findViewById<LinearLayout>(R.id.setting_menu_copy_profile_btn).setOnClickListener {
                // Copies the raw link name, not the lowercased form shown under the name.
                personInfo.linkName.copyToClipboard(requireContext())
                hideSettingMenu()
            }
        }
        settingBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Opens the share dialog for a post; showPopupDialog returns the dialog as first and its
     * inflated view as second.
     */
    fun showSharePostDialog(baPresenter: BAPostActionsPresenter,activityId: String){
        val dialog = showPopupDialog(R.layout.layout_share_post_dialog,null)
        // The dialog is stretched to full width and sized in height to its content.
        dialog.first.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.second.findViewById<SPLButton>(R.id.btn_share_post).setOnClickListener {
            showLoading(getString(R.string.PleaseWait))
            dialog.first.dismiss()
            // Sends the post id, the typed comment and whether the comments switch is on; the
            // dialog is closed first and the loading overlay stays up for the request.
            baPresenter.sharePost(activityId,dialog.second.findViewById<SPLEditText>(R.id.dialog_comment_et).text.toString(),dialog.second.findViewById<SwitchCompat>(
                R.id.comments_status_switch
            ).isChecked)
        }
        dialog.second.findViewById<SPLButton>(R.id.btn_cancel).setOnClickListener {
            dialog.first.dismiss()
        }
    }


    /**
     * Receives the presenter's results; it is handed to SP0013VP in onCreateView and reaches the
     * fragment's fields and views through the inner-class link.
     */
    inner class SP0013DelegateImpl : SP0013VPDelegate {
        override fun getPersonInfoSuccess(personInfo: JSONObject) {
            // Keeps the new JSON and redraws everything from it, which also hides the progress
            // state.
            personInfoData = personInfo
            initViews()
        }

        override fun getInviteMessageSuccess(inviteMessage: String) {
            rootView.findViewById<ProgressBar>(R.id.sp0013_invite_progress).visibility = View.GONE
            rootView.findViewById<ImageButton>(R.id.sp0013_invite_btn).visibility = View.VISIBLE

            // An empty message clears the invite spinner but shares nothing.
            if (inviteMessage != "")
                Tools.shareMessage(requireContext(), inviteMessage)
        }

        override fun followProfileResponse(isFollowed: Boolean) {
            // Only the model flag and the one button change; the follower count text keeps its
            // value until the next full fetch.
            personInfo.iFollow = isFollowed
            updateButtonState(rootView.findViewById(R.id.profile_follow_btn))
        }

        override fun likeProfileResponse(isLiked: Boolean) {
            personInfo.iLike = isLiked
            updateButtonState(rootView.findViewById(R.id.profile_like_btn))
        }

        override fun friendRequestResponse(status: Int) {
            // Stores the server's status code, such as REQUESTED after a send or NOT_FRIEND after
            // a removal, and redraws the friend button from it.
            personInfo.iFriend = status
            updateButtonState(rootView.findViewById(R.id.add_friend_btn))
        }

        override fun blockProfileRequestResponse(status: Int) {
            // Any reply to a block request closes the page, whatever status value it carries.
            finishPage()
        }

        /**
         * Forwards to the fragment's own hideLoading, so the presenter can clear the overlay shown
         * before each request.
         */
        override fun hideLoading() {
            this@SP0013FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0013FR.showMessage(text, title, messageType)
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(personId: Int) = SP0013FR().apply {
            this.personId = personId
        }
    }
}
