/*
 * Shows one cup's page: a header with logo, title, period and description, a follow button, a
 * bottom-sheet action menu and a tabbed pager whose tabs depend on the cup's flags. The fragment
 * is built with either a full OSCupInfo or only an id; with only an id, the presenter loads the
 * cup and the inner delegate's getCupSuccess builds the UI. Follow, unfollow and logo upload go
 * through the presenter, and its replies return through the same delegate, which updates `cup` and
 * redraws. Everything from initComponents on assumes `cup` is non-null, so no UI is built before a
 * cup exists.
 */
package app.cyrilix.de.onstreet.os0006

import android.app.Activity.RESULT_OK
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
import app.cyrilix.de.base.adapters.pagers.onstreet.OS0006PagerAdapter
import app.cyrilix.de.base.cashing.CashData
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.onstreet.FollowerTargetType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.model.onstreet.OSCupInfo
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
import app.cyrilix.de.onstreet.OSNewsListFr
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayoutMediator
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class OS0006FR: FragmentBase () {

    /**
     * Only used when no cup object was supplied. It is overwritten with the loaded cup's id in
     * getCupSuccess.
     */
    private var cupId:Int=0
    private lateinit var rootView: View
    /**
     * Null only until a cup is supplied or loaded. The many `!!` reads below depend on that
     * ordering.
     */
    private var cup: OSCupInfo?=null
    /**
     * Last picked image. After a successful upload it is drawn locally as the new logo, so the
     * image is not fetched again.
     */
    private var photo: Uri? =null
    /**
     * Created once and kept across view recreation, because onCreateView only creates it when it
     * is null.
     */
    private var presenter:OS0006VP?=null
    /**
     * Both lateinit sheet fields are assigned in setupMenuBottomSheet, which runs only inside
     * initComponents. Opening or closing the menu before that would throw.
     */
    private lateinit var menuBottomSheet:LinearLayout
    private lateinit var bottomSheetBehavior:BottomSheetBehavior<View>


    companion object{
        // A supplied cup wins and cupId stays 0. For example, getInstance(null, 42) leaves cup
        // null, so onCreateView fetches cup 42.
        fun getInstance(cup: OSCupInfo?, cupId: Int=0): OS0006FR {
            val fr=OS0006FR()
            if (cup!=null)
                fr.cup=cup
            else
                fr.cupId=cupId
            return fr
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView= inflater.inflate(R.layout.os0006_fr, container, false)
        if (presenter==null)
            presenter= OS0006VP(requireContext(),
                    OS0006VPDelegateImpl()
            )

        // With no cup yet, the UI is built later, from getCupSuccess.
        if (cup==null)
            fetchCup()
        else
            initComponents()

        return rootView
    }

    /**
     * Shows a loading state and asks for the cup. The result arrives asynchronously in
     * OS0006VPDelegateImpl.getCupSuccess.
     */
    private fun fetchCup(){
        showLoading()
        presenter?.getCup(cupId)
    }

    private fun initComponents() {
        initViews()
        initListeners()
        // Tabs are built in a fixed order, with optional tabs appended. A published, non-trophy
        // cup gets news, info, participants, standings, matches and comments (6 tabs). An
        // unpublished trophy collection that is not yet arranging groups gets news, info and cups
        // (3 tabs).
        val tabTitles= arrayOf(
                getString(R.string.OS0006NewsTabTxt).lowercase(Locale.ROOT),
                getString(R.string.OS0006IntoTabTxt).lowercase(Locale.ROOT)
        ).toMutableList()
        if(cup!!.isCollectionOfTrophies)
            tabTitles.add(getString(R.string.OS0006CupsTabTxt).lowercase(Locale.ROOT))
        else
            tabTitles.add(getString(R.string.OS0006ParticipantsTabTxt).lowercase(Locale.ROOT))
        if(cup!!.isTimeToArrangeGroups || cup!!.isPublished)
            tabTitles.add(getString(R.string.OS0006StandingsTabTxt).lowercase(Locale.ROOT))
        if (cup!!.isPublished) {
            tabTitles.add(getString(R.string.OS0006MatchesTabTxt).lowercase(Locale.ROOT))
            tabTitles.add(getString(R.string.OS0006CommentsTabTxt).lowercase(Locale.ROOT))
        }

        // The adapter gets the same list as the tab labels, so both agree on the tab count and
        // order.
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = OS0006PagerAdapter(
                this,
                cup!!,
                tabTitles
        )

        // Titles are kept lowercase in the list and only uppercased for display on each tab.
        TabLayoutMediator(rootView.findViewById(R.id.tab_lyt), rootView.findViewById(R.id.view_pager)) { tab, position ->
            tab.text = tabTitles[position].uppercase(Locale.ROOT)
        }.attach()

        rootView.findViewById<SwipeRefreshLayout>(R.id.os0006_refresh_lyt).isEnabled=false
    }

    private fun initViews() {
        setupMenuBottomSheet()
        rootView.findViewById<SPLTextView>(R.id.os0006_cup_name_tv).text=cup!!.title
        rootView.findViewById<SPLTextView>(R.id.os0006_person_group_tv).text=cup!!.periodString
        rootView.findViewById<SPLTextView>(R.id.os0006_cup_desc_tv).text=cup!!.description

        rootView.findViewById<CircleImageView>(R.id.profile_image).loadImage(
                requireContext(),
                Tools.createMediaLink(cup!!.logo),
                R.drawable.ic_user
        )
        // Only the cup's creator can change the logo. Taps from anyone else do nothing.
        rootView.findViewById<CircleImageView>(R.id.profile_image).setOnClickListener {
            if (Auth.personId==cup!!.createdBy)
                selectPicture()
        }

        updateFollowingState()
    }

    /**
     * Draws one of three states. The creator sees a tinted "Followers (n)" label with the icon
     * hidden. A current follower sees an untinted "Followed (n)". Anyone else sees a tinted
     * "Follow (n)". It runs on first build and after each follow result.
     */
    private fun updateFollowingState(){
        rootView.findViewById<SPLTextView>(R.id.cup_follower_count_tv).text=cup!!.followerCount.toString()
        if (cup!!.createdBy!=Auth.personId){
            if (cup!!.iFollow){
                rootView.findViewById<LinearLayout>(R.id.follow_cup_btn_lyt).backgroundTintList = null
                rootView.findViewById<SPLTextView>(R.id.follow_cup_btn_tv).text= "${getString(R.string.SP0013Followed)} (${cup!!.followerCount})"
                rootView.findViewById<SPLTextView>(R.id.follow_cup_btn_tv).setTextColor(ContextCompat.getColor(requireContext(), R.color.slc_sc10))
                rootView.findViewById<ShapeableImageView>(R.id.follow_cup_ic).tint(requireContext(), R.color.slc_ic10)
            }
            else{
                rootView.findViewById<LinearLayout>(R.id.follow_cup_btn_lyt).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.slc_ic10))
                rootView.findViewById<SPLTextView>(R.id.follow_cup_btn_tv).text= "${getString(R.string.SP0013Follow)} (${cup!!.followerCount})"
                rootView.findViewById<SPLTextView>(R.id.follow_cup_btn_tv).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                rootView.findViewById<ShapeableImageView>(R.id.follow_cup_ic).tint(requireContext(), R.color.white)
            }
        }
        else{
            rootView.findViewById<LinearLayout>(R.id.follow_cup_btn_lyt).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.slc_ic10))
            rootView.findViewById<SPLTextView>(R.id.follow_cup_btn_tv).text= "${getString(R.string.OS0006Followers)} (${cup!!.followerCount})"
            rootView.findViewById<SPLTextView>(R.id.follow_cup_btn_tv).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            rootView.findViewById<ShapeableImageView>(R.id.follow_cup_ic).tint(requireContext(), R.color.white)
            rootView.findViewById<ShapeableImageView>(R.id.follow_cup_ic).visibility = View.GONE
        }
    }

    /**
     * The dim background both receives the outside-tap handler and is passed to the helper that
     * configures the sheet behavior.
     */
    private fun setupMenuBottomSheet(){
        menuBottomSheet=rootView.findViewById(R.id.menu_sheet)
        val bottomSheetHelper= BottomSheetHelper(menuBottomSheet)
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener { hideMenu() }
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    /**
     * Visibility is reset on every open, so the creator sees the own-cup group instead of the
     * report entry. Each open also replaces the earlier click listeners.
     */
    private fun showMenu() {
        if (cup!!.createdBy== Auth.personId){
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility= View.GONE
            menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility= View.VISIBLE
        }
        else{
            menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility= View.VISIBLE
            menuBottomSheet.findViewById<LinearLayout>(R.id.mine_profile_group).visibility= View.GONE
        }
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            hideMenu()
        }
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_add_news_btn).setOnClickListener {
            // Passes OSNewsListFr's publishNewsLauncher so the new-news page is started through
            // that launcher.
            FragmentLoader.OS.loadOSAddNewsPage(requireContext(), OSNewsListFr.publishNewsLauncher, OSNewsTargetType.CUP, cup!!.cupId)
            hideMenu()
        }
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_report_btn).setOnClickListener {
            FragmentLoader.SP.loadReportPage(requireContext(), cup!!.cupId.toString(), ReportTargetType.OS_CUP)
            hideMenu()
        }
        bottomSheetBehavior.state= BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideMenu(){
        bottomSheetBehavior.state= BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Back, QR and menu buttons are always wired. The follow button is wired only for
     * non-creators, matching the label-only state drawn for creators.
     */
    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0006_btn_back).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<SPLButton>(R.id.os0006_btn_qr).setOnClickListener {
            FragmentLoader.OS.loadQrCodeViewerPage(
                    requireContext(),
                    QrCodeFactory.createOSViewCup(cup!!.cupId),
                    cup!!.title,
                    "@${cup!!.startDateString}"
            )
        }

        rootView.findViewById<SPLButton>(R.id.os0006_btn_menu).setOnClickListener {
            showMenu()
        }
        if (cup!!.createdBy!=Auth.personId)
            rootView.findViewById<LinearLayout>(R.id.follow_cup_btn).setOnClickListener {
                followProfile()
            }
    }

    /**
     * Chooses the call from the current iFollow. The cup's fields are changed only when
     * followResult comes back, not here.
     */
    private fun followProfile(){
        showLoading(getString(R.string.PleaseWait))
        if (cup!!.iFollow)
            presenter?.unfollow(cup!!.cupId, FollowerTargetType.CUP.value)
        else
            presenter?.follow(cup!!.cupId, FollowerTargetType.CUP.value)
    }

    /**
     * Opens the Matisse picker for a single image. Request code 1003 must match the check in
     * onActivityResult.
     */
    private fun selectPicture() {
        Matisse.from(this@OS0006FR)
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
    /**
     * Handles only request 1003 with RESULT_OK and takes the first returned Uri, since at most one
     * can be selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                data?.let {
                    val res: List<Uri> = Matisse.obtainResult(it)
                    res.first().let { pic -> updateSelectedMedia(pic) }
                }
            }
        }
    }
    /**
     * Keeps the Uri in `photo` before uploading, because avatarUpload later reads it to refresh
     * the logo.
     */
    private fun updateSelectedMedia(selectedMedia: Uri?) {
        this.photo = selectedMedia
        photo?.let { uploadImage(it) }
    }

    /**
     * If no file info can be obtained for the Uri, nothing happens and no loading state is shown.
     */
    private fun uploadImage(avatarMedia: Uri) {
        Tools.getImageFileInfo(requireContext(), avatarMedia)?.let {
            val imageMeta = Tools.getPicMeta(it.file)
            showLoading(getString(R.string.PleaseWait))
            presenter?.uploadImage(cup!!.cupId, it, imageMeta)
        }
    }

    /**
     * An inner class, so presenter callbacks can read and change the fragment's cup, photo and
     * views directly.
     */
    inner class OS0006VPDelegateImpl: OS0006VPDelegate{
        /**
         * Replaces any held cup and id, then builds the whole UI once.
         */
        override fun getCupSuccess(cup: OSCupInfo) {
            this@OS0006FR.cup=cup
            this@OS0006FR.cupId=cup.cupId
            this@OS0006FR.initComponents()
        }

        /**
         * Adjusts the local count by one instead of reloading; for example, 10 becomes 11 on
         * follow or 9 on unfollow. It then stores the new state and redraws the button.
         */
        override fun followResult(isFollowed: Boolean) {
            if (isFollowed)
                cup!!.followerCount++
            else
                cup!!.followerCount--
            cup!!.iFollow=isFollowed
            updateFollowingState()
        }

        /**
         * A failed upload returns silently. On success, the new server filename is stored on the
         * cup and the cup is written to CashData, and the locally picked photo is shown as the
         * logo.
         */
        override fun avatarUpload(success: Boolean, filename: String) {
            if(!success) return
            Log.instance().i("new filename: $filename", "avatarUpload")
            cup?.let {
                it.logo = filename
                CashData.instance.addOSCup(it)
            }

            photo?.let {
                rootView.findViewById<CircleImageView>(R.id.profile_image).loadImageFromUri(
                        requireContext(),
                        RequestOptions(),
                        it,
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_user)
                )
            }
        }

        /**
         * Gives the presenter the current logo filename, or an empty string when no cup is held.
         */
        override fun getAvatarOldFilename(): String = cup?.logo ?: ""

        /**
         * Forwards to the fragment's own hideLoading, not to this method.
         */
        override fun hideLoading() {
            this@OS0006FR.hideLoading()
        }

        /**
         * Forwards to the fragment's own showMessage.
         */
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0006FR.showMessage(text, title, messageType)
        }

    }
}
