/*
 * Lets the signed-in account edit its profile: avatar, link name, names, birth or founding date, a
 * two-way type option, home page, about text, email and mobile. The form is filled from the
 * PersonInfo passed in the intent. A text watcher on the link-name field filters its characters
 * and, after a 500 ms delay, asks the presenter whether the name is taken; the answer comes back
 * through the inner delegate and sets userNameStatus. On update, every field is validated; a newly
 * picked image is first scaled to at most 1080 px, saved and uploaded, and the upload callback
 * then submits the form with the returned file name.
 */
package app.cyrilix.de.base.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.storage.StorageManager
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.FileType
import app.cyrilix.de.base.enums.LinkNameCheckStatus
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.PersonInfo
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.presenters.BA0017VP
import app.cyrilix.de.base.presenters.BA0017VPDelegate
import app.cyrilix.de.base.utils.InsGalleryGlideEngine
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.getCover
import app.cyrilix.de.base.view.extension.getMediaPath
import app.cyrilix.de.base.view.extension.getWidthHeight
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.isValidEmail
import app.cyrilix.de.base.view.extension.isValidLinkname
import app.cyrilix.de.base.view.extension.isValidPersonname
import app.cyrilix.de.base.view.extension.isValidWebUrl
import app.cyrilix.de.base.view.extension.linknameValidChars
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLDatePicker
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.instagram.InsGallery
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.rengwuxian.materialedittext.MaterialEditText

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.max

import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as both the screen and the EasyPermissions callback target. Form values live in the views
 * and in the fields below, and every server request here goes through the presenter.
 */
class BA0017AC : ActivityBase(), EasyPermissions.PermissionCallbacks {

    private val TAG = "!!!"

    /**
     * Created in onCreate and set to null in onDestroy. Most calls use ?. so a delayed check or
     * late callback after destroy does nothing, but submitData uses !! and needs it set.
     */
    private var presenter: BA0017VP? = null
    /**
     * Read only while filling the form; the values sent on update come from the views, not from
     * this object.
     */
    private lateinit var personInfo: PersonInfo

    private val RC_STORAGE_PERM = 123
    /**
     * Filled from resources in onCreate; it is the rationale text shown with the storage
     * permission request.
     */
    var ACCESS_TO_STORAGE = ""

    /**
     * True when the "true" option is highlighted; submitData sends it as 1, otherwise 0. The
     * options read Female/Male for a person and Private/Public for a company.
     */
    var userSelectedType = false
    private var datePickerSection = 0

    /**
     * Date parts shown in the three picker fields; month is 0-based, as Calendar and the date
     * picker use it.
     */
    private var year = 0
    private var month = 0
    private var day = 0

    /**
     * Becomes AVAILABLE at start if a link name exists, LOADING while a check is pending, and then
     * takes the server's answer. validateInputs accepts a changed name only while this is
     * AVAILABLE.
     */
    private var userNameStatus: LinkNameCheckStatus = LinkNameCheckStatus.EMPTY

    /**
     * Set by the gallery callback; when it is non-null, pressing update uploads it before the form
     * is submitted.
     */
    private var selectedMedia: LocalMedia? = null

