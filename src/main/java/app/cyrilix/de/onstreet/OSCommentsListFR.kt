/*
 * Shows a paged, pull-to-refresh list of comments for one match, team or cup target, and lets the
 * user post a new comment or delete one from a bottom-sheet menu. The fragment owns the comments
 * list and passes it to the adapter; both the fragment and the inner delegate change it in place,
 * and each change is followed by a notify call on the adapter. User actions call into
 * OSCommentsListVP. Its results come back through OSCommentsListVPDelegateImpl, which updates the
 * list and clears the loading indicators. getInstance sets the target and admin flag, and
 * onCreateView then builds the presenter and starts the first fetch.
 */
package app.cyrilix.de.onstreet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.OSCommentsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSCommentTargetType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.onstreet.OSCommentInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.removeMultipleEnters
import app.cyrilix.de.base.view.extension.withoutHtmlTags
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.hdodenhof.circleimageview.CircleImageView

class OSCommentsListFR : FragmentBase(), OnScrollEndsListener {

    companion object {
        /**
         * Copies the three values straight into the private fields that initList, initViews and
         * fetchComments read once the view is created.
         */
        fun getInstance(
            targetType: OSCommentTargetType,
            targetId: Int,
            isAdmin: Boolean
        ): OSCommentsListFR {
            val fragment = OSCommentsListFR()
            fragment.targetType = targetType
            fragment.targetId = targetId
            fragment.isAdmin = isAdmin
            return fragment
        }
    }

    /**
     * Passed to the adapter in initList. The fragment and delegate then change this same object,
     * so every add, remove or clear here is paired with a notify call on the adapter.
     */
    private val comments = mutableListOf<Any>()

