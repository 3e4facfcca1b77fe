/*
 * Static helpers for a device identifier kept in preferences, a connectivity check and building or
 * decoding bitmaps, plus a nested FILE object that saves bitmaps to private or shared storage. For
 * sharing, generateImageUriFromBitmap calls saveBitmapToExternalStorage, which takes a
 * time-stamped path from generateTemporaryOutputMediaFile under the root from
 * getInternalStorageDirectoryPath, then turns the written file into a content Uri. fileExists and
 * saveBitmapToFile both use the app-private files directory, so a name saved by one is found by
 * the other.
 */
package app.cyrilix.de.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import app.cyrilix.de.App

import com.google.android.gms.common.util.Base64Utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SM {


    companion object {


        /**
         * Read from App.prefHelper under the key "IMEI" with an empty default on every access;
         * nothing is cached.
         */
        val IMEI: String
            get() = App.prefHelper.getString("IMEI", "").toString()

        /**
         * With no active network activeNetworkInfo is null and the result is false; otherwise it
         * reports whether that network is connected.
         */
        fun isNetworkConnected(activity: AppCompatActivity): Boolean {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected

        }

        /**
         * Draws the whole string in black at size 20 on a white 128x128 bitmap; with default left
         * alignment the text's left edge and baseline sit at the centre point (64, 64).
         */
        fun generateImageWithChar( firstChar: String): Bitmap {
            val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            canvas.drawPaint(paint)
            paint.color = Color.BLACK
            paint.textSize = 20f
            canvas.drawText(firstChar, 64f, 64f, paint)
            return bitmap
        }


        fun imageFromBase64(base64: String): Bitmap {
            val decodedString = Base64Utils.decode(base64)
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        }

    }

    class FILE {

        companion object {


            /**
             * Names have one-second resolution, so two temporary paths made in the same second are
             * equal.
             */
            private val tempFilenameDateFormatter = SimpleDateFormat("yyyyMMdd-HH_mm_ss",
                Locale.getDefault()
            )

            // Check If file exists or NOT
            fun fileExists(fileName: String): Boolean {
                // getFileStreamPath resolves the name in the same private directory that
                // openFileOutput in saveBitmapToFile writes to.
                val file = App.context!!.getFileStreamPath(fileName)
                return file.exists()
            }

            /**
             * The bitmap takes the view's current size, so the view must be laid out; a zero width
             * or height makes createBitmap throw.
             */
            fun viewToBitmap(view: ViewGroup): Bitmap {
                val returnedBitmap =
                    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                //Bind a canvas to it
                val canvas = Canvas(returnedBitmap)

                // draw the view on the canvas
                view.draw(canvas)

                return returnedBitmap
            }


            /**
             * A null bitmap or any exception gives false, the latter after printing the stack
             * trace; otherwise MODE_PRIVATE replaces any existing file of that name.
             */
            fun saveBitmapToFile(bitmap: Bitmap?, fileName: String): Boolean {
                if (bitmap == null) return false

                val fileOutputStream: FileOutputStream
                try {

                    // Encoding to memory first means the file is opened only after the PNG is
                    // complete; quality 100 has no effect on lossless PNG.
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    fileOutputStream = App.context!!.openFileOutput(fileName, Context.MODE_PRIVATE)

                    fileOutputStream.write(byteArrayOutputStream.toByteArray())

                    fileOutputStream.close()

                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }

            }

            /**
             * Null when writing failed; otherwise FileProvider maps the file to a content Uri, and
             * the authority must match a provider declared in the manifest whose paths cover the
             * file.
             */
            fun generateImageUriFromBitmap(bitmap: Bitmap): Uri? {
                saveBitmapToExternalStorage(bitmap)?.let{
                    return FileProvider.getUriForFile(App.context!!,
                        "app.cyrilix.de.provider", it)
                }
                return null
            }

            fun saveBitmapToExternalStorage(bitmap: Bitmap?): File? {
                val tempFile = generateTemporaryOutputMediaFile()
                if (tempFile == null) {
                    // No path could be built, so this logs and falls through to return null.
                    Log.instance().d("saveBitmapToExternalStorage", "Error creating media file, check storage permissions: ")
                } else {
                    try {
                        val fos = FileOutputStream(tempFile)
                        // A null bitmap writes nothing, yet the empty file FileOutputStream
                        // created is still returned.
                        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)

                        fos.close()
                        return tempFile
                    } catch (e: FileNotFoundException) {
                        Log.instance().d("saveBitmapToExternalStorage","File not found: " + e.message)
                    } catch (e: IOException) {
                        Log.instance().d("saveBitmapToExternalStorage","Error accessing file: " + e.message)
                    }

                }
                return null
            }

            fun generateTemporaryOutputMediaFile(): File? {

                val privatePath =
                    getInternalStorageDirectoryPath() + "/Android/data/" + App.context!!.packageName + "/Files"

                val privateFilesDir = File(privatePath)
                if (! privateFilesDir.exists()) {
                    // mkdirs also creates missing parents; if it fails the caller gets null.
                    if (! privateFilesDir.mkdirs()) {
                        return null
                    }
                }
                // Create a time-stamped media file name
                val timeStamp = tempFilenameDateFormatter.format(Date())
                // Only a path is built here; the file appears when a stream is later opened on it.
                val mediaFile = File(privateFilesDir.path + File.separator + "SPL_" + timeStamp + ".jpg")

                return mediaFile
            }

            fun getInternalStorageDirectoryPath(): String? {
                // Root path of the primary shared storage volume
                var storageDir: String? = null

                // From API level R the root is the primary volume's directory, which may be null
                // and then leaves the result null; older levels use the external storage
                // directory.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val mStorageManager =
                        App.context!!.getSystemService(AppCompatActivity.STORAGE_SERVICE) as StorageManager
                    val storageVolume = mStorageManager.primaryStorageVolume
                    val t = storageVolume.directory
                    if (t != null)
                        storageDir = t.absolutePath
                } else {
                    storageDir = Environment.getExternalStorageDirectory().absolutePath
                }
                return storageDir
            }

        }
    }
}
