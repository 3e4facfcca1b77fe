/*
 * Screen for reporting a target. It shows a form with a report-type dropdown and a free-text
 * description, plus back and send buttons. Send reads both form values, shows a loading message
 * and hands them, with the target id and type, to AU0009VP. The inner delegate shows a toast and
 * closes the page on success, or hides loading and shows a message on failure. targetId and
 * targetType are lateinit and must be set through newInstance before a report is sent.
 */
package app.cyrilix.de.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.ReportType
import app.cyrilix.de.base.utils.CustomViewRenderer
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.noTitleTextArea
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.form

class AU0009FR : FragmentBase() {

    private lateinit var rootView: View
    /**
     * Created in onCreateView. While it is null, sendReport's call is skipped.
     */
    private var presenter: AU0009VP? = null
    private lateinit var formBuilder: FormBuildHelper
    private lateinit var targetId: String
    private lateinit var targetType: ReportTargetType

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.au0009_fr, container, false)
        presenter = AU0009VP(this, AU0009DelegateImpl())
        initComponents()
        return rootView
    }

    private fun initComponents() {
        initForm()
        initListeners()
    }


    // MARK: - Init

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.au0009_btn_back).setOnClickListener { finishPage() }
        rootView.findViewById<SPLButton>(R.id.btnSendReport).setOnClickListener { sendReport() }
    }

    private fun initForm() {
        // The form is built only on the first call, and later calls keep the existing builder.
        if (!this::formBuilder.isInitialized) {
            formBuilder = rootView.findViewById<RecyclerView>(R.id.form_rv).form {
                dropDown<ReportType> {
                    title = getString(R.string.AU0009ReportTypePickerTitle)
                    options = ReportType.getArray()
                    // The dropdown starts with a value, so the validity check passes unless the
                    // user clears it.
                    value = ReportType.reportSpamContent
                    displayValueFor = { ReportType.getDescription(it) }
                    validityCheck = { value != null }
                }

                noTitleTextArea {
                    hint = getString(R.string.AU0009DescriptionHint)
                }
            }
        }
        // This runs whether the form was just built or reused, so the renderer is registered on
        // each call.
        formBuilder.registerCustomViewRenderer(CustomViewRenderer(formBuilder, null).viewRenderer)
    }

    // MARK: - Actions

    private fun sendReport() {
        // Indices follow the order elements are declared in initForm: 0 is the type dropdown, 1 is
        // the text area. Reordering them breaks these casts. An untouched text area holds null,
        // sent as an empty description.
        val reportType = formBuilder.getElementAtIndex(0).value as ReportType
        val reportDesc = (formBuilder.getElementAtIndex(1).value as String?).orEmpty()
        showLoading(getString(R.string.PleaseWait))
        // The loading shown above is dismissed by the delegate's hideLoading or showMessage.
        presenter?.report(targetType, targetId, reportType, reportDesc)
    }

    // MARK: - Delegate Impl

    inner class AU0009DelegateImpl : AU0009VPDelegate {

        override fun reportSuccess() {
            // requireContext throws if the fragment is no longer attached when the result arrives.
            Toast.makeText(requireContext(), getString(R.string.AU0009SendReportSuccessMessage), Toast.LENGTH_LONG).show()
            finishPage()
        }

        override fun hideLoading() {
            this@AU0009FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Loading is hidden first so it does not remain over the error message.
            this@AU0009FR.hideLoading()
            this@AU0009FR.showMessage(text, title, messageType)
        }

    }

    // MARK: - Companion

    companion object {
        @JvmStatic
        fun newInstance(targetId: String, targetType: ReportTargetType) = AU0009FR().apply {
            this.targetId = targetId
            this.targetType = targetType
        }
    }
}
