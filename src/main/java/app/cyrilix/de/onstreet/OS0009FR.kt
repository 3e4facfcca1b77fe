/*
 * Shows a wizard page where the user picks one image and writes a description for a team or cup.
 * Creating the view fills in titles for the wizard type and wires the buttons. The picker result
 * arrives through onActivityResult and is kept in selectedMedia. Next checks that an image was
 * chosen, stores it under logo and the description under about with setValue, then advances. Skip
 * advances without checking or storing anything.
 */
package app.cyrilix.de.onstreet

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.view.extension.loadImageFromUri
import app.cyrilix.de.base.view.extension.simpleCaptionValidChars
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.os0009_fr.view.*

class OS0009FR : WizardFragment() {

    // Stays null until the picker returns an image, and isFormValid refuses to advance while it is
    // null.
    private var selectedMedia: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.os0009_fr, container, false)
        initComponents()
        return rootView
    }

    override fun isFormValid(): Boolean {
        if (selectedMedia == null) {
            showMessage(getString(R.string.OS0009SelectPictureWarn), messageType = MessageType.Warning)
            return false
        }
        return true
    }

    override fun loadFormValues() {
        // Any other wizard type keeps the texts from the layout.
        if (wizardType == SportWizardType.TEAM) {
            rootView.os0009_title.text = getString(R.string.OS0009TeamTitle)
            rootView.os0009_subtitle.text = getString(R.string.OS0009TeamSubTitle)
            rootView.avatar_title.text = getString(R.string.OS0009TeamAvatarPickerHint)
            rootView.avatar_desc_et.hint = getString(R.string.OS0009TeamTeamDescHint)
        }
        else if (wizardType == SportWizardType.CUP) {
            rootView.os0009_title.text = getString(R.string.OS0009CupTitle)
            rootView.os0009_subtitle.text = getString(R.string.OS0009CupSubTitle)
            rootView.avatar_title.text = getString(R.string.OS0009CupAvatarPickerHint)
            rootView.avatar_desc_et.hint = getString(R.string.OS0009CupTeamDescHint)
        }

        // Redraws an already chosen image, since the view is inflated fresh on each onCreateView.
        if (selectedMedia != null)
            rootView.profile_image.loadImageFromUri(requireContext(), RequestOptions(), selectedMedia!!, ContextCompat.getDrawable(requireContext(), R.drawable.ic_user))
    }

    override fun loadNextPage(validation: Boolean) {

        // Skip passes false, so nothing is checked or stored before moving on.
        if (validation) {

            if (!isFormValid())
                return

            // isFormValid has just confirmed selectedMedia is not null.
            setValue("logo", selectedMedia!!)
            // The description goes through simpleCaptionValidChars with 0 and the
            // os_team_about_character_limit resource before being stored.
            setValue("about", rootView.avatar_desc_et.text.toString().simpleCaptionValidChars(0, resources.getInteger(R.integer.os_team_about_character_limit)))
        }

        super.loadNextPage(validation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1003 matches the request code in selectPicture; since the picker allows one image, only
        // the first result is used.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null) {
            val uris = Matisse.obtainResult(data)
            updateSelectedMedia(uris.first())
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    // Private Functions
    private fun initComponents() {
        loadFormValues()
        initListeners()
    }

    private fun initListeners() {
        rootView.photo_fab.setOnClickListener { selectPicture() }
        rootView.back_btn.setOnClickListener { loadPreviousPage() }
        rootView.skip_btn.setOnClickListener { loadNextPage(false) }
        rootView.next_btn.setOnClickListener { loadNextPage() }
        rootView.profile_image.setOnClickListener { selectPicture() }
    }

    private fun selectPicture() {
        // Opens a single-image picker with preview; its result comes back to onActivityResult
        // under request code 1003.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(true)
                .forResult(1003)
    }

    private fun updateSelectedMedia(selectedMedia: Uri) {
        // The preview is drawn first, then the uri is kept for validation and setValue.
        rootView.profile_image.loadImageFromUri(requireContext(), RequestOptions(), selectedMedia, ContextCompat.getDrawable(requireContext(), R.drawable.ic_user))
        this.selectedMedia = selectedMedia
    }
}
