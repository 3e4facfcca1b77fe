package app.cyrilix.de.authentication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType

/**
 * Wizard step fragment. Its listener is set only through newInstance.
 */
class AU0006FR : RegisterWizardFragmentBase() {
    private var listener: RegisterWizardActivity.OnFragmentInteractionListener? = null

    private var presenter: AU0006VP? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.au0006_fr, container, false)

        // A new presenter is built each time the view is created.
        presenter = AU0006VP(this, AU0006VPDelegateImpl())
        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDetach() {
        super.onDetach()
        // Both are cleared here. After detach, presenterSubmitSuccess would hit listener!! and
        // throw.
        listener = null
        presenter = null
    }

    private fun onNextClick() {
        if (!isFormValid())
            return

        // activity must be attached here, because the !! throws otherwise.
        showLoading(activity?.getString(R.string.PleaseWait)!!)
    }

    private fun isFormValid(): Boolean {

        return true
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    inner class AU0006VPDelegateImpl : AU0006VPDelegate {
        override fun presenterSubmitSuccess() {
            // Needs the listener that newInstance set, and it must still be attached.
            listener!!.next()
        }

        override fun hideLoading() {
            this@AU0006FR.hideLoading()

        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0006FR.showMessage(text, title, messageType)
        }
    }


    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment AU0006FR.
         */
        @JvmStatic
        fun newInstance(_listener: RegisterWizardActivity.OnFragmentInteractionListener): AU0006FR {
            // The listener is kept in a field rather than in arguments. RegisterWizardActivity
            // restores no page, so each page is made here.
            val fragment = AU0006FR()
            fragment.listener = _listener
            return fragment
        }
    }
}
