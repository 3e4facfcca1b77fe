/*
 * Draws a video post's thumbnail in a grid cell. bind cancels any earlier load on the reused view
 * and reads the item data JSON, taking it from the nested dataObject for share activities. It then
 * loads a small centre-cropped image from the thumbnail value.
 */
package app.cyrilix.de.base.adapters.holders.gridListHolders

import android.content.Context
import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.ActivityType
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView

import org.json.JSONException
import org.json.JSONObject

class GridVideoPostHolder(itemView : View) : BaseGridItemHolder(itemView) {

    private val postImage : ShapeableImageView = itemView.findViewById(R.id.post_video)

    override fun bind(context: Context, postInfo: PostInfo) {
        super.bind(context, postInfo)

        // Cancels a pending load from the item this view showed before, so that load cannot finish
        // over the new one.
        Glide.with(context).clear(postImage)

        try {

            val data:JSONObject = if (postInfo.activityType == ActivityType.SHARE.value) { //SpecialPost Share
                JSONObject(postInfo.dataObject!!.itemData.toString())
            }
            else {
                JSONObject(postInfo.itemData.toString())
            }

            // There is no has() check here: a missing thumbnail key throws JSONException, which is
            // logged below, and no image is loaded.
            val thumbnail = data.getString("thumbnail")

            // This overload takes the thumbnail value and the size only, with no separate
            // extension.
            val imageLink = Tools.createMultiSizeImageLink(thumbnail, ImageSize.SMALL)
            val requestOptions = RequestOptions().centerCrop()

            postImage.loadImage(context, requestOptions, imageLink)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
