package app.cyrilix.de.cyrilix

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.CommentsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.interfaces.CommentActionsListener
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.CommentInfo
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.utils.helpers.ViewAnimation
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.removeMultipleEnters
import app.cyrilix.de.base.view.extension.showKeyboard
import app.cyrilix.de.base.view.extension.withoutHtmlTags
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class SP0019FR : FragmentBase(), OnScrollEndsListener {
    
    companion object {
        @JvmStatic
        fun newInstance(postInfoData: PostInfo? = null, activityId: String? = null, targetId: Int = 0) = SP0019FR().apply {
            this.postInfoData = postInfoData
            this.postActivityId = activityId
            this.targetId = targetId
        }
    }
    
    private var presenter: SP0019VP? = null
    private var commentsAdapter: CommentsAdapter? = null
    
    private var postInfoData: PostInfo? = null
    private var postActivityId: String? = null
    private var targetId: Int = 0
    
    /**
     * Shared with CommentsAdapter as the same list. Index 0 holds the PostInfo and CommentInfo
     * threads follow, so direct changes need a matching notify call.
     */
    private val commentList: MutableList<Any> = mutableListOf()
    
    /**
     * 0 means a new top-level comment. Any other value is the thread the next comment replies to.
     */
    private var replyParentId = 0L
    
    private var isLoading = false
    private var canLoadMore = false
    /**
     * Cursor taken from the last thread response and sent with the next page request. 0.0 requests
     * the first page.
     */
    private var commentLastDate = 0.0
    
    private lateinit var rootView: View
    private lateinit var commentMenuSheet: LinearLayout
    
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The sheet behavior is only assigned in initComponents, which waits for the post
                // to load when only an activity id was given. A back press during that wait must
                // skip the check.
                if (::bottomSheetBehavior.isInitialized && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    hideCommentMenu()
                } else {
                    // Disabling this callback first stops the dispatcher from handing the back
                    // press straight back here when the activity handles it, which would recurse.
                    // The flag is never set back to true afterwards.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.sp0019_fr, container, false)
        
        // Kept across view recreation, so the presenter outlives a single inflated view.
        if (presenter == null) {
            presenter = SP0019VP(requireContext(), SP0019VPDelegateImpl())
        }
        
        // With a post already given, comments load at once. Otherwise the post is fetched first,
        // and getPostSuccess runs initComponents.
        if (postInfoData == null) {
            // load post information
            getPostData()
        } else {
            // init components and fetch comments
            initComponents()
        }
        
        return rootView
    }
    
    /**
     * Skips the call while a page is in flight or after the server reported no more threads.
     */
    override fun scrollEnd() {
        // load more comments
        if (!isLoading && canLoadMore) {
            fetchComments()
        }
    }
    
    /**
     * Requires postInfoData to be set. It becomes item 0 so the post renders above the comments.
     */
    private fun initComponents() {
        // add post as first item into comment list
        commentList.add(postInfoData!!)
        
        // init comment section
        // init adapter
        commentsAdapter = CommentsAdapter(requireContext(), commentList).apply {
            actionsListener = CommentsActionListenerImpl()
        }
        rootView.findViewById<RecyclerView>(R.id.comments_rv).adapter = commentsAdapter
        // Items can be inserted or removed without the RecyclerView re-measuring its own bounds.
        rootView.findViewById<RecyclerView>(R.id.comments_rv).setHasFixedSize(true)
        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.comments_rv), this)
        
        // init add comment views
        initAddCommentBar()
        
        // setup comment menu bottom sheet
        setupCommentMenuBottomSheet()
        
        // init listeners
        initListeners()
        
        // fetch comments
        fetchComments()
    }
    
    // setup bottom sheet menu to show comments menu
    private fun setupCommentMenuBottomSheet() {
        // init bottom sheet menu
        commentMenuSheet = rootView.findViewById(R.id.menu_sheet)
        
        // create bottom sheet helper
        val bottomSheetHelper = BottomSheetHelper(commentMenuSheet)
        
        // setup bottom sheet
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(
            rootView.findViewById(R.id.dim_background)
        )
    }
    
    // show comment menu
    private fun showCommentMenu(commentInfo: CommentInfo, commentPosition: Int) {
        // check display options
        
        // delete is only enabled for post and comment owner
        if (commentInfo.createdBy == Auth.personId || postInfoData?.personId == Auth.personId) {
            // Delete is offered to the comment's author and to the post's owner.
            commentMenuSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility = View.VISIBLE
        } else {
            commentMenuSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).visibility = View.GONE
        }
        
        // report option shall be displayed for everyone except the sender
        if (commentInfo.createdBy != Auth.personId) {
            // The sheet is reused for every comment, so visibility and click listeners are reset
            // on each show to bind this comment and position.
            commentMenuSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.VISIBLE
        } else {
            commentMenuSheet.findViewById<LinearLayout>(R.id.menu_report_btn).visibility = View.GONE
        }
        
        // add action listeners
        
        // report button
        commentMenuSheet.findViewById<LinearLayout>(R.id.menu_report_btn).setOnClickListener {
            // load report page
            FragmentLoader.SP.loadReportPage(requireContext(), commentInfo.commentId.toString(), ReportTargetType.COMMENT)
            
            // hide comment menu
            hideCommentMenu()
        }
        
        // delete button
        commentMenuSheet.findViewById<LinearLayout>(R.id.menu_delete_btn).setOnClickListener {
            // delete comment
            deleteComment(commentInfo, commentPosition)
            
            // hide comment menu
            hideCommentMenu()
        }
        
        // cancel button
        commentMenuSheet.findViewById<LinearLayout>(R.id.menu_cancel_btn).setOnClickListener {
            // hide comment menu
            hideCommentMenu()
        }
        
        // show comment menu
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
    
    // hide comments menu
    private fun hideCommentMenu() {
        // hide menu
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
    
    // initialize the add comment bar
    private fun initAddCommentBar() {
        // profile img
        rootView.findViewById<CircleImageView>(R.id.user_profile_img).loadImage(
            requireContext(),
            Tools.createMediaLink(Auth.personAvatar),
            R.drawable.ic_user
        )
    }
    
    // initialize listeners
    private fun initListeners() {
        // back button click
        rootView.findViewById<SPLButton>(R.id.sp0019_back_btn).setOnClickListener {
            // close current page
            finishPage()
        }
        
        // comment text box text change event to update the state of post comment button
        rootView.findViewById<SPLEditText>(R.id.comment_et).addTextChangedListener(object: TextWatcher {
            // Also fires on setText in prepareReply and on clear in clearReply, so the button
            // state follows those changes too.
            override fun afterTextChanged(s: Editable?) {
                // update state of post comment button
                modifyPostCommentBtnState(s.toString())
            }
    
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        
        // post comment button click
        rootView.findViewById<SPLButton>(R.id.comment_post_btn).setOnClickListener {
            // post comment
            postComment()
        }
        
        // clear reply button click
        rootView.findViewById<ShapeableImageView>(R.id.clear_reply_btn).setOnClickListener {
            // clear reply bar
            clearReply()
        }
    }
    
    /**
     * The length is checked on the text after repeated line breaks and HTML tags are removed. Text
     * outside the configured bounds is dropped silently, and the box keeps its content.
     */
    private fun postComment() {
        // create comment object
        val comment = createCommentObject()
        
        // check comment length
        if (comment.comment.length > resources.getInteger(R.integer.os_add_comment_character_max) || comment.comment.length < resources.getInteger(R.integer.os_add_comment_character_min)) {
            // comment isn't valid
            return
        }
        
        // add comment with posting status into comment list
        commentsAdapter?.addComment(comment)
        
        // request server to post comment
        presenter?.addComment(postInfoData?.activityId!!, comment)
        
        // clear reply form
        clearReply()
    }
    
    /**
     * The position is passed through so the response can either remove that row or clear its
     * deleting state.
     */
    private fun deleteComment(commentInfo: CommentInfo, position: Int) {
        // update deleting state of comment
        commentsAdapter?.updateCommentDeletingStatus(position, true)
        
        // request server to delete comment from database
        presenter?.deleteComment(commentInfo.commentId, position)
    }
    
    private fun createCommentObject(): CommentInfo {
        val commentOwnerInfo = Auth.createPersonInfoModel(Auth.personInfo)
        val comment = CommentInfo()
        comment.comment = rootView.findViewById<SPLEditText>(R.id.comment_et).text.toString()
            // remove \n\n
            .removeMultipleEnters()
            // remove html tags
            .withoutHtmlTags()
        comment.createdBy = Auth.personId
        comment.personUsername = commentOwnerInfo.linkName
        comment.personAvatar = Auth.personAvatar
        // Stored as current UTC in the server's date format so it matches server-sent comments.
        comment.createdOn = DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate())
        // Temporary local id. addCommentResponse later hands it to the adapter together with the
        // server id, so it must stay unique among pending comments.
        comment.commentId = System.currentTimeMillis()
        comment.parentCommentId = replyParentId
        // Marks the row as pending until addCommentResponse supplies the server id.
        comment.isPosting = true
        
        return comment
    }
    
    private fun modifyPostCommentBtnState(comment: String) {
        // Only emptiness is checked here. Whitespace-only text enables the button and is then
        // measured in postComment after cleanup.
        if (comment.isEmpty()) {
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).isEnabled = false
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).alpha = 0.5f
        } else {
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).isEnabled = true
            rootView.findViewById<SPLButton>(R.id.comment_post_btn).alpha = 1f
        }
    }
    
    // add reply hint to the view
    private fun prepareReply(commentInfo: CommentInfo) {
        // enable reply bar if its not
        if (rootView.findViewById<RelativeLayout>(R.id.reply_hint_lyt).visibility == View.GONE) ViewAnimation.showIn(rootView.findViewById(R.id.reply_hint_lyt))
        
        // set reply hint
        rootView.findViewById<SPLTextView>(R.id.reply_hint_tv).text = getString(R.string.CommentReplyHint, commentInfo.personUsername.lowercase(Locale.ROOT))
        
        // append reply prefix
        rootView.findViewById<SPLEditText>(R.id.comment_et).setText(getString(R.string.CommentReplyFormat, commentInfo.personUsername.lowercase(Locale.ROOT)))
        
        // copy focus to comment et
        rootView.findViewById<SPLEditText>(R.id.comment_et).showKeyboard()
    
        // specify reply parent
        // when user want to reply a comment, he actually wants to reply to the upper level thread
        // it doesnt matter to which comment, so we send the upper level thread id as the parent id
        replyParentId = if (commentInfo.parentCommentId != 0L) commentInfo.parentCommentId else commentInfo.commentId
    }
    
    // clear reply bar
    private fun clearReply() {
        // clear comment box
        rootView.findViewById<SPLEditText>(R.id.comment_et).text?.clear()
        
        // hide reply bar if its shown
        if (replyParentId != 0L) {
            // The reply bar is only animated out when a reply was active. Otherwise it is already
            // hidden.
            ViewAnimation.showOut(rootView.findViewById(R.id.reply_hint_lyt))
            replyParentId = 0L
        }
    }
    
    private fun fetchComments() {
        // Set before the request so scrollEnd cannot start a second page. Only a thread response
        // (parentId 0) resets it.
        isLoading = true
        
        // show progress bar
        commentsAdapter?.showProgress()
        
        // request server to fetch comments data
        presenter?.getComments(postInfoData!!.activityId, 0, commentLastDate, targetId)
    }
    
    private fun getPostData() {
        // show progress
        showLoading()

        // request server to fetch post from database
        presenter?.getPost(postActivityId!!)
    }
    
    /**
     * Null and non-CommentInfo entries are dropped. A parentCommentId of 0 marks a thread,
     * anything else a reply.
     */
    private fun filterComments(comments: List<Any?>): Pair<List<Any>, List<Any>> {
        val threads: MutableList<Any> = mutableListOf()
        val replies: MutableList<Any> = mutableListOf()
        
        for (comment in comments) {
            if (comment is CommentInfo) {
                if (comment.parentCommentId == 0L) {
                    threads.add(comment)
                } else {
                    replies.add(comment)
                }
            }
        }
        
        return Pair(threads, replies)
    }
    
    inner class SP0019VPDelegateImpl : SP0019VPDelegate {
        override fun getPostSuccess(postInfo: PostInfo) {
            // update post data
            postInfoData = postInfo
            
            // init components
            initComponents()
        }
        
        /**
         * On failure only the deleting flag is cleared, and the comment stays in the list.
         */
        override fun deleteCommentResponse(success: Boolean, commentPosition: Int) {
            // check if comment deleted or not
            if (success) {
                // comment has been deleted
                
                // remove comment from comments list
                commentsAdapter?.removeComment(commentPosition)
                
                // inform user
                showMessage(getString(R.string.CommentRemovedMessage), "", MessageType.Info)
            } else {
                // comment hasn't been deleted
                
                // update deleting state of comment
                commentsAdapter?.updateCommentDeletingStatus(commentPosition, false)
            }
        }
        
        override fun commentLikeStatusChanged(commentId: Long, status: Int) {
            // update comment like status
            commentsAdapter?.updateLikeStatus(commentId, status)
        }
        
        /**
         * parentId 0 marks a page of top-level threads that extends commentList. Any other value
         * is a page of replies for that parent and goes to the adapter.
         */
        override fun getCommentsSuccess(comments: List<Any>, canLoadMore: Boolean, lastDate: Double, parentId: Long) {
            // filter comments into threads and replies
            val filteredComments = filterComments(comments)
            
            // check if threads or replies should be set
            if (parentId == 0L) {
                // these comments are threads
                
                // hide progress bar
                commentsAdapter?.hideProgress()
                
                // push threads into the stub list
                if (filteredComments.first.isNotEmpty()) {
                    commentList.addAll(filteredComments.first)
                    
                    // Start index of the appended block. With the post plus 10 threads already
                    // shown and 5 new ones added, the size becomes 16 and the insert starts at 11.
                    val currentSize = commentList.size - filteredComments.first.size
                    commentsAdapter?.notifyItemRangeInserted(currentSize, filteredComments.first.size)
                }
    
                // specify that comments has been loaded
                isLoading = false
    
                // Specify that more comments could be loaded
                this@SP0019FR.canLoadMore = canLoadMore
                // Becomes the cursor for the next scrollEnd request.
                this@SP0019FR.commentLastDate = lastDate
            } else {
                // these comments are replies
                
                // push replies into the adapter
                commentsAdapter?.pushReplies(filteredComments.second, canLoadMore, lastDate, parentId)
            }
            
            // push reply hints for the replies
            if (parentId == 0L && filteredComments.second.isNotEmpty()) {
                // Each reply group goes under its own parent thread. It is passed
                // with canLoadMore true and a 0.0 date, so the adapter treats it as a hint with
                // more to fetch.
                filteredComments.second.groupBy { (it as CommentInfo).parentCommentId }.forEach { (threadId, replies) ->
                    commentsAdapter?.pushReplies(replies, true, 0.0, threadId)
                }
            }
        }
        
        override fun addCommentResponse(commentInfo: CommentInfo, commentServerId: Long) {
            // update comment posting status by its local id
            commentsAdapter?.updateCommentPostingStatus(commentInfo, commentServerId)
        }
        
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0019FR.showMessage(text, title, messageType)
        }
        
        override fun hideLoading() {
            this@SP0019FR.hideLoading()
        }
        
    }
    
    inner class CommentsActionListenerImpl : CommentActionsListener {
        override fun onReply(commentInfo: CommentInfo) {
            // fill comment box with reply format and specify who do you want to reply
            prepareReply(commentInfo)
        }
        
        override fun onLike(commentInfo: CommentInfo, status: Int) {
            // request server to update like status
            presenter?.likeComment(commentInfo.commentId, status)
        }
        
        /**
         * Reply pages are requested without targetId, which is only sent with thread pages.
         */
        override fun onGetReplies(parentId: Long, lastDate: Double) {
            // request server to get replies for this specific parent id
            presenter?.getComments(postInfoData?.activityId!!, parentId, lastDate)
        }
        
        override fun onLongClick(commentInfo: CommentInfo, position: Int) {
            // show comment menu bottom sheet
            showCommentMenu(commentInfo, position)
        }
        
        override fun onProfileClick(personId: Int) {
            // open profile page
            FragmentLoader.SP.loadProfilePage(requireContext(), personId)
        }
        
        override fun onHashTagClick(hashTag: String) {
            // open hashtag page
            FragmentLoader.SP.loadHashTagsPage(requireContext(), hashTag)
        }
    }
}
