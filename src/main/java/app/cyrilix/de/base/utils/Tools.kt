/*
 * Static helpers used across screens: a RecyclerView end-of-scroll trigger, media URLs built from
 * file names and Config base URLs, image metadata read from a content Uri, time formatting,
 * sharing, sizing and activity launches. The link builders chain: the file-name overload splits
 * off the extension, the size overload inserts a size suffix, and createMediaLink prepends the
 * base URL.
 */
package app.cyrilix.de.base.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.activity.BarcodeScannerActivity
import app.cyrilix.de.base.activity.WizardActivity
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.FileType
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.SPLFileInfo

import java.io.File
import java.io.Serializable
import java.util.Formatter
import java.util.Locale

import org.json.JSONObject

class Tools {
    companion object {
        /**
         * Nothing happens for a null view. After each scroll, if the last attached child's bottom
         * is at or above height + scrollY the callback fires, and again on each later scroll while
         * that holds; e.g. height 1000, scrollY 0, last bottom 980 gives diff -20 and a call.
         */
        fun setScrollEndListener(recyclerView: RecyclerView?, callback: OnScrollEndsListener) {

            if (recyclerView != null) {
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (recyclerView.childCount > 0) {
                            val lastVisibleItemView =
                                recyclerView.getChildAt(recyclerView.childCount - 1)
                            val diff = lastVisibleItemView.bottom -
                                    (recyclerView.height + recyclerView.scrollY)
                            if (diff <= 0)  callback.scrollEnd()
                        }
                    }
                })
            }
        }

        /**
         * Returns a JSON string holding the person's default latitude and longitude taken from
         * Auth.
         */
        fun getPicMeta(imageFile: File): String {
            val metaData = JSONObject()
            metaData.put("latitude", Auth.personDefaultLatitude)
            metaData.put("longitude",  Auth.personDefaultLongitude)
            return metaData.toString()
        }

        // ****************************************************************
        // build the size-specific media link for a file name
        // ****************************************************************
        fun createMultiSizeImageLink(
            fullFileName: String?,
            imageSize: ImageSize,
            isContent: Boolean = false
        ): String {
            // Only a name with exactly one dot is used: "photo.jpg" with SMALL gives the base URL
            // plus "photo_n3.jpg", while null, "photo" or "a.b.jpg" return an empty string.
            val parts = fullFileName?.split('.') ?: listOf()
            if (parts.size == 2) {
                return Tools.createMultiSizeImageLink(parts[0], parts[1], imageSize, isContent);
            }
            return ""
        }

        fun createMultiSizeImageLink(
            fileName: String,
            extension: String,
            imageSize: ImageSize,
            isContent: Boolean = false
        ): String {
            // SMALL adds _n3, MEDIUM _n2 and every other size _n1 before the extension.
            return when (imageSize) {
                ImageSize.SMALL -> {
                    createMediaLink("${fileName}_n3.${extension}", isContent)

                }
                ImageSize.MEDIUM -> {
                    createMediaLink("${fileName}_n2.${extension}", isContent)

                }
                else -> createMediaLink("${fileName}_n1.${extension}", isContent)
            }
        }

        /**
         * isContent picks Config.DownloadContentUrl over Config.DownloadUrl; a null name is
         * templated as the text "null".
         */
        fun createMediaLink(fileName: String?, isContent: Boolean = false): String {
            if (!isContent)
                return "${Config.DownloadUrl}${fileName}"
            else
                return "${Config.DownloadContentUrl}${fileName}"
        }


        // ****************************************************************
        // Get picture info for the given ***LOCAL*** Image Uri
        // ****************************************************************
        fun getImageFileInfo(context: Context, uri: Uri): SPLFileInfo? {
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            // A null cursor from the resolver makes the whole lookup return null.
            val cursor: Cursor =
                context.contentResolver.query(uri, projection, null, null, null)
                    ?: return null
            try {
                val columnIndex: Int =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)

                // Width, height and orientation are read only if the returned cursor contains
                // those columns; otherwise the index stays -1 and the value 0.
                var widthIndex = -1
                var heightIndex = -1
                var orientationIndex = -1

                if (cursor.columnNames.contains(MediaStore.Images.ImageColumns.WIDTH))
                    widthIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH)

                if (cursor.columnNames.contains(MediaStore.Images.ImageColumns.HEIGHT))
                    heightIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT)

                if (cursor.columnNames.contains(MediaStore.Images.ImageColumns.ORIENTATION))
                    orientationIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)

                // An empty cursor or a null path returns null; the finally block still closes the
                // cursor on these early returns.
                if (!cursor.moveToFirst()) return null
                val filePath: String = cursor.getString(columnIndex) ?: return null

                var width = 0
                var height = 0
                var orientation = 0

                if (widthIndex >= 0)
                    width = cursor.getInt(widthIndex)

                if (heightIndex >= 0)
                    height = cursor.getInt(heightIndex)

                if (orientationIndex >= 0)
                    orientation = cursor.getInt(orientationIndex)

                // if values are equal 0 than read picture info with BitmapFactory
                if (width == 0 && height == 0) {
                    val bmOptions = BitmapFactory.Options()
                    // Bounds-only decoding reads the image header to fill outWidth and outHeight
                    // without allocating pixels.
                    bmOptions.inJustDecodeBounds = true
                    context.contentResolver.openInputStream(uri)?.use { stream ->
                        BitmapFactory.decodeStream(stream, null, bmOptions)
                    }
                    height = bmOptions.outHeight
                    width = bmOptions.outWidth
                }

                // create and return picture info object
                val splFile = SPLFileInfo(File(filePath), FileType.IMAGE, null,
                    width, height, orientation)

                return splFile
            } finally {
                cursor.close()
            }
        }

        /**
         * Integer division splits the time: 3725000 ms gives 1:02:05, while 65000 ms has no hours
         * and gives 01:05.
         */
        fun formatTime(timeMs: Int): String {
            val formatBuilder = StringBuilder()
            val formatter =  Formatter(formatBuilder, Locale.getDefault())
            val totalSeconds = timeMs / 1000
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            // Formatter appends into formatBuilder, so clearing it keeps the returned text to this
            // one result.
            formatBuilder.setLength(0)

            return if (hours > 0)
                    formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            else
                    formatter.format("%02d:%02d", minutes, seconds).toString()
        }

        /**
         * Opens a chooser for a plain-text ACTION_SEND, titled with the SP0013InviteIntentTitle
         * string.
         */
        fun shareMessage(context: Context, message: String) {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, message)
            context.startActivity(
                Intent.createChooser(
                    sendIntent,
                    context.getString(R.string.SP0013InviteIntentTitle)
                )
            )
        }

        /**
         * Scales height to the display width, keeping the aspect ratio with integer truncation:
         * 600 by 800 on a 1080-pixel display gives 810. A zero width makes the division throw
         * ArithmeticException.
         */
        fun calculateFixedHeight(context: Context, height: Int, width: Int): Int {
            val displayWidth: Int =
                context.getResources().getDisplayMetrics().widthPixels
            return (height * displayWidth) / width
        }

        /**
         * Pages and wizard type travel as Serializable extras under "pages" and "wizardType"; the
         * cast throws ClassCastException if the list's runtime class is not Serializable.
         */
        fun launchWizard(
            context: Context,
            pages: List<WizardFragment>,
            wizardType: SportWizardType
        ) {
            val intent = Intent(context, WizardActivity::class.java)
            intent.putExtra("pages", pages as Serializable)
            intent.putExtra("wizardType", wizardType as Serializable)
            context.startActivity(intent)
        }

        /**
         * The scanner's result comes back through the callback the launcher was registered with.
         */
        fun scanBarcode(context: Context, launcher: ActivityResultLauncher<Intent>) {

            launcher.launch(Intent(context, BarcodeScannerActivity::class.java))
        }

        /**
         * 0 becomes 1; any other value, e.g. 1 or 5, becomes 0.
         */
        fun switchStatus(status: Int): Int {
            return if (status == 0) 1 else 0
        }

    }
}
