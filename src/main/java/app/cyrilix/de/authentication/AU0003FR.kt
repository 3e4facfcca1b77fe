/*
 * Runs the screen for a five-digit request code. Each single-character field txtRC0–txtRC4 moves
 * focus on when it gets one character, and the last one submits automatically. The digits are
 * joined, normalised with toEnglishDigits, checked with isValidInt and passed to
 * AU0003VP.submitForm, while a separate button asks the presenter to resend the code. Results
 * return through AU0003VPDelegateImpl, which routes to the listener by Auth.registerWizardStep.
 * mobileNumber travels in the fragment arguments under the key "mobileNumber", written by
 * newInstance and read in onCreate.
 */
package app.cyrilix.de.authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.view.extension.hideKeyboard
import app.cyrilix.de.base.view.extension.isValidInt
import app.cyrilix.de.base.view.extension.toEnglishDigits
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText

class AU0003FR : FragmentBase() {
    private var listener: OnFragmentInteractionListener? = null
    private var presenter: AU0003VP? = null
    /**
     * Stays null when the fragment has no arguments.
     */
    internal var mobileNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mobileNumber = it.getString("mobileNumber")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.au0003_fr, container, false)
        // The presenter receives this fragment and the delegate, and both are cleared again in
        // onDetach.
        presenter = AU0003VP(this, AU0003VPDelegateImpl())

        // Going back is left entirely to the host through backVC.
        view.findViewById<SPLButton>(R.id.au0003_btn_back).setOnClickListener {
            listener?.backVC()
        }

        view.findViewById<SPLButton>(R.id.btnSubmit).setOnClickListener {
            // The leading "" makes + join the Editable texts as strings. For example, fields 1, 2,
            // 3, 4 and 5 give "12345". Empty fields add nothing, so partial input such as "12"
            // still reaches the check below.
            val requestCode = ("" +
                    requireView().findViewById<SPLEditText>(R.id.txtRC0).text +
                    requireView().findViewById<SPLEditText>(R.id.txtRC1).text +
                    requireView().findViewById<SPLEditText>(R.id.txtRC2).text +
                    requireView().findViewById<SPLEditText>(R.id.txtRC3).text +
                    requireView().findViewById<SPLEditText>(R.id.txtRC4).text).toEnglishDigits()

            // Empty input shows a warning instead of sending a request.
            if (requestCode.isNotEmpty() && requestCode.isValidInt()) {
                showLoading(getString(R.string.PleaseWait))
                presenter?.submitForm(requestCode)
            } else
                showMessage(getString(R.string.Error_RequestCodeIsWrong), "", MessageType.Warning)
        }

        // Resend shows loading, and it is only cleared when the presenter calls hideLoading
        // through the delegate.
        view.findViewById<SPLButton>(R.id.btnResendRequestCode).setOnClickListener {
            showLoading(getString(R.string.PleaseWait))
            presenter?.resendRequestCode()
        }

        view.findViewById<SPLEditText>(R.id.txtRC0).requestFocus()

        // Focus moves only when the length becomes exactly 1. Deleting back to empty does not move
        // focus back, and pasting two characters does not move it forward.
        view.findViewById<SPLEditText>(R.id.txtRC0).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    view.findViewById<SPLEditText>(R.id.txtRC1).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        view.findViewById<SPLEditText>(R.id.txtRC1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    view.findViewById<SPLEditText>(R.id.txtRC2).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        view.findViewById<SPLEditText>(R.id.txtRC2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    view.findViewById<SPLEditText>(R.id.txtRC3).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        view.findViewById<SPLEditText>(R.id.txtRC3).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    view.findViewById<SPLEditText>(R.id.txtRC4).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Filling the last field hides the keyboard and triggers btnSubmit, so the same validation
        // runs as for a tap.
        view.findViewById<SPLEditText>(R.id.txtRC4).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    this@AU0003FR.hideKeyboard(view.findViewById<SPLEditText>(R.id.txtRC4))
                    view.findViewById<SPLButton>(R.id.btnSubmit).callOnClick()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        return view
    }

    /**
     * With both references null, late presenter callbacks stop here instead of reaching a detached
     * host.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        presenter = null
    }

    /**
     * The host handles navigation: backVC, a successful resend, and the two outcomes after a code
     * is accepted.
     */
    interface OnFragmentInteractionListener {
        fun userIsLogin()
        fun backVC()
        fun registerNotCompleted(registerWizardStep: Int)
        fun requestCodeResentSuccess()
    }

    inner class AU0003VPDelegateImpl : AU0003VPDelegate {
        override fun presenterRequestCodeResentSuccess() {
            listener?.requestCodeResentSuccess()
        }

        /**
         * Routes by Auth.registerWizardStep, not by the argument. For example, step 4 calls
         * registerNotCompleted(4), and 6 or higher calls userIsLogin.
         */
        override fun presenterSubmitSuccess(registerWizardStep: Int) {
            if (Auth.registerWizardStep < 6)
                listener?.registerNotCompleted(Auth.registerWizardStep)
            else
                listener?.userIsLogin()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0003FR.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            this@AU0003FR.hideLoading()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(_listener: OnFragmentInteractionListener, mobileNumber: String) = AU0003FR().apply {
            val bundle = Bundle()
            bundle.putString("mobileNumber", mobileNumber)
            arguments = bundle
            listener = _listener
        }
    }
}
