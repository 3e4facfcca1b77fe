/*
 * Binds a video post into a recycled row and manages an ExoPlayer and a remaining-time label for
 * it. bind reads the item JSON, using the shared post's JSON for a share. From it, bind stores the
 * video link, gives the thumbnail, player and tap overlay one height, and loads the thumbnail. The
 * player is built lazily from the stored mediaUri and context, so bind must run before
 * initializePlayer. releasePlayer frees the player and stops the label's refresh loop.
 */
package app.cyrilix.de.base.adapters.holders.feedListHolders

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.DoubleClickListener
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.ViewAnimation
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import app.cyrilix.de.base.widgets.SPLTextView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import io.github.armcha.autolink.MODE_HASHTAG
import org.json.JSONException
import org.json.JSONObject

class VideoFeedHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val mPlayerView: PlayerView = itemView.findViewById(R.id.video_player_view)
    private val bufferIcon: ShapeableImageView = itemView.findViewById(R.id.video_buffering_icon)
    private val durationTv: SPLTextView = itemView.findViewById(R.id.video_duration_tv)
    private val postCaption: SPLAutoLinkTextView = itemView.findViewById(R.id.post_caption_tv)
    private val thumbnail: ShapeableImageView = itemView.findViewById(R.id.video_thumbnail)
    private val clickableLyt: LinearLayout = itemView.findViewById(R.id.clickable_lyt)
    /**
     * Stays null until initializePlayer builds it, and is null again after releasePlayer, so
     * initializePlayer can tell whether a player exists.
     */
    private var player: ExoPlayer? = null
    private var mediaUri: Uri? = null
    private var durationHandler: Handler? = null
    private lateinit var context: Context

    /**
     * Kept as one instance so that releasePlayer removes exactly the callback that
     * showVideoDuration posted.
     */
    private val durationRunnable: Runnable = Runnable {
        showVideoDuration()
    }

    override fun bind(context: Context, postInfoData: PostInfo) {
        super.bind(context, postInfoData)
        this.context = context

        postCaption.text = postInfoData.summary

        postCaption.onAutoLinkClick { item ->
            if (item.mode == MODE_HASHTAG || item.mode == SPLAutoLinkTextView.PERSIAN_HASHTAG_MODE) {
                postActionsListener?.onHashTagClick(item.originalText.substring(1))
            }
        }

        clickableLyt.setOnClickListener(object : DoubleClickListener() {
            override fun onDoubleClick(v: View?) {
                // Liking runs only when iLiked is 0, so another double tap on a post already liked
                // does nothing.
                if (postInfoData.iLiked == 0)
                    like(postInfoData)
            }
        })

        // Cleared first so that a recycled holder never keeps the previous post's video link when
        // parsing fails early.
        mediaUri = null
        try {
            // getting activity json data if it's share on a post.
            val itemData = if (postInfoData.activityType == ActivityType.SHARE.value) {
                val dataObject = postInfoData.dataObject
                // For a share, the media fields are in the shared object's itemData. The string
                // template turns that value into text before it is parsed as JSON.
                JSONObject("${dataObject!!.itemData}")

            } else {
                JSONObject("${postInfoData.itemData}")
            }

            val videoUrl = Tools.createMediaLink(itemData.getString("filename"))

            Log.instance().d("videoFeed:", videoUrl)

            mediaUri = Uri.parse(videoUrl)

            // thumbnailFileData is itself a JSON string inside the item JSON, so it is parsed a
            // second time to read Height and Width.
            val thumbnailFileData = JSONObject(itemData["thumbnailFileData"] as String)

            val thumbnailHeight = thumbnailFileData.getInt("Height")
            val thumbnailWidth = thumbnailFileData.getInt("Width")

            // A zero height leaves the layout heights unchanged. Otherwise the thumbnail, player
            // and tap overlay all get the same computed height.
            if (thumbnailHeight != 0) {
                val fixedHeight = Tools.calculateFixedHeight(context, thumbnailHeight, thumbnailWidth)
                thumbnail.layoutParams.height = fixedHeight
                mPlayerView.layoutParams.height = fixedHeight
                clickableLyt.layoutParams.height = fixedHeight
                clickableLyt.requestLayout()
                mPlayerView.requestLayout()
                thumbnail.requestLayout()
            }

            val imgLink =
                Tools.createMultiSizeImageLink(itemData.getString("thumbnail"), ImageSize.MEDIUM)

            // loadImage into post image view
            thumbnail.loadImage(context, RequestOptions(), imgLink)

        } catch (e: JSONException) {
            // On a parse error the thumbnail is cleared, and mediaUri stays null unless the video
            // link was already read.
            thumbnail.setImageDrawable(null)
            Log.instance().i("$e", "thumbnailFileData")
        }

    }

    private fun initializePlayer() {
        if (player == null) {
            // ExoPlayer implements the Player interface
            player = ExoPlayer.Builder(context).build()
            mPlayerView.player = player

            // With no parsed link the player is still built and prepared, only without a media
            // item.
            mediaUri?.let { player?.setMediaItem(MediaItem.fromUri(it)) }

            player?.prepare()
        }
    }

    private fun releasePlayer() {
        player?.run {
            release()
        }
        player = null
        // Removes any pending duration refresh so the label stops updating after release.
        durationHandler?.removeCallbacks(durationRunnable)

    }

    private fun showBufferAnimation() {
        bufferIcon.visibility = View.VISIBLE
        durationTv.visibility = View.GONE
        ViewAnimation.startBlinkAnim(bufferIcon)
    }

    private fun hideBufferAnimation() {
        bufferIcon.clearAnimation()
        bufferIcon.visibility = View.GONE
    }

    private fun showVideoDuration() {
        hideBufferAnimation()
        val videoDuration = player?.duration ?: 0L
        // Subtracting the remaining time from the duration gives back the current position. For a
        // 10000 ms video at 1500 ms, 8500 ms remain and 1500 ms have played.
        val remainingDuration =
            videoDuration - (player?.currentPosition ?: 0L) // remainingTime.
        val playingDuration =
            videoDuration - remainingDuration // video playing duration
        // Integer division: 1500 ms gives 1, so the label stays and shows 8500 ms left, while 3200
        // ms gives 3 and the label is hidden.
        if (playingDuration / 1000 < 3) { // show duration for first 3 sec.
            durationTv.visibility = View.VISIBLE
            durationTv.text = Tools.formatTime(remainingDuration.toInt())
            if (durationHandler == null) {
                durationHandler = Handler(Looper.getMainLooper())
            }
            // Reposts itself every 500 ms, so the label counts down until the first 3 s have
            // passed or releasePlayer removes the callback.
            durationHandler?.postDelayed(durationRunnable, 500)
        } else {
            durationTv.visibility = View.GONE
        }
    }

}
