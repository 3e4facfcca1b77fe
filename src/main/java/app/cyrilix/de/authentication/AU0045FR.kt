/*
 * Shows the account settings page with a back button, log out, and entries for deactivating or
 * deleting the account, each wired to a click listener in initListeners.
 */
package app.cyrilix.de.authentication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.VerificationCodeType
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLButton

class AU0045FR : FragmentBase() {

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.au0045_fr, container, false)
        initComponents()
        return rootView
    }

    fun initComponents(){
        initListeners()
    }

    fun initListeners(){
        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener { finishPage() }
        // Logs out, then opens SplashActivity and finishes the current activity so pressing back
        // does not return to it.
        rootView.findViewById<RelativeLayout>(R.id.log_out_btn).setOnClickListener {
            Auth.logout()
            startActivity(Intent(requireContext(), SplashActivity::class.java))
            requireActivity().finish()
        }
        rootView.findViewById<RelativeLayout>(R.id.deactivate_btn).setOnClickListener {
            // Deactivation and deletion open the same page, told apart only by the
            // VerificationCodeType passed.
            FragmentLoader.Authentication.loadDeleteAccountPage(requireContext(), VerificationCodeType.DEACTIVATE_MY_ACCOUNT)
        }
        rootView.findViewById<RelativeLayout>(R.id.delete_account_btn).setOnClickListener {
            FragmentLoader.Authentication.loadDeleteAccountPage(requireContext(), VerificationCodeType.DELETE_MY_ACCOUNT)
        }
    }
}
