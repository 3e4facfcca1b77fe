/*
 * Lets the user build a post from a caption, at most one gallery image or video or an image handed
 * in as a private file, a visibility choice, a comments switch, an optional place and an optional
 * schedule time, and sends it through the SP0015VP presenter. Posts with media go in two stages:
 * the media is uploaded first, then the presenter reports back through SP0015VPDelegateImpl, whose
 * upload callbacks call publishPost with the returned file name and data. Text-only posts call
 * publishPost directly. The externalFileExists flag, set once at start, blocks gallery picking,
 * switches submitPost to the handed-in file and controls its deletion on discard or success.
 */
package app.cyrilix.de.cyrilix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.text.InputFilter
import android.text.format.DateFormat
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.activity.BA0016AC
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.FileType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.PostPermissionType
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.utils.InsGalleryGlideEngine
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.utils.helpers.PermissionHelper
import app.cyrilix.de.base.utils.helpers.PermissionRequestCallback
import app.cyrilix.de.base.view.extension.getCover
import app.cyrilix.de.base.view.extension.getMediaPath
import app.cyrilix.de.base.view.extension.getWidthHeight
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.removeMultipleEnters
import app.cyrilix.de.base.widgets.SPLDateTimePicker
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.instagram.InsGallery
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.form

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlin.math.max

import org.json.JSONObject

class SP0015AC : ActivityBase()
{
    /**
     * Log tag for the storage failure messages and the onActivityResult trace.
     */
    private val TAG = "!!!"
    private var presenter: SP0015VP? = null
    private var address: Address? = null
    private var location: Location? = null
    private var selectedMedia: LocalMedia? = null
    private lateinit var formBuilder: FormBuildHelper
    private var serviceType: EnumServiceType = EnumServiceType.NONE
    /**
     * Typed as Any because it is read from the extras without a type. It stays 0 unless the caller
     * supplies it, and it is passed to addPost together with serviceType.
     */
    private var serviceId: Any = 0
    /**
     * Stays 0 until the location screen returns a place id, and is also 0 when that result carries
     * none.
     */
    private var placeId: Int = 0
    private var externalFileExists: Boolean = false

