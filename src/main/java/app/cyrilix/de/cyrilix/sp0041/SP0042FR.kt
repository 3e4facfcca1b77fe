/*
 * Shows a feedback page with a two-element form: a feedback-type drop-down that starts at SEARCH,
 * followed by a free-text area. The back button closes the page, and the send button reads both
 * form values by position. Empty text produces a warning; otherwise a loading indicator appears
 * and the presenter receives the type and text. The presenter answers through the inner delegate,
 * where messages first hide the loading indicator and success shows a toast and closes the page.
 */
package app.cyrilix.de.cyrilix.sp0041

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.FeedbackType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.utils.CustomViewRenderer
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.noTitleTextArea
import app.cyrilix.de.cyrilix.SP0042VP
import app.cyrilix.de.cyrilix.SP0042VPDelegate

import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.form

class SP0042FR : FragmentBase() {

    companion object {
        @JvmStatic
        fun newInstance(): SP0042FR {
            return SP0042FR()
        }
    }

    private var presenter: SP0042VP? = null
    private lateinit var rootView: View
    private lateinit var formBuilder: FormBuildHelper
    private var feedbackType: FeedbackType? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        rootView = inflater.inflate(R.layout.sp0042_fr, container, false)
        // The presenter exists before the listeners are attached, so a send click always finds it
        // set.
        presenter = SP0042VP(this, SP0042DelegateImpl())
        initComponents()
        return rootView
    }


    private fun initComponents() {
        initForm()
        initListeners()
    }

    /**
     * methode zur initialisierung des forms
     */
    private fun initForm() {
        // The form is built only once per fragment instance, but the custom renderer below is
        // registered on every call.
        if (!this::formBuilder.isInitialized) {
            val formRV = rootView.findViewById<RecyclerView>(R.id.form_rv)
            formBuilder = formRV.form {
                dropDown {
                    title = getString(R.string.FeedbackTypePickerTitle)
                    options = FeedbackType.getArray()
                    value = FeedbackType.SEARCH
                    displayValueFor = {
                        FeedbackType.getDescription(it)
                    }
                    // The value is checked for non-null, which the SEARCH default already
                    // satisfies.
                    validityCheck = { value != null }
                }

                noTitleTextArea {
                    hint = getString(R.string.FeedbackHint)
                }
            }
        }
        // initialisiere die formbuilder mit den custum view renderer
        val renderer = CustomViewRenderer(formBuilder, null).viewRenderer
        formBuilder.registerCustomViewRenderer(renderer)
    }

    /**
     * methode zum initialisierung der component listener
     */
    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.sp0042_btn_back).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<SPLButton>(R.id.btnSendFeedback).setOnClickListener {
            sendReport()
        }
    }

    /**
     * Methode zum senden the Problem
     */
    private fun sendReport() {
        // Index 0 is the drop-down and index 1 the text area, matching the build order in
        // initForm, so reordering the form breaks these casts.
        val feedbackType = formBuilder.getElementAtIndex(0).value as FeedbackType
        val feedback = formBuilder.getElementAtIndex(1).value as String?

        // In Emty text feeld schicken kein Feedback...
        if (feedback == null || feedback.isEmpty()) {
            showMessage(text = getString(R.string.EmptyFeedbackWarning), messageType = MessageType.Warning)
        } else {

            showLoading(getString(R.string.PleaseWait))
            // The loading indicator stays up until the delegate's showMessage hides it.
            presenter?.feedBack(feedbackType, feedback)
        }
    }

    /**
     * Klasse zum mappen of delegate aus der SP0042VP
     */
    inner class SP0042DelegateImpl : SP0042VPDelegate {

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // The indicator is hidden first so it does not remain over the message.
            hideLoading()
            this@SP0042FR.showMessage(text = text, title = title, messageType = messageType)
        }

        override fun hideLoading() {
            // A qualified super reaches FragmentBase's implementation from inside the inner class.
            super@SP0042FR.hideLoading()
        }

        override fun feedbackSuccess() {
            // requireContext throws if the fragment is no longer attached when the presenter
            // reports success.
            Toast.makeText(requireContext(), getString(R.string.FeedbackSuccessMessage), Toast.LENGTH_LONG).show()
            finishPage()
        }
    }
}
