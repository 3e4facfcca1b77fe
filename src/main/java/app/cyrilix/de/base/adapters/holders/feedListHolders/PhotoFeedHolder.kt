/*
 * Extends the shared feed row with a photo and a caption. bind runs the base binding first and
 * then sets the caption, forwarding hashtag clicks to the listener. It makes a double tap on the
 * photo toggle the like through the inherited like. Finally, it reads the photo's file name and
 * size from the post's item JSON to size the view and load the image.
 */
package app.cyrilix.de.base.adapters.holders.feedListHolders

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.DoubleClickListener
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLAutoLinkTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import io.github.armcha.autolink.MODE_HASHTAG
import org.json.JSONException
import org.json.JSONObject

class PhotoFeedHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val postImage: ShapeableImageView = itemView.findViewById(R.id.feed_image_view)
    private val postCaption: SPLAutoLinkTextView = itemView.findViewById(R.id.post_caption_tv)


    /**
     * Suppresses lint's ClickableViewAccessibility check for this method.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun bind(context: Context, postInfoData: PostInfo) {
        super.bind(context, postInfoData)

        postCaption.text = postInfoData.summary

        // Hash tag click
        postCaption.onAutoLinkClick {
            val mode = it.mode
            // Other auto-link modes pass through without any action, and both hashtag modes are
            // handled the same way.
            if (mode == MODE_HASHTAG || mode == SPLAutoLinkTextView.PERSIAN_HASHTAG_MODE) {

                when (mode) {
                    MODE_HASHTAG -> {
                        // substring(1) drops the leading marker character, e.g. "#final" is
                        // reported as "final".
                        postActionsListener?.onHashTagClick(it.originalText.substring(1))
                    }
                    SPLAutoLinkTextView.PERSIAN_HASHTAG_MODE -> {
                        postActionsListener?.onHashTagClick(it.originalText.substring(1))
                    }
                    else -> {}
                }
            }
        }

        postImage.setOnClickListener(object: DoubleClickListener() {

            override fun onDoubleClick(v: View?) {
                like(postInfoData)
            }
        })

        //feed image
        try {
            var jsonOperator: JSONObject
            // A share takes its image data from dataObject, and any other post uses its own
            // itemData. Either one is reparsed into a new JSONObject through toString.
            if (postInfoData.activityType == ActivityType.SHARE.value) {

                val dataObject = postInfoData.dataObject!!
                jsonOperator = JSONObject(dataObject.itemData.toString())

            } else {
                jsonOperator = JSONObject(postInfoData.itemData.toString())
            }


            // Without a filename, the image view is neither resized nor loaded.
            if (jsonOperator.has("filename")) {
                // The name is split at dots into a key and an extension, e.g. "abc123.jpg" gives
                // key "abc123" and extension "jpg".
                val filename = jsonOperator.getString("filename").split(".")
                val fileKey = filename[0]
                val fileExtension = filename[1]
                val jsonFileData = jsonOperator.getJSONObject("fileData")

                val height = jsonFileData.getInt("Height")
                val width = jsonFileData.getInt("Width")

                // A stored height of 0 skips resizing, leaving whatever height the view already
                // has.
                if (height != 0) {
                    val fixedHeight = Tools.calculateFixedHeight(context, height, width)
                    postImage.layoutParams.height = fixedHeight
                    postImage.requestLayout()
                }

                val imageUrl = Tools.createMultiSizeImageLink(
                    fileKey,
                    fileExtension,
                    ImageSize.LARGE
                )

                // The LARGE link is loaded, with the SMALL link passed as its thumbnail.
                postImage.loadImage(
                    context = context,
                    options = RequestOptions(),
                    url = imageUrl,
                    thumbnail = Tools.createMultiSizeImageLink(fileKey, fileExtension, ImageSize.SMALL)
                )
            }
        } catch (e: JSONException) {
            // malformed item data: the image is cleared and left unloaded
            Glide.with(postImage).clear(postImage)
        }
    }

    companion object {
        private const val DOUBLE_CLICK_TIME_DELTA: Long = 300
    }
}