    /**
     * These fields hold the last picked schedule. They start at 0 and are passed back into each
     * new picker as its initial values.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0

    /**
     * The saved state is not passed on, so the system restores no date-time picker of an earlier
     * instance: SPLDateTimePicker takes its activity and listener through its constructor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.sp0015_ac)
        // The delegate is the only route by which upload and post results come back to this
        // activity.
        presenter = SP0015VP(this, SP0015VPDelegateImpl())
        // Runs after setContentView because every step looks up views in that layout.
        initComponents()
    }

    private fun initComponents() {
        // Built first so that publishPost can read the dropdown as form element 0.
        initPostPermissionTypeForm()

        // xử lí ảnh tải xuống từ lớp ngoài
        externalFileExists = SM.FILE.fileExists("send_post_target_image")
        if (externalFileExists) {
            // Decoded here only for the preview. submitPost decodes the same private file again.
            val outputImage = App.context!!.openFileInput("send_post_target_image").use { BitmapFactory.decodeStream(it) }
            findViewById<ShapeableImageView>(R.id.select_image_iv).setImageBitmap(outputImage)
        }

        // xử lí post từ lớp ngoài
        if (intent.extras != null && intent.extras!!.containsKey("send_post_target_caption")) {
            findViewById<SPLEditText>(R.id.post_text_et).setText(intent.extras!!.getString("send_post_target_caption"))
        }

        // xử lí owner khi đầu vào từ lớp ngoài
        if (intent.extras != null && intent.extras!!.containsKey("send_post_target_service_type")) {
            // The extra is stored as a short and mapped by fromShort. Without it the type stays
            // NONE.
            serviceType = EnumServiceType.fromShort(intent.extras!!.getShort("send_post_target_service_type"))
        }
        if (intent.extras != null && intent.extras!!.containsKey("send_post_target_service_id")) {
            serviceId = intent.extras!!["send_post_target_service_id"]!!
        }

    }

    private fun showDateTimePickerDialog() {

        // tạo Listener cho Date picker mới
        val listener = object: SPLDateTimePicker.OnDateTimeSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // Save date
                this@SP0015AC.year = year
                this@SP0015AC.month = month
                // A day of 0 or less is saved as 1, so the stored date never has day 0.
                this@SP0015AC.day = if(dayOfMonth > 0) dayOfMonth else 1

                val calendar = Calendar.getInstance()

                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, this@SP0015AC.day)
            }
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                // Save time
                this@SP0015AC.hour = hourOfDay
                this@SP0015AC.minute = minute


                val calendar = Calendar.getInstance()
                // The date part comes from the fields saved by onDateSet or an earlier pick, not
                // from this callback's arguments.
                calendar.set(Calendar.YEAR, this@SP0015AC.year)
                calendar.set(Calendar.MONTH, this@SP0015AC.month)
                calendar.set(Calendar.DAY_OF_MONTH, this@SP0015AC.day)

                calendar.set(Calendar.HOUR_OF_DAY, this@SP0015AC.hour)
                calendar.set(Calendar.MINUTE, this@SP0015AC.minute)

                // With hour 9 and minute 5 the time part reads "09:05". This displayed text is
                // what publishPost later sends as the schedule.
                val formattedDate = DateFormat.format("yyyy-MM-dd HH:mm",calendar.time)
                findViewById<SPLTextView>(R.id.schedule_on_value).text = formattedDate
            }
        }


        // tạo dialog
        val alert = SPLDateTimePicker(this,
                listener, this.year,
                this.month, this.day,
                this.hour, this.minute)

        alert.show(supportFragmentManager, "dateTimePicker")

        // min date
        val calendar = Calendar.getInstance()
        calendar.time = Date()

        // The earliest selectable moment is one hour after now.
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        alert.setMinDate(calendar.timeInMillis)

        // max date
        calendar.time = DateHelper.inapp.endOfMonth(calendar.time)
        // The latest is the end of the month containing that earliest moment. At 23:30 on a
        // month's last day, the added hour crosses into the next month, so the limit becomes the
        // end of that next month.
        alert.setMaxDate(calendar.timeInMillis)
    }

    private fun initPostPermissionTypeForm() {
        // Ensures the form is built only once for this activity.
        if (!::formBuilder.isInitialized) {
            formBuilder = findViewById<RecyclerView>(R.id.permission_form_rv).form {
                dropDown {
                    title = getString(R.string.PostPermissionTypeTitle)
                    options = PostPermissionType.getArray()
                    // PUBLIC is preselected, so the validity check passes unless the value is
                    // cleared.
                    value = PostPermissionType.PUBLIC
                    displayValueFor = { PostPermissionType.getDescription(it) }
                    validityCheck = { value != null }
                    displayDivider = false
                }
            }
        }
    }

    private fun clearCache() {
        PermissionHelper.requestStoragePermission(this, object : PermissionRequestCallback {
            override fun onGrant() {
                // The picture library's cache directory is emptied only after storage permission
                // is granted.
                PictureFileUtils.deleteAllCacheDirFile(this@SP0015AC)
            }

            override fun onDenied() {
                showMessage(getString(R.string.ReadStoragePermissionDenied))
            }
        })
    }

    /**
     * The defaults describe a post without media: empty names and empty JSON objects. The image
     * callback fills only the first two arguments.
     */
    private fun publishPost(fileName: String = "", fileData: JSONObject = JSONObject(), thumbnailFileName: String = "", thumbnailFileData: JSONObject = JSONObject()) {
        showLoading(getString(R.string.PleaseWait))

        // Without a picked location the post is sent with coordinates 0.0, 0.0.
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        val caption = findViewById<SPLEditText>(R.id.post_text_et).text.toString().removeMultipleEnters();
        // The cast relies on element 0 being the PostPermissionType dropdown built in
        // initPostPermissionTypeForm.
        val permissionType = (formBuilder.getElementAtIndex(0).value as PostPermissionType)
        val allowComments = findViewById<SwitchCompat>(R.id.comments_status_switch).isChecked

        presenter?.addPost(caption, thumbnailFileName, thumbnailFileData, permissionType.value, fileName, allowComments, fileData, latitude, longitude, placeId, serviceType, serviceId,findViewById<SPLTextView>(R.id.schedule_on_value).text.toString())
    }

