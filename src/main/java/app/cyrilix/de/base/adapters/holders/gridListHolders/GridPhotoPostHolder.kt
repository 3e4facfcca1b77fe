/*
 * Draws a photo post's image in a grid cell. bind first cancels any image request left on the
 * reused view and empties it. It then parses the post's item data as JSON, taking it from the
 * nested dataObject for share activities, and loads a small centre-cropped image built from the
 * file name and extension.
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

class GridPhotoPostHolder(itemView : View) : BaseGridItemHolder(itemView) {

    private val postImage: ShapeableImageView = itemView.findViewById(R.id.post_photo)

    override fun bind(context: Context, postInfo: PostInfo) {
        super.bind(context, postInfo)

        // Cancels the Glide request tied to this recycled view, so a slow load for a previous item
        // cannot land on this cell.
        Glide.with(context).clear(postImage)
        postImage.setImageDrawable(null)

        try {
            // For shares the nested dataObject must be non-null, or the !! throws a
            // NullPointerException, which the JSONException catch below does not handle.
            val data:JSONObject = if (postInfo.activityType == ActivityType.SHARE.value) { //SpecialPost Share
                JSONObject(postInfo.dataObject!!.itemData.toString()) //base data object
            }
            else {
                JSONObject(postInfo.itemData.toString())
            }

            // Posts without fileData get no load, so the image stays empty after the clear above.
            if (data.has("fileData")) {
                val fileData: JSONObject = data.getJSONObject("fileData")
                // getString throws JSONException if Filename or Extension is missing; the catch
                // below logs it and the cell stays blank.
                val fileName = fileData.getString("Filename")
                val extension = fileData.getString("Extension")

                val imageLink = Tools.createMultiSizeImageLink(fileName, extension, ImageSize.SMALL)
                val requestOptions = RequestOptions().centerCrop()

                postImage.loadImage(context, requestOptions, imageLink)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
