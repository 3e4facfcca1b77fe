/*
 * Screen that lets the user deactivate or delete the account, depending on the type given to
 * getInstance. The type sets the titles and hint texts, and it decides which action button is
 * shown. The send button asks the presenter to send a verification code for that type. The action
 * button checks the entered code and opens a confirmation dialog, and on Yes the code and the
 * comment go to the presenter. The presenter answers through the inner delegate, and success on
 * either action shows a message and then logs out to the splash screen.
 */
package app.cyrilix.de.authentication

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.VerificationCodeType
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

class AU0046FR : FragmentBase() {

    /**
     * Created once per fragment instance in onCreateView. Its delegate is an inner class, so every
     * callback reaches this fragment's own methods.
     */
    private var presenter: AU0046VP? = null

    private lateinit var rootView: View

    /**
     * Set only by getInstance, directly on the field and not through the arguments bundle, so an
     * instance built by the no-argument constructor keeps the deactivate default.
     */
    private var type: Int = VerificationCodeType.DEACTIVATE_MY_ACCOUNT.value

    companion object {
        fun getInstance(type: Int): AU0046FR {
            val fr = AU0046FR()
            fr.type = type
            return fr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(app.cyrilix.de.R.layout.au0046_fr, container, false)
        // The null check keeps the existing presenter when onCreateView runs again for the same
        // fragment, such as after it returns from the back stack.
        if (presenter == null) {
            presenter =
                AU0046VP(requireContext(), AU0046VPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    private fun initComponents() {
        initViews()
        initListeners()
    }

    /**
     * A type other than the two handled here leaves the layout's own texts and button visibility
     * as they are.
     */
    private fun initViews() {
        if (type == VerificationCodeType.DEACTIVATE_MY_ACCOUNT.value) {
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.page_title).text =
                getString(R.string.AU0046DeactiveTitle)
            rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.deactivate_btn).visibility = View.VISIBLE
            rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.delete_btn).visibility = View.GONE
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.info_title).text =
                getString(R.string.AU0046DeactiveHintTitle)
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.info_items).text =
                getString(R.string.AU0046DeactiveHintItems)
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.reason_title).text =
                getString(R.string.AU0046DeactivateReasonTitle)
        } else if (type == VerificationCodeType.DELETE_MY_ACCOUNT.value) {
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.page_title).text =
                getString(R.string.AU0046DeleteTitle)
            rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.deactivate_btn).visibility = View.GONE
            rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.delete_btn).visibility = View.VISIBLE
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.info_title).text =
                getString(R.string.AU0046DeleteHintTitle)
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.info_items).text =
                getString(R.string.AU0046DeleteHintItems)
            rootView.findViewById<SPLTextView>(app.cyrilix.de.R.id.reason_title).text =
                getString(R.string.AU0046DeleteReasonTitle)
        }
    }

    /**
     * Both action buttons share one handler; the type checks inside showConfirmationDialog decide
     * which request is sent.
     */
    private fun initListeners() {
        rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.back_btn).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.send_vc_btn).setOnClickListener {
            sendVc()
        }
        rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.delete_btn).setOnClickListener {
            showConfirmationDialog()
        }
        rootView.findViewById<SPLButton>(app.cyrilix.de.R.id.deactivate_btn).setOnClickListener {
            showConfirmationDialog()
        }
    }

    private fun sendVc() {
        // Loading is shown before the request. The presenter hides it through the delegate when
        // the call succeeds or throws.
        showLoading()
        presenter?.sendVerificationCode(type)
    }

    private fun showConfirmationDialog() {
        val code = rootView.findViewById<SPLEditText>(app.cyrilix.de.R.id.code_et).text.toString()
        // Only an entry of exactly five characters goes on: "12345" opens the dialog, while "1234"
        // or an empty field shows the warning instead.
        if (code.isNotEmpty() && code.length == 5) {
            // For a type that is neither action, the message is empty and Yes sends nothing.
            val message = if (type == VerificationCodeType.DEACTIVATE_MY_ACCOUNT.value) {
                getString(R.string.AU0046DeactivateConfirmMessage)
            } else if (type == VerificationCodeType.DELETE_MY_ACCOUNT.value) {
                getString(R.string.AU0046DeleteConfirmMessage)
            } else {
                ""
            }
            val alertDialog = AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.Yes) { _, _ ->
                    if (type == VerificationCodeType.DEACTIVATE_MY_ACCOUNT.value) {
                        deactivateAccount(code.toInt())
                    } else if (type == VerificationCodeType.DELETE_MY_ACCOUNT.value) {
                        deleteAccount(code.toInt())
                    }
                }
                .setNegativeButton(R.string.Cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(true)
                .create()

            alertDialog.show()
            // The dialog's buttons exist only after show(), so the positive button's colour is set
            // afterwards.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ActivityCompat.getColor(requireContext(), app.cyrilix.de.R.color.slc_pc10))
        } else {
            showMessage(getString(R.string.AU0046CodeWarning), messageType = MessageType.Warning)
        }
    }

    private fun deactivateAccount(code: Int) {
        // The comment field is read when Yes is pressed, not when the dialog opened, and is sent
        // together with the numeric code.
        showLoading()
        presenter?.deactivateAccount(
            rootView.findViewById<SPLEditText>(app.cyrilix.de.R.id.comment_et).text.toString(),
            code
        )
    }

    private fun deleteAccount(code: Int) {
        // As with deactivation, the comment is read at confirmation time and may be empty.
        showLoading()
        presenter?.deleteAccount(
            rootView.findViewById<SPLEditText>(app.cyrilix.de.R.id.comment_et).text.toString(),
            code
        )
    }

    /**
     * Calls Auth.logout, starts the splash screen and finishes the host activity, so this screen
     * is left behind.
     */
    private fun logout() {
        Auth.logout()
        startActivity(Intent(requireContext(), SplashActivity::class.java))
        requireActivity().finish()
    }

    /**
     * Forwards the presenter's loading and message callbacks to this fragment's base-class
     * methods.
     */
    inner class AU0046VPDelegateImpl : AU0046VPDelegate {
        override fun hideLoading() {
            this@AU0046FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0046FR.showMessage(text, title, messageType)
        }

        override fun sendVcSuccess() {
            this@AU0046FR.showMessage(getString(R.string.AU0046VCSentSuccess), messageType = MessageType.Success)
        }

        /**
         * The message uses the default title and type, and the logout follows at once.
         */
        override fun deactivateAccountSuccess() {
            this@AU0046FR.showMessage(getString(R.string.AU0046DeactivateSuccessMessage))
            logout()
        }

        override fun deleteAccountSuccess() {
            this@AU0046FR.showMessage(getString(R.string.AU0046DeleteSuccessMessage))
            logout()
        }
    }
}