    private fun updateSelectedMedia() {
        selectedMedia?.let {
            val cover = it.getCover()
            val imageView: ShapeableImageView = findViewById(R.id.select_image_iv)
            imageView.loadImage(this, RequestOptions(), cover)
        }

        // Posts with media use caption_text_limit, and text-only posts use post_text_limit.
        val textLimit = if (selectedMedia != null) resources.getInteger(R.integer.caption_text_limit) else resources.getInteger(R.integer.post_text_limit)
        findViewById<SPLEditText>(R.id.post_text_et).filters = arrayOf(InputFilter.LengthFilter(textLimit))
        // Setting a LengthFilter does not re-filter text already in the field. Text beyond the new
        // limit is therefore cut here, for example when switching to the shorter caption limit.
        if (findViewById<SPLEditText>(R.id.post_text_et).text.toString().length > textLimit) {
            findViewById<SPLEditText>(R.id.post_text_et).setText(findViewById<SPLEditText>(R.id.post_text_et).text.toString().substring(0, textLimit))
        }
    }

    override fun onBackPressed() {
        onBackBtnClick(null)
    }

    fun onSelectMediaClick(view: View) {
        // A handed-in image cannot be replaced by a gallery pick.
        if (externalFileExists) return

        InsGallery.openGallery(this, InsGalleryGlideEngine.createGlideEngine(), object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                when {
                    result != null && result.size > 0 -> {
                        // Only the first picked item is used. An empty or null result leaves the
                        // earlier selection unchanged.
                        selectedMedia = result[0]
                        updateSelectedMedia()
                    }
                    else -> {
                    }
                }
            }

            override fun onCancel() {
            }
        })
    }

    fun submitPost(view: View) {
        // The text-only path needs a non-empty caption. The raw text is checked, so a caption of
        // only spaces or newlines passes.
        if (selectedMedia == null && externalFileExists.not()) {
            if (findViewById<SPLEditText>(R.id.post_text_et).text.toString().isNotEmpty())
                publishPost()
            else
                showMessage(getString(R.string.SP0015NoCaptionError))
        } else {
            showLoading(getString(R.string.PleaseWait))

            // Videos take the compression path. The loading view stays up until a presenter
            // callback ends it.
            if (externalFileExists.not() && PictureMimeType.isHasVideo(selectedMedia!!.mimeType)) {
                compressAndUploadVideo()
                return
            }
            if (externalFileExists){
                // The handed-in file is decoded again so a copy can be written to external storage
                // and its size read for the upload.
                val outputImage = App.context!!.openFileInput("send_post_target_image").use { BitmapFactory.decodeStream(it) }
                val media = SM.FILE.saveBitmapToExternalStorage(outputImage)
                if (media == null){
                    App.log.d(TAG, "Error creating media file, check storage permissions: ")
                    hideLoading()
                    showMessage(getString(R.string.ReadStoragePermissionDenied))
                    return
                }
                // The private copy is kept until the post is accepted, so a failed upload can be
                // submitted again.
                // The handed-in bitmap is uploaded with rotation 0.
                uploadImage(media.absolutePath, outputImage.width.toDouble(), outputImage.height.toDouble(),0)
            }
            else{
                uploadImage(selectedMedia!!.getMediaPath(), selectedMedia!!.getWidthHeight().first.toDouble(), selectedMedia!!.getWidthHeight().second.toDouble(), selectedMedia!!.orientation)
            }
        }
    }

    private fun uploadImage(mediaPath:String,mediaWidth:Double, mediaHeight:Double, orientation:Int){
        // The longer side is scaled to 1080, keeping the aspect ratio. For 4000x3000 the scale is
        // 1080/4000 = 0.27, giving 1080x810. Images within 1080 on both sides are uploaded
        // unchanged.
        if (mediaWidth > 1080 || mediaHeight > 1080) {
            val scale = 1080 / (max(mediaWidth, mediaHeight))

            // Decode bitmap
            val scaledMedia = BitmapFactory.decodeFile(mediaPath)
            val scaledMediaWidth = (mediaWidth * scale).toInt()
            val scaledMediaHeight = (mediaHeight * scale).toInt()

            // scale bitmap
            val outputImage = Bitmap.createScaledBitmap(scaledMedia,scaledMediaWidth, scaledMediaHeight, false)

            // save to external storage
            val media = SM.FILE.saveBitmapToExternalStorage(outputImage)

            if (media == null){
                App.log.d(TAG, "Error creating media file, check storage permissions: ")
                hideLoading()
                showMessage(getString(R.string.ReadStoragePermissionDenied))
                return
            }
            // upload
            val imageFile = SPLFileInfo(File(media.path), FileType.IMAGE, width = scaledMediaWidth, height = scaledMediaHeight, orientation = orientation)
            val metaTags = Tools.getPicMeta(imageFile.file)
            presenter?.uploadImage(imageFile,metaTags)

        } else {
            // Small images are uploaded straight from their source path, with no copy made.
            val imageFile = SPLFileInfo(File(mediaPath), FileType.IMAGE, width = mediaWidth.toInt(), height = mediaHeight.toInt(), orientation = orientation)
            val metaTags = Tools.getPicMeta(imageFile.file)
            presenter?.uploadImage(imageFile, metaTags)
        }
    }
    private fun compressAndUploadVideo() {
        val mediaPath = selectedMedia!!.getMediaPath()
        val cover = selectedMedia!!.getCover()
        // The cover image becomes the video thumbnail, labelled with the video's own width, height
        // and orientation.
        val thumbnail = SPLFileInfo(file = File(cover), itemType = FileType.IMAGE, width = selectedMedia!!.width, height = selectedMedia!!.height, orientation = selectedMedia!!.orientation)
        // For "/a/b/clip.mp4" this gives "/a/b/clip", so the outputs become
        // "/a/b/clip_compress.mp4" and "/a/b/clip_stream.mp4". replaceBeforeLast keeps the
        // extension after the last dot.
        val tempVideoName = mediaPath.subSequence(0, mediaPath.lastIndexOf("."))
        val compressFile = mediaPath.replaceBeforeLast(".", "${tempVideoName}_compress")
        val streamableFile = mediaPath.replaceBeforeLast(".", "${tempVideoName}_stream")
        VideoCompressor.start(
                context = applicationContext,
                srcPath = mediaPath,
                destPath = compressFile,
                streamableDestPath = streamableFile,
                listener = object : CompressionListener {
                    override fun onStart() {
                        App.log.apiUserAction("onCompressStart", "1")
                        App.log.d("compress:", "onStart")
                    }

                    override fun onSuccess() {
                        App.log.d("compress:", "success")
                        App.log.apiUserAction("onCompressSuccess", "1")
                        // On success the streamable output is uploaded, not the compressFile
                        // output.
                        val video = SPLFileInfo(file = File(streamableFile), itemType = FileType.VIDEO, width = selectedMedia!!.width, height = selectedMedia!!.height, orientation = selectedMedia!!.orientation)
                        setLoadingMessage("Uploading video")
                        presenter?.uploadVideo(thumbnail, video)
                    }

                    override fun onFailure(failureMessage: String) {
                        App.log.d("compress:", "Failure = $failureMessage%")
                        App.log.apiUserAction("onCompressFailure", failureMessage)
                        // If compression fails, the original uncompressed file is uploaded
                        // instead, so the post still goes out.
                        val video = SPLFileInfo(file = File(mediaPath), itemType = FileType.VIDEO, width = selectedMedia!!.width, height = selectedMedia!!.height, orientation = selectedMedia!!.orientation)
                        setLoadingMessage("Uploading video")
                        presenter?.uploadVideo(thumbnail, video)
                    }

                    override fun onProgress(percent: Float) {
                        // Posted to the UI thread because it updates the loading text. toLong
                        // truncates the value, so 42.9 is shown as 42%.
                        runOnUiThread {
                            val progress = percent.toLong()
                            App.log.d("compress:", "$progress%")
                            setLoadingMessage("Compressing video: $progress%")
                        }
                    }

                    override fun onCancelled() {
                        // Cancellation is only logged. The loading view is not hidden here.
                        App.log.d("compress:", "Cancelled")
                    }
                },
                configureWith = Configuration(VideoQuality.MEDIUM, 24,true,3677198)
        )
    }

    // Address
    fun onLocationBtnClick(view: View) {
        // Request code 1004 is the one onActivityResult matches to read the picked place.
        startActivityForResult(Intent(this, BA0016AC::class.java), 1004)
    }

    // Schedule date and time
    fun onScheduleOnBtnClick(view: View) {
        showDateTimePickerDialog()
    }

    fun onBackBtnClick(view: View?) {

        // The back button and the system back press both lead here. Leaving always needs
        // confirmation.
        AlertDialog.Builder(this).setMessage(R.string.SP0015DiscardDialogMessage).
        setPositiveButton(R.string.Discard) { _, _ ->
            deleteExternalFile()
            finish()
        }.
        setNegativeButton(R.string.Cancel) { dialog, _ ->
            dialog.dismiss()
        }.
        setCancelable(true).
        create().apply {
            show()
            // The color is set after show because the dialog's buttons exist only once it is
            // shown.
            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ActivityCompat.getColor(this@SP0015AC, R.color.slc_pc10))
        }
    }

    private fun deleteExternalFile(){
        // Does nothing unless a handed-in file was found when the screen started.
        if (!externalFileExists) return

        // Resolves the same private file name that openFileInput reads, so it deletes that exact
        // file.
        val file = App.context!!.getFileStreamPath("send_post_target_image")
        if(file.exists()){
            file.delete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        App.log.i(TAG, "onActivityResult:resultCode= $resultCode    requestCode=$requestCode");
        // Cancelled results and other request codes are ignored, and any earlier location is kept.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            address = data?.getParcelableExtra("EXTRA_ADDRESS_KEY")
            location = data?.getParcelableExtra("EXTRA_LOCATION_KEY")
            placeId = data?.getIntExtra("EXTRA_PLACE_ID_KEY", 0)!!

            val latitude = location?.latitude ?: 0.0
            val longitude = location?.longitude ?: 0.0

            // Coordinates are rounded to three decimals, so 52.52437 becomes "52.524".
            // String.format uses the default locale for the decimal separator.
            val fLatitude = String.format("%.3f", latitude)
            val fLongitude = String.format("%.3f", longitude)
            val coordinates = "$fLatitude, $fLongitude"

            findViewById<SPLTextView>(R.id.sp0015_tv_location).text = resources.getString(R.string.SP0015SelectLocationBtnTxt) + " ($coordinates)"
        }
    }

    /**
     * Receives the presenter's results and turns them into the next step or into UI updates on
     * this activity.
     */
    inner class SP0015VPDelegateImpl:SP0015VPDelegate {

        override fun uploadVideoSuccess(fileName: String,videoFileData: JSONObject, thumbnailFileName: String, thumbnailFileData: JSONObject) {
            // A finished video upload moves on to the second stage, which creates the post with
            // both file references.
            publishPost(fileName, videoFileData, thumbnailFileName, thumbnailFileData)
        }

        override fun uploadImageSuccess(fileName: String,fileData: JSONObject) {
            // Image posts pass no thumbnail, so publishPost's empty defaults are sent for it.
            publishPost(fileName, fileData)
        }

        override fun addPostSuccess() {
            showMessage("post done")
            App.log.apiUserAction("addPostSuccess", "1")
            // The handed-in file is deleted only after the post is accepted. RESULT_OK then tells
            // the caller that a post was made.
            deleteExternalFile()

            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Forwards to the activity's own message display with all three arguments.
            this@SP0015AC.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            this@SP0015AC.hideLoading()
        }

    }


}