    /**
     * Each getter reads its view again on every access. The username is trimmed and lowercased, so
     * every comparison below uses that normalized text rather than the raw field.
     */
    private val username get() = findViewById<MaterialEditText>(R.id.edt_username_ac0017base).text.toString().trim().lowercase()
    private val firstName get() = findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).text.toString().trim()
    private val lastName get() = findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).text.toString().trim()
    private val homePage get() = findViewById<MaterialEditText>(R.id.edt_homepage_ac0017base).text.toString().trim()
    private val aboutUser get() = findViewById<MaterialEditText>(R.id.edt_about_me_ac0017base).text.toString().trim()
    private val userEmailAddress get() = findViewById<MaterialEditText>(R.id.edt_email_ac0017base).text.toString().trim()
    private val userPhoneNumber get() = findViewById<MaterialEditText>(R.id.edt_mobile_ac0017base).text.toString().trim()

    /**
     * Year and day are read back from the displayed text, which initForm and the picker callback
     * both write from the year and day fields.
     */
    private val get_year get() = findViewById<SPLTextView>(R.id.tv_year_ac0017base).text.toString()
    // The field shows the month's short name; the server takes its number, 1-based as at registration.
    private val get_month get() = (month + 1).toString()
    private val get_day get() = findViewById<SPLTextView>(R.id.tv_day_ac0017base).text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ba0017_ac)
        ACCESS_TO_STORAGE = getString(R.string.BA0017AccessToStorage)

        // The "personInfo" extra is required: the non-null cast throws if it is missing or of
        // another type.
        personInfo = intent.extras?.get("personInfo") as PersonInfo
        // The presenter reports results through BA0017VPDelegateImpl, which calls back into this
        // activity.
        presenter = BA0017VP(this, BA0017VPDelegateImpl())

        initComponents()
    }

    /**
     * Runs checkPermissions again, which now finds the permission and opens the gallery.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        checkPermissions()
    }

    /**
     * Only shows an error; the avatar stays unchanged.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) =
        showMessage(getString(R.string.permission_denied), messageType = MessageType.Error)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the reference makes the ?. calls in pending callbacks do nothing after the
        // screen is gone.
        presenter = null
    }

    private fun initComponents() {
        initForm()
        initAvatar()
        initListeners()
    }

    private fun initAvatar() {
        // An existing avatar is loaded only when the stored name is non-empty; otherwise the
        // layout's default image stays.
        if (personInfo.profileImage != null && personInfo.profileImage!!.isNotEmpty())
            findViewById<CircleImageView>(R.id.profile_image)
                .loadImage(this, Tools.createMediaLink(personInfo.profileImage))
    }

    private fun initForm() {
        // The birthday must look like "year-month-dayT…", so "1990-07-15T00:00:00" gives year
        // 1990, month 6 (0-based) and day 15. Fewer than three parts or a non-numeric part throws
        // here.
        val decoded = personInfo.birthday.split("-")
        year = decoded[0].toInt()
        month = decoded[1].toInt() - 1
        day = decoded[2].split("T")[0].toInt()

        // The same fields serve both account kinds: for a non-human account the names become full
        // and short name, the date becomes the founding date and the option becomes company type.
        if (Auth.isHuman) {

            findViewById<SPLTextView>(R.id.tv_option_false_ac0017base).text = getString(R.string.Female)
            findViewById<SPLTextView>(R.id.tv_option_true_ac0017base).text = getString(R.string.Male)

            findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).hint = getString(R.string.Firstname)
            findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).setFloatingLabelText(getString(R.string.Firstname))

            findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).hint = getString(R.string.Lastname)
            findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).setFloatingLabelText(getString(R.string.Lastname))

            findViewById<TextView>(R.id.tv_birthday_ac0017base).text = getString(R.string.Birthdate)
        } else {
            findViewById<SPLTextView>(R.id.tv_option_false_ac0017base).text = getString(R.string.CompanyTypePrivate)
            findViewById<SPLTextView>(R.id.tv_option_true_ac0017base).text = getString(R.string.CompanyTypePublic)

            findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).hint = getString(R.string.FullName)
            findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).setFloatingLabelText(getString(R.string.FullName))

            findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).hint = getString(R.string.ShortName)

            findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).setFloatingLabelText(getString(R.string.ShortName))

            findViewById<TextView>(R.id.tv_birthday_ac0017base).text = getString(R.string.DateOfEstablishment)

        }

        // The stored gender flag chooses which option starts selected, and so sets
        // userSelectedType.
        if (personInfo.gender) {
            selectTrueOption()
        } else {
            selectFalseOption()
        }

        findViewById<SPLTextView>(R.id.tv_year_ac0017base).text = year.toString()
        val cal = Calendar.getInstance()
        // The day is set to 1 and the month changed on the current date to format its short
        // name. Year and day come from separate fields.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.MONTH, month)
        findViewById<SPLTextView>(R.id.tv_month_ac0017base).text = DateFormat.format("MMM", cal.time)
        findViewById<SPLTextView>(R.id.tv_day_ac0017base).text = day.toString()
        // The name is lowercased to match the username getter. An existing name is marked
        // AVAILABLE so that an unchanged name passes validation without a server check.
        findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setText(personInfo.linkName.lowercase(Locale.getDefault()))
        if (personInfo.linkName.isNotEmpty()) {
            userNameStatus = LinkNameCheckStatus.AVAILABLE
        }
        findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).setText(personInfo.firstName)
        findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).setText(personInfo.lastName)
        findViewById<MaterialEditText>(R.id.edt_homepage_ac0017base).setText(personInfo.homePage)
        findViewById<MaterialEditText>(R.id.edt_about_me_ac0017base).setText(personInfo.aboutMe)
        findViewById<MaterialEditText>(R.id.edt_email_ac0017base).setText(personInfo.email)
        findViewById<MaterialEditText>(R.id.edt_mobile_ac0017base).setText(personInfo.mobile)
        // The about field is multi-line and sits inside a scrolling parent, so it needs its own
        // touch handling.
        findViewById<MaterialEditText>(R.id.edt_about_me_ac0017base).makeEditTextScrollable()
    }

    /**
     * While the field has focus, its parent is told not to intercept touches, so drags scroll the
     * text instead of the page. Returning false leaves normal EditText handling, such as the
     * cursor and selection, in place.
     */
    private fun EditText.makeEditTextScrollable() {
        setOnTouchListener { v, event ->
            if (hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                // A generic scroll event hands interception back to the parent and is consumed
                // here.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }
    }

    private fun initListeners() {
        findViewById<SPLButton>(R.id.action_back_btn).setOnClickListener {
            finish()
        }

        findViewById<CircleImageView>(R.id.profile_image).setOnClickListener {
            checkPermissions()
        }

        findViewById<FloatingActionButton>(R.id.photo_fab).setOnClickListener {
            checkPermissions()
        }

        // Assigned before it is attached because onTextChanged removes and re-adds this same
        // object by reference.
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                Log.instance().d("fff", charSequence.toString())
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                Log.instance().d("fff", charSequence.toString())
                // The watcher is removed before setText, because setText fires the watcher again
                // and would otherwise re-enter this method without end.
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).removeTextChangedListener(textWatcher)
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setText(linknameValidChars(username))
                // The replaced text would otherwise put the cursor at the start; the getter
                // re-reads the filtered text, so the cursor lands at its end.
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setSelection(username.length)
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).addTextChangedListener(textWatcher)
            }

            override fun afterTextChanged(editable: Editable?) {

                // Returns early for an empty name or one equal to Auth.linkname: no server check
                // is made and no message is shown.
                if (username == Auth.linkname || username.isEmpty())
                    return

                // Only a length inside the configured min–max range starts a check. Shorter or
                // longer input shows a red error with both limits filled in.
                if (username.length >= resources.getInteger(R.integer.username_character_min) &&
                    username.length <= resources.getInteger(R.integer.username_character_max)
                ) {
                    changeLinkNameStatus(LinkNameCheckStatus.LOADING)
                    checkLinkName(username)
                } else {
                    findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.RED)
                    findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error =
                        String.format(
                            getString(R.string.invalid_username_char_count),
                            resources.getInteger(R.integer.username_character_min),
                            resources.getInteger(R.integer.username_character_max))
                }
            }

        }
        findViewById<MaterialEditText>(R.id.edt_username_ac0017base).addTextChangedListener(textWatcher)

        findViewById<RelativeLayout>(R.id.btn_pick_year_ac0017base).setOnClickListener {
            showDatePickerDialog()
        }

        findViewById<RelativeLayout>(R.id.btn_pick_month_ac0017base).setOnClickListener {
            showDatePickerDialog()
        }

        findViewById<RelativeLayout>(R.id.btn_pick_day_ac0017base).setOnClickListener {
            showDatePickerDialog()
        }

        findViewById<RelativeLayout>(R.id.option_false_ac0017base).setOnClickListener {
            selectFalseOption()
        }

        findViewById<RelativeLayout>(R.id.option_true_ac0017base).setOnClickListener {
            selectTrueOption()
        }

        findViewById<SPLButton>(R.id.btn_update_profile_info_ac0017base).setOnClickListener {
            if (validateInputs()) {
                showLoading()
                updateProfileInfo()
            } else {
                showMessage(getString(R.string.correct_errors), messageType = MessageType.Error)
            }
        }
    }

    private fun selectTrueOption() {
        userSelectedType = true
        findViewById<SPLTextView>(R.id.tv_option_true_ac0017base)
            .setTextColor(ContextCompat.getColor(this@BA0017AC, R.color.colorTabBarSelected))
        findViewById<SPLTextView>(R.id.tv_option_false_ac0017base)
            .setTextColor(ContextCompat.getColor(this@BA0017AC, R.color.colorTabbar))
        findViewById<RelativeLayout>(R.id.option_true_ac0017base)
            .background =
            ContextCompat.getDrawable(this@BA0017AC, R.drawable.tab_selected_round_bg)
        findViewById<RelativeLayout>(R.id.option_false_ac0017base)
            .setBackgroundColor(ContextCompat.getColor(this@BA0017AC, R.color.slc_sc40))
    }

    private fun selectFalseOption() {
        userSelectedType = false
        findViewById<SPLTextView>(R.id.tv_option_true_ac0017base)
            .setTextColor(ContextCompat.getColor(this@BA0017AC, R.color.colorTabbar))
        findViewById<SPLTextView>(R.id.tv_option_false_ac0017base)
            .setTextColor(ContextCompat.getColor(this@BA0017AC, R.color.colorTabBarSelected))
        findViewById<RelativeLayout>(R.id.option_false_ac0017base)
            .background =
            ContextCompat.getDrawable(this@BA0017AC, R.drawable.tab_selected_round_bg)
        findViewById<RelativeLayout>(R.id.option_true_ac0017base)
            .setBackgroundColor(ContextCompat.getColor(this@BA0017AC, R.color.slc_sc40))
    }

    private fun checkLinkName(linkName: String) {
        // Each call posts its own check 500 ms later and carries the name as it was at call time.
        // The status is set to LOADING again when the check runs, and the presenter is skipped if
        // it has been cleared.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // The status is set to LOADING when the key is typed and again when the delayed
                // check runs.
                changeLinkNameStatus(LinkNameCheckStatus.LOADING)
                presenter?.isLinkNameExist(linkName)
            }, 500)

    }

    private lateinit var textWatcher: TextWatcher

    /**
     * Only AVAILABLE and NOT_AVAILABLE change the error text, in green and red. LOADING and EMPTY
     * update the status but leave the previous message on screen.
     */
    private fun changeLinkNameStatus(status: LinkNameCheckStatus) {
        userNameStatus = status
        when (userNameStatus) {
            LinkNameCheckStatus.AVAILABLE -> {
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.GREEN)
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error = getString(R.string.available_username)
            }
            LinkNameCheckStatus.NOT_AVAILABLE -> {
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.RED)
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error = getString(R.string.taken_username)
            }
            else -> {}
        }
    }

    /**
     * When an image was picked, submission waits for uploadImageSuccess, which calls submitData
     * with the server's file name; otherwise the form is sent at once with no avatar name.
     */
    private fun updateProfileInfo() {
        if (selectedMedia != null) {
            uploadImage()
        } else {
            submitData()
        }
    }

    /**
     * Images with either side above 1080 px are scaled so the longer side becomes 1080, keeping
     * the aspect ratio. For example, 4000×3000 gives a factor of 0.27 and an upload of 1080×810.
     * Smaller images are uploaded from their original path at their own size.
     */
    private fun uploadImage() {
        val _localMedia = selectedMedia!!
        val pic_w = _localMedia.getWidthHeight().first.toDouble()
        val pic_h = _localMedia.getWidthHeight().second.toDouble()
        if (pic_w > 1080 || pic_h > 1080) {
            val max = max(pic_w, pic_h)
            // 1080 is divided by a Double here, so the factor stays fractional and is not cut to
            // 0.
            val scaleFactor = 1080 / max
            val bitmap: Bitmap = BitmapFactory.decodeFile(_localMedia.getMediaPath())
            val newWidth = (pic_w * scaleFactor).toInt()
            val newHeight = (pic_h * scaleFactor).toInt()
            // The last argument is false, so no bilinear filtering is applied while scaling.
            val resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
            val mediaStorageDir = getOutputMediaFile()
            // When no output file can be made, the method logs and returns without uploading.
            if (mediaStorageDir == null) {
                Log.instance().d(TAG, "Error creating media file, check storage permissions: ")
                return
            }
            // On a write error nothing is uploaded and the loading indicator is hidden.
            try {
                // use closes the stream on every path. A false result from compress is turned into
                // an IOException so it shares the write-error handling below.
                FileOutputStream(mediaStorageDir).use { fileOutputStream ->
                    if (!resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
                        throw IOException("Bitmap could not be written")
                }
            } catch (e: FileNotFoundException) {
                Log.instance().d(TAG, "File not found: " + e.message)
                hideLoading()
                return
            } catch (e: IOException) {
                Log.instance().d(TAG, "Error accessing file: " + e.message)
                hideLoading()
                return
            }
            // The upload describes the saved file with the scaled size and keeps the picked item's
            // orientation.
            val selected = SPLFileInfo(File(mediaStorageDir.path), FileType.IMAGE, null, newWidth, newHeight, _localMedia.orientation)
            presenter?.uploadImage(selected, Tools.getPicMeta(selected.file))
        } else {
            // limit not reached
            val split: SPLFileInfo = SPLFileInfo(File(_localMedia.getMediaPath()), FileType.IMAGE, null, pic_w.toInt(), pic_h.toInt(), _localMedia.orientation)
            presenter?.uploadImage(split, Tools.getPicMeta(split.file))
        }
    }

    /**
     * From Android 11 on, the path comes from the primary storage volume's directory, which can be
     * null; older versions use the legacy external storage directory.
     */
    private fun getInternalStorageDirectoryPath(): String? {
        val storageDirectory: String? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val mStorageManager = this.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val volume = mStorageManager.primaryStorageVolume
            volume.directory?.absolutePath
        } else { // Below Android 11
            Environment.getExternalStorageDirectory().absolutePath

        }
        return storageDirectory
    }

    /**
     * Builds <storage>/Android/data/<package>/Files and returns null only when that folder is
     * missing and cannot be created. The file itself is not created here.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(
            getInternalStorageDirectoryPath() + "/Android/data/"
                    + applicationContext.packageName
                    + "/Files"
        )
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        // The name has minute precision, so a second save within the same minute gets the same
        // name and overwrites the earlier file.
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        val mediaFile: File
        val mImageName = "MI_$timeStamp.jpg"
        mediaFile = File(mediaStorageDir.path + File.separator.toString() + mImageName)
        return mediaFile
    }

    /**
     * avatarFileName is empty when no new image was uploaded. Month is sent 1-based through
     * get_month, while year and day are taken from the displayed text.
     */
    private fun submitData(avatarFileName: String = "") {
        presenter!!.editProfile(
            firstName.toString(),
            lastName.toString(),
            username.toString(),
            userPhoneNumber.toString(),
            userEmailAddress.toString(),
            avatarFileName,
            get_year.toString(),
            get_month.toString(),
            get_day.toString(),
            if (userSelectedType) 1 else 0,
            homePage.toString(),
            aboutUser.toString())
    }

    /**
     * Every check runs and only clears the flag, so one press marks all invalid fields at once
     * rather than stopping at the first.
     */
    private fun validateInputs(): Boolean {

        var inputValid = true

        // The link name is checked only when it differs from the account's current name,
        // lowercased the same way as the getter.
        if (username != Auth.linkname.lowercase(Locale.getDefault())) {
            if (username.isEmpty()) {
                // Check for an empty username
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.RED)
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error = getString(R.string.empty_username)
                inputValid = false
            } else if (username.length >= resources.getInteger(R.integer.username_character_min) &&
                username.length <= resources.getInteger(R.integer.username_character_max)
            ) {

                // validate linkname
                if (!username.isValidLinkname()) {
                    findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.RED)
                    findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error = getString(R.string.invalid_username)
                    inputValid = false
                } else if (userNameStatus != LinkNameCheckStatus.AVAILABLE) {
                    findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.RED)
                    findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error = getString(R.string.invalid_username_tow)
                    inputValid = false
                }
            } else {
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).setErrorColor(Color.RED)
                findViewById<MaterialEditText>(R.id.edt_username_ac0017base).error =
                    String.format(getString(R.string.invalid_username_char_count),
                        resources.getInteger(R.integer.username_character_min),
                        resources.getInteger(R.integer.username_character_max))
                inputValid = false
            }
        }

        // Email is required and must pass isValidEmail.
        if (userEmailAddress.isEmpty()) {
            // Check for an empty email address
            findViewById<MaterialEditText>(R.id.edt_email_ac0017base).error = getString(R.string.empty_email)
            inputValid = false
        } else {
            if (!userEmailAddress.isValidEmail()) {
                findViewById<MaterialEditText>(R.id.edt_email_ac0017base).error = getString(R.string.invalid_email)
                inputValid = false
            }
        }

        // For a company this field holds the full name, and the last-name field below holds the
        // short name; both use the same person-name check.
        if (firstName.isEmpty()) {
            findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).error = getString(R.string.empty_input)
            inputValid = false
        } else {
            if (!firstName.isValidPersonname()) {
                findViewById<MaterialEditText>(R.id.edt_firstname_ac0017base).error = getString(R.string.invalid_input)
                inputValid = false
            }
        }

        if (lastName.isEmpty()) {
            findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).error = getString(R.string.empty_input)
            inputValid = false
        } else {
            if (!lastName.isValidPersonname()) {
                findViewById<MaterialEditText>(R.id.edt_lastname_ac0017base).error = getString(R.string.invalid_input)
                inputValid = false
            }
        }

        // The home page is optional; only non-empty text is checked as a web URL.
        if (homePage.isNotEmpty() && !homePage.isValidWebUrl()) {
            findViewById<MaterialEditText>(R.id.edt_homepage_ac0017base).error = getString(R.string.invalid_url)
            inputValid = false
        }

        return inputValid
    }

    /**
     * EasyPermissions calls this method again after request code 123 is granted;
     * onPermissionsGranted also calls it.
     */
    @AfterPermissionGranted(123)
    private fun checkPermissions() {
        // With storage permission already held, the gallery opens at once. Otherwise the
        // permission is requested with the rationale text, and the result comes back through
        // onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickProfileImage()
        } else {
            EasyPermissions.requestPermissions(this,
                ACCESS_TO_STORAGE,
                RC_STORAGE_PERM,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun pickProfileImage() {
        InsGallery.openGallery(this,
            InsGalleryGlideEngine.createGlideEngine(),
            object : OnResultCallbackListener<LocalMedia?> {
                // Only the first item is used, and a null or empty result changes nothing. The
                // picked image is only previewed here; it is uploaded when the user presses
                // update.
                override fun onResult(result: MutableList<LocalMedia?>?) {
                    if (result != null) {
                        if (result.isNotEmpty()) {
                            selectedMedia = result[0]
                            updateSelectedMedia()
                        }
                    }
                }

                override fun onCancel() {
                    // do nothing
                }
            }
        )
    }

    private fun updateSelectedMedia() {
        // Shows the picked item's cover in the avatar view, with ic_user as the placeholder.
        val url = selectedMedia!!.getCover()
        findViewById<CircleImageView>(R.id.profile_image).loadImage(this, url, R.drawable.ic_user)
    }

    private fun showDatePickerDialog() {
        // The keyboard is hidden first so it does not cover the dialog.
        val view = currentFocus
        if (view != null) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // The update button stays disabled until a date is set; the picker callback enables it
        // again.
        findViewById<SPLButton>(R.id.btn_update_profile_info_ac0017base).isEnabled = false
        // The picker opens on the current year, 0-based month and day, and its callback rewrites
        // the three fields and their labels in the same way initForm does.
        val newFragment = SPLDatePicker(
            { _, year, month, dayOfMonth ->
                this.year = year
                this.month = month
                day = dayOfMonth
                findViewById<SPLTextView>(R.id.tv_year_ac0017base).text = year.toString()
                val cal = Calendar.getInstance()
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cal.set(Calendar.MONTH, month)
                findViewById<SPLTextView>(R.id.tv_month_ac0017base).text = DateFormat.format("MMM", cal.time)
                findViewById<SPLTextView>(R.id.tv_day_ac0017base).text = this.day.toString()
                findViewById<SPLButton>(R.id.btn_update_profile_info_ac0017base).isEnabled = true
            }, year, month, day)
        newFragment.show(supportFragmentManager, "datePicker")
    }

    /**
     * Receives the presenter's results and routes them back to the activity.
     */
    inner class BA0017VPDelegateImpl : BA0017VPDelegate {

        override fun presenterEditProfileSuccess() {
            // The caller receives RESULT_OK with an empty intent, so it only learns that the edit
            // succeeded.
            setResult(RESULT_OK, Intent())
            finish()
        }

        /**
         * The answer is judged against the field's current text, not the name that was queried. An
         * empty field becomes EMPTY, and an out-of-range length counts as not available even if
         * the server said the name is free.
         */
        override fun isLinkNameExistChecked(isExist: Boolean) {
            if (username.isNotEmpty()) {
                if (!isExist && username.length >= resources.getInteger(R.integer.username_character_min) &&
                    username.length <= resources.getInteger(R.integer.username_character_max)
                ) {
                    changeLinkNameStatus(LinkNameCheckStatus.AVAILABLE)
                } else {
                    changeLinkNameStatus(LinkNameCheckStatus.NOT_AVAILABLE)
                }
            } else {
                changeLinkNameStatus(LinkNameCheckStatus.EMPTY)
            }
        }

        override fun uploadImageSuccess(fileName: String, fileData: JSONObject) {
            // The returned file name becomes the avatar in the profile submission that follows the
            // upload.
            submitData(fileName)
        }

        override fun hideLoading() {
            // Forwards to the activity's own method; the qualified call avoids calling this
            // delegate method again.
            this@BA0017AC.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@BA0017AC.showMessage(text, title, messageType)
        }

    }
}