    private var isAdmin = false
    /**
     * Stays MATCH unless getInstance sets another target type.
     */
    private var targetType = OSCommentTargetType.MATCH
    private var targetId = 0
    private var presenter: OSCommentsListVP? = null
    private var osCommentsAdapter: OSCommentsAdapter? = null
    private lateinit var rootView: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var menuBottomSheet: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.os_comments_list_fr, container, false)
        // The presenter is built only once per fragment instance, so pageNumber and
        // canLoadMoreComments carry over when the view is created again.
        if (presenter == null) {
            presenter = OSCommentsListVP(requireContext(), OSCommentsListVPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    /**
     * Called through the listener that initListeners registers. It loads the next page only when
     * no load is running and the presenter reports more pages. Raising pageNumber before
     * fetchComments makes the presenter ask for page 2 after page 1, and so on. The `!!` requires
     * initList to have created the adapter already.
     */
    override fun scrollEnd() {
        if (!osCommentsAdapter!!.isLoading() &&
            presenter?.canLoadMoreComments == true
        ) {
            osCommentsAdapter?.showProgress()
            presenter?.apply { pageNumber = pageNumber + 1 }
            fetchComments()
        }
    }

    /**
     * The order matters. initList must create the adapter before initListeners assigns its click
     * listener, or the `?.` assignment does nothing. setupMenuBottomSheet must run before showMenu
     * can use bottomSheetBehavior.
     */
    private fun initComponents() {
        initViews()
        initList()
        initListeners()
        setupMenuBottomSheet()
        rootView.findViewById<CircleImageView>(R.id.user_profile_img).loadImage(
            requireContext(),
            Tools.createMediaLink(Auth.personAvatar),
            R.drawable.ic_user
        )
        // A fetch runs only when the list is empty, so a recreated view reuses comments already
        // held by this instance instead of requesting page 1 again.
        if (comments!!.isEmpty()) {
            fetchComments()
        }
    }

    private fun initViews() {
        // Only MATCH sets its own hint; other target types keep the hint from the layout.
        when (targetType) {
            OSCommentTargetType.MATCH -> rootView.findViewById<SPLEditText>(R.id.comment_et).hint =
                getString(R.string.OSCommentsListFRAddCommentHint)
            else -> {
            }
        }
    }

    private fun initList() {
        osCommentsAdapter =
            OSCommentsAdapter(requireContext(), comments, isAdmin)
        rootView.findViewById<RecyclerView>(R.id.comments_rv).adapter =
            osCommentsAdapter
    }

    private fun initListeners() {
        rootView.findViewById<SPLEditText>(R.id.comment_et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Enables the post button as soon as any text is present; the length limits are
                // checked separately in postComment.
                override fun afterTextChanged(editable: Editable?) {
                    modifyPostCommentBtnState(editable.toString())
                }
            })
        rootView.findViewById<SPLButton>(R.id.comment_post_btn)
            .setOnClickListener(View.OnClickListener {
                // Repeated line breaks and HTML tags are removed before postComment checks the
                // length, so the limits apply to the cleaned text.
                val rawCommentStr: String =
                    rootView.findViewById<SPLEditText>(R.id.comment_et).text.toString()
                val commentStr: String =
                    rawCommentStr.removeMultipleEnters().withoutHtmlTags()
                postComment(commentStr)
            })
        rootView.findViewById<SwipeRefreshLayout>(R.id.comments_refresh_lyt)
            .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                refreshList()
            })
        // Passes the tapped comment and its adapter position, so the menu's delete action can
        // later remove that row.
        osCommentsAdapter?.onCommentClickListener = object :
            OSCommentsAdapter.OnCommentClickListener {
            override fun onCommentClick(comment: OSCommentInfo, position: Int) {
                showMenu(comment, position)
            }
        }
        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.comments_rv), this)
    }

    private fun setupMenuBottomSheet() {
        menuBottomSheet = rootView.findViewById<LinearLayout>(R.id.menu_sheet)
        val helper = BottomSheetHelper(menuBottomSheet)
        // Tapping the dimmed backdrop closes the menu.
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener { view: View? -> hideMenu() }
        bottomSheetBehavior = helper.setupBottomSheet(rootView.findViewById<View>(R.id.dim_background))
    }

    /**
     * Both buttons are bound again each time the menu opens, so delete always acts on the comment
     * tapped most recently, using the position captured at tap time.
     */
    private fun showMenu(comment: OSCommentInfo, commentPosition: Int) {
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_delete_btn)
            .setOnClickListener { view: View? ->
                hideMenu()
                deleteComment(comment.commentId, commentPosition)
            }
        menuBottomSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn)
            .setOnClickListener { view: View? -> hideMenu() }
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The loading overlay shown here is cleared when the presenter calls the delegate's
     * hideLoading.
     */
    private fun deleteComment(commentId: Long, commentPosition: Int) {
        showLoading()
        presenter?.deleteComment(commentId, commentPosition)
    }

    /**
     * Resets to page 1 and empties the list before fetching, so getCommentsSuccess sees an empty
     * list and does a full notifyDataSetChanged.
     */
    private fun refreshList() {
        presenter?.pageNumber = 1
        comments.clear()
        osCommentsAdapter?.notifyDataSetChanged()
        fetchComments()
    }

    /**
     * An empty string disables the button and dims it to half opacity; any text restores it.
     */
    private fun modifyPostCommentBtnState(commentStr: String) {
        if (commentStr.isEmpty()) {
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).isEnabled = false
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).alpha = 0.5f
        } else {
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).isEnabled = true
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).alpha = 1.0f
        }
    }

    /**
     * Any target type other than MATCH, TEAM or CUP sends no request.
     */
    private fun fetchComments() {
        osCommentsAdapter?.showProgress()
        when (targetType) {
            OSCommentTargetType.MATCH -> presenter?.getMatchComments(targetId)
            OSCommentTargetType.TEAM -> presenter?.getTeamComments(targetId)
            OSCommentTargetType.CUP -> presenter?.getCupComments(targetId)
            else -> {
            }
        }
    }

    private fun postComment(commentStr: String) {
        // Both bounds come from integer resources and are inclusive. Text outside the range is not
        // sent and stays in the field. Inside the range, the field is cleared right after the
        // request starts, before the result arrives.
        if (commentStr.length in resources.getInteger(R.integer.os_add_comment_character_min)..resources.getInteger(R.integer.os_add_comment_character_max)) {
            showLoading()
            presenter?.addComment(targetType.value, targetId, commentStr)
            rootView.findViewById<SPLEditText>(R.id.comment_et).text?.clear()
        }
    }

    inner class OSCommentsListVPDelegateImpl : OSCommentsListVPDelegate {

        /**
         * For example, with 10 comments loaded and a page of 10 arriving, the list grows to 20 and
         * the range starts at 20 − 10 = 10, so rows 10 to 19 are reported as inserted. When the
         * list was empty, the whole set is refreshed instead.
         */
        override fun getCommentsSuccess(comments: List<OSCommentInfo>) {
            val srartInsert = this@OSCommentsListFR.comments.isEmpty()
            this@OSCommentsListFR.comments.addAll(comments)
            val inertRangeStart = this@OSCommentsListFR.comments.size - comments.size
            if (srartInsert == false) // others
                osCommentsAdapter?.notifyItemRangeInserted(inertRangeStart, comments.size)
            else // first items
                osCommentsAdapter?.notifyDataSetChanged()
        }

        override fun addCommentSuccess(comment: OSCommentInfo) {
            this@OSCommentsListFR.showMessage(
                this@OSCommentsListFR.getString(R.string.PostCommentSuccessMsg),
                messageType = MessageType.Success
            )
            // The new comment is placed at index 0 and every later row shifts down, so the whole
            // list is refreshed.
            comments.add(0, comment)
            osCommentsAdapter?.notifyDataSetChanged()
        }

        /**
         * After the removal, later rows move up by one. notifyItemRangeChanged rebinds from that
         * position onward so the positions those rows pass to showMenu stay current.
         */
        override fun deleteCommentSuccess(commentPosition: Int) {
            comments.removeAt(commentPosition)
            osCommentsAdapter?.notifyItemRemoved(commentPosition)
            osCommentsAdapter?.notifyItemRangeChanged(commentPosition, comments.size)
        }

        /**
         * Clears all three indicators: the adapter's progress row, the swipe-refresh spinner, and
         * the fragment-level loading started by showLoading.
         */
        override fun hideLoading() {
            osCommentsAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.comments_refresh_lyt).isRefreshing = false
            this@OSCommentsListFR.hideLoading()
        }

        /**
         * Forwards presenter messages to the fragment's own showMessage.
         */
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OSCommentsListFR.showMessage(text, title, messageType)
        }
    }
}
