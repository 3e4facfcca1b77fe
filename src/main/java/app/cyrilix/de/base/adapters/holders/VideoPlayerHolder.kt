/*
 * Plays a bundled raw video in a list row and sizes the view to the 1920x1080 ratio across the
 * screen width. bind builds an android.resource URI, sets the height, attaches logging listeners
 * and starts playback. getFileFromAssets copies an asset into the cache directory on the first
 * call and returns that file.
 */
package app.cyrilix.de.base.adapters.holders

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONException

class VideoPlayerHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private var mPlayerView: VideoView = itemView.findViewById(R.id.video_player_view)

    private lateinit var context: Context
    private var mediaUri: Uri? = null

    @Throws(IOException::class)
    fun getFileFromAssets(context: Context, fileName: String): File {
        // An existing cache file is returned as it is, so the copy happens only once.
        val file = File(context.cacheDir, fileName)
        if (!file.exists()) {
            try {
                FileOutputStream(file).use { outputStream ->
                    context.assets.open(fileName).use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            } catch (e: IOException) {
                // Deleting a partly written file keeps the exists check from returning it on a
                // later call.
                file.delete()
                throw e
            }
        }
        return file
    }

    fun bind(
        context: Context,
        localFileName: String,
    ) {
        this.context = context
        try {
            mediaUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.test)

            val videoWidth = 1920
            val videoHeight = 1080
            val screenWidth = context.resources.displayMetrics.widthPixels
            // For a 1080-pixel-wide screen, 1080*1080/1920 gives 607 pixels, because integer
            // division drops the .5.
            val newHeight = (screenWidth * videoHeight) / videoWidth

            mPlayerView.layoutParams.height = newHeight
            mPlayerView.requestLayout()

            // Set event listeners
            mPlayerView.setOnErrorListener { _, what, extra ->
                Log.instance().e("error", "player")
                // Returning false leaves the error unhandled, so VideoView goes on with its own
                // error behaviour.
                false
            }

            mPlayerView.setOnPreparedListener { mediaPlayer ->
                Log.instance().e("prepare", "player")
            }

            mPlayerView.setVideoURI(mediaUri)

            mPlayerView.start()
        } catch (e: JSONException) {
            Log.instance().e(e.message!!, "player init")
        }
    }
}
