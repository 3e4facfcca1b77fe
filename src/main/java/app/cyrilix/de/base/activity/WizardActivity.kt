/*
 * Drives a multi-page form whose pages and kind come from intent extras, showing one page at a
 * time in fragment_container. loadNextPage and loadPreviousPage move pageIndex. Stepping back from
 * the first page asks whether to discard, and stepping past the last page starts submission.
 * Submission first uploads a Uri logo if there is one, then sends wizardData through
 * WizardActivityVP. The presenter's callbacks arrive in WizardActivityVPDelegateImpl, which closes
 * the activity on success.
 */
package app.cyrilix.de.base.activity

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.utils.Tools
import org.json.JSONObject

/**
 * Steps through the WizardFragment pages passed in the intent. At the end it submits wizardData as
 * a match, a team or a cup.
 */
class WizardActivity : ActivityBase() {

    /**
     * Its logo entry may hold a Uri before upload, and uploadImageSuccess replaces it with the
     * returned file name.
     */
    val wizardData: JSONObject = JSONObject()
    lateinit var pages: List<WizardFragment>
    lateinit var wizardType: SportWizardType

    private lateinit var presenter: WizardActivityVP

    /**
     * Index of the page in the container, kept between 0 and pages.size - 1 by loadNextPage and
     * loadPreviousPage.
     */
    var pageIndex = 0

    /**
     * loadPage puts the first page from the intent in place on every creation. The saved state is
     * not passed on, so the system restores no fragment of an earlier instance, such as a page's
     * SPLDateTimePicker, which takes its activity and listener through its constructor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.activity_wizard)

        presenter = WizardActivityVP(this, WizardActivityVPDelegateImpl())

        // These casts are unchecked, and missing extras make the cast of null throw before any
        // page loads.
        pages = intent.extras?.getSerializable("pages") as List<WizardFragment>
        wizardType = intent.extras?.getSerializable("wizardType") as SportWizardType

        loadPage()
    }

    private fun loadPage() {
        // replace without addToBackStack keeps a single page in the container, so page navigation
        // runs only through pageIndex.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, pages[pageIndex]).commit()
    }

    fun loadNextPage() {
        // With three pages, indices 0 and 1 advance, while at index 2 the wizard submits instead.
        if (pageIndex < pages.size - 1) {
            pageIndex++
            loadPage()
        } else {
            checkWizardData()
        }
    }

    fun loadPreviousPage() {
        // Going back from the first page asks for confirmation rather than leaving at once.
        if (pageIndex == 0) {
            finishWizardDialog()
        } else {
            pageIndex--
            loadPage()
        }
    }

    fun finishWizardDialog() {
        val dialog = AlertDialog.Builder(this).setMessage(R.string.WizardActivityDiscardDialogMessage)
            .setPositiveButton(R.string.Discard) { _, _ ->
                finish()
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ ->
                dialog.dismiss()
            }.setCancelable(true).create()
        dialog.show()
        // getButton is called after show(), because the dialog's buttons exist only once it is
        // shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ActivityCompat.getColor(this, R.color.slc_pc10))
    }


    private fun checkWizardData() {
        // Only a Uri logo needs uploading first, and any other value, or no logo, is sent as it
        // is.
        if (wizardData.has("logo")) {
            val logo = wizardData.get("logo")
            if (logo is Uri) {
                uploadImage(logo)
            } else {
                sendData()
            }
        } else {
            sendData()
        }
    }

    private fun sendData() {
        showLoading(getString(R.string.PleaseWait))

        when (wizardType) {
            SportWizardType.MATCH -> {
                presenter.createNewMatch(wizardData)
            }
            SportWizardType.TEAM -> {
                presenter.createNewTeam(wizardData)
            }
            SportWizardType.CUP -> {
                presenter.createNewCup(wizardData)
            }
        }
    }

    private fun uploadImage(avatarMedia: Uri) {
        val imageFileInfo = Tools.getImageFileInfo(this, avatarMedia)
        // If the Uri yields no file info, nothing is uploaded or sent and no loading indicator is
        // shown.
        imageFileInfo?.let { image ->
            val picMeta = Tools.getPicMeta(image.file)

            showLoading(getString(R.string.PleaseWait))

            presenter.uploadImage(image, picMeta)
        }
    }

    inner class WizardActivityVPDelegateImpl : WizardActivityVPDelegate {

        override fun uploadImageSuccess(fileName: String, fileData: JSONObject) {
            // Writes the uploaded file name over the Uri before sending, so the logo is no longer
            // a Uri when the data goes out.
            wizardData.put("logo", fileName)
            sendData()
        }

        /**
         * Each success callback shows its message and then closes the wizard.
         */
        override fun newMatchSuccess() {
            this@WizardActivity.showMessage("new Match created successfully")
            finish()
        }

        override fun newTeamSuccess() {
            this@WizardActivity.showMessage("new Team created successfully")
            finish()
        }

        override fun newCupSuccess() {
            this@WizardActivity.showMessage("new Cup created successfully")
            finish()
        }

        /**
         * hideLoading and showMessage forward the presenter's calls to the activity's own methods.
         */
        override fun hideLoading() {
            this@WizardActivity.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@WizardActivity.showMessage(text, title, messageType)
        }
    }
}
