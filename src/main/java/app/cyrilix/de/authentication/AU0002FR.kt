/*
 * Runs the login form screen: the entered text is checked with isValidEmail, a loading indicator
 * is shown, and the text is passed to AU0002VP.submitForm. The presenter reports back through the
 * inner AU0002VPDelegateImpl, which hides loading and forwards the outcome to the
 * OnFragmentInteractionListener given to newInstance. If Auth.isLogin is already true when the
 * view is built, the fragment routes straight away by registration wizard step. A second button
 * opens a bottom sheet of languages, and choosing one restarts the app from SplashActivity.
 */
package app.cyrilix.de.authentication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.LanguageAdapter
import app.cyrilix.de.base.enums.Language
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.utils.helpers.LocaleHelper
import app.cyrilix.de.base.view.extension.hideKeyboard
import app.cyrilix.de.base.view.extension.isValidEmail
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

class AU0002FR : FragmentBase() {
    /**
     * Set only by newInstance and cleared in onDetach, so every listener?. call after detach does
     * nothing.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Created fresh in each onCreateView; the click handler uses ?. so a tap after onDetach sends
     * nothing.
     */
    private var presenter: AU0002VP? = null

    interface OnFragmentInteractionListener {
        fun submitFormSuccess(mobileNumber: String)
        fun userIsLogin()
        fun registerNotCompleted(registerWizardStep: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.au0002_fr, container, false)
        // The delegate must exist before the Auth.isLogin check below, because that shortcut
        // routes through it.
        presenter = AU0002VP(this, AU0002VPDelegateImpl())

        // An existing login skips the form: the delegate hides loading and calls userIsLogin or
        // registerNotCompleted, while the view is still built and returned.
        if (Auth.isLogin) {
            presenter!!.delegate.presenterSubmitSuccess()
        }
        view.findViewById<SPLEditText>(R.id.txtMobileNumber).requestFocus()
        // The field is read through requireView() at click time, so the value sent is whatever the
        // field holds when the button is tapped.
        view.findViewById<SPLButton>(R.id.btnLogin).setOnClickListener {
            hideKeyboard(it)
            val email = requireView().findViewById<SPLEditText>(R.id.txtMobileNumber).text.toString()
            if (email.isNotEmpty() && email.isValidEmail()) {
                // The loading indicator stays up until the delegate or the presenter's error path
                // calls hideLoading.
                showLoading(getString(R.string.PleaseWait))
                presenter?.submitForm(requireView().findViewById<SPLEditText>(R.id.txtMobileNumber).text.toString())
            } else
                showMessage(getString(R.string.Error_MobilenumberIsWrong), "", MessageType.Warning)
        }
        val selectLanguageButton: MaterialButton = view.findViewById(R.id.btnSelectLanguage)
        // Set the button text to the default language title
        val defaultLanguage = Language.toList().find { it.value == Config.defaultLanguage }
        val languageTitle = defaultLanguage?.title() ?: getString(R.string.language)  // Fallback to "language" if not found
        selectLanguageButton.text = languageTitle
        selectLanguageButton.setOnClickListener {
            showLanguageSelectionDialog()
        }
        return view
    }

    /**
     * Lists every entry of Language.toList() in a RecyclerView inside a bottom sheet.
     */
    private fun showLanguageSelectionDialog() {
        val dialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.layout_language_selection_dialog, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewLanguages)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The chosen value is saved in Config before App.context is rebuilt with
        // LocaleHelper.setLocale, because setLocale reads Config.defaultLanguage. Starting
        // SplashActivity and finishing this activity then rebuilds the interface under the new
        // locale.
        val adapter = LanguageAdapter(Language.toList()) { selectedLanguage ->
            Config.defaultLanguage = selectedLanguage.value
            App.context = LocaleHelper.setLocale(requireContext(),Config.defaultLanguage)
            val intent = Intent(requireContext(), SplashActivity::class.java)
            startActivity(intent)
            requireActivity().finish()
            dialog.dismiss()
        }

        recyclerView.adapter = adapter
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Dropping both references means presenter callbacks that arrive later cannot reach a host
     * that is gone.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        presenter = null
    }

    inner class AU0002VPDelegateImpl : AU0002VPDelegate {
        /**
         * Registration counts as finished only at step 6. For example, step 3 calls
         * registerNotCompleted(3), and step 6 calls userIsLogin.
         */
        override fun presenterSubmitSuccess() {
            hideLoading()
            if (Auth.registerWizardStep != 6)
                listener?.registerNotCompleted(Auth.registerWizardStep)
            else
                listener?.userIsLogin()
        }

        /**
         * The field is read again here, so the host receives the current text, which is normally
         * the same string that was submitted.
         */
        override fun submitFormSuccess() {
            hideLoading()
            listener?.submitFormSuccess(requireView().findViewById<SPLEditText>(R.id.txtMobileNumber).text.toString())
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0002FR.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            this@AU0002FR.hideLoading()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(_listener: OnFragmentInteractionListener) =
                AU0002FR().apply {
                    listener = _listener
                }
    }
}
