/*
 * Routes user feedback and loading state to the host activity and logs this fragment's lifecycle.
 * Messages can appear as an alert with an optional Ok handler, as a coloured Snackbar over the
 * activity content, or as a dialog with a coloured title. Loading and popup calls forward to
 * ActivityBase, and finishPage asks it to step back. onStart, onResume, onPause and onDestroy each
 * send a page-view-time event keyed by the activity's class name and this fragment's toString().
 */
package app.cyrilix.de.base.activity

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.SystemLogActionType
import app.cyrilix.de.base.network.services.logPageViewTime
import app.cyrilix.de.base.view.extension.hideKeyboard
import app.cyrilix.de.base.view.extension.withColor
import app.cyrilix.de.base.view.extension.withTextAlign
import app.cyrilix.de.base.view.extension.withTextColor
import app.cyrilix.de.base.view.style.FlatBlue
import app.cyrilix.de.base.view.style.FlatGreen
import app.cyrilix.de.base.view.style.FlatOrange
import app.cyrilix.de.base.view.style.FlatRed
import app.cyrilix.de.base.view.style.FlatWhite
import com.google.android.material.snackbar.Snackbar
import java.io.Serializable

open class FragmentBase : Fragment(), Serializable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Casts the host to ActivityBase and calls its backVC, so this throws when the fragment is
     * detached or hosted by another activity type.
     */
    protected fun finishPage() {
        (requireActivity() as ActivityBase).backVC()
    }

    open fun showMessageAlert(text: String, title: String = "", messageType: MessageType = MessageType.Info, handler: (() -> Unit)?  = null) {
        val alertDialog: AlertDialog = this.let {
            val builder = AlertDialog.Builder(requireContext())
            builder.apply {
                // The handler runs only from the Ok button, so closing the dialog any other way
                // never calls it.
                setPositiveButton(R.string.Ok,
                    DialogInterface.OnClickListener { dialog, id ->
                        handler?.invoke()
                    })
                setTitle(title)
                setMessage(text)
            }
            // Create the AlertDialog
            builder.create()
        }
        alertDialog.show()
    }

    open fun showMessage(text: String, title: String = "", messageType: MessageType = MessageType.Info){
        // Anchors the Snackbar to the activity's content root, so it shows over whichever page is
        // in place.
        val view = requireActivity().findViewById<View>(android.R.id.content)
        // Hides the soft keyboard for the focused view first, if any view has focus.
        requireActivity().currentFocus?.let { hideKeyboard(it) }

        Snackbar
            .make(view, text, Snackbar.LENGTH_LONG).withTextAlign(View.TEXT_ALIGNMENT_CENTER).withTextColor(FlatWhite()).setAction(
                getString(R.string.Action),
                null
            ).withColor(when(messageType) {
                // This when is an expression with no else branch, so it must cover every
                // MessageType, and a new type will not compile until it gets a colour here.
                MessageType.Info -> FlatBlue()
                MessageType.Success -> FlatGreen()
                MessageType.Error -> FlatRed()
                MessageType.Warning -> FlatOrange()
            }).show()
    }

    /**
     * Does nothing here, and subclasses may override it.
     */
    open fun hideMessage(animated: Boolean = true){}

    /**
     * The safe cast makes the loading helpers do nothing when the fragment is detached or its host
     * is not an ActivityBase.
     */
    internal fun showLoading(message: String = getString(R.string.PleaseWait), showMessageDelay: Double = 1.5) {
        (activity as? ActivityBase)?.showLoading(message, showMessageDelay)
    }

    internal fun setLoadingMessage(message: String) {
        (activity as? ActivityBase)?.setLoadingMessage(message)
    }

    internal fun hideLoading() {
        (activity as? ActivityBase)?.hideLoading()
    }

    /**
     * Unlike the loading helpers, the popup helpers use a hard cast, so they throw when there is
     * no ActivityBase host.
     */
    internal fun showPopupDialog(viewId: Int, rootViewGroup: ViewGroup? = null): Pair<Dialog, View> {
        return (activity as ActivityBase).showPopupDialog(viewId, rootViewGroup)
    }

    internal fun showPopupDialogWithText(textResourceId: Int, rootViewGroup: ViewGroup? = null): Dialog {
        return (activity as ActivityBase).showPopupDialogWithText(textResourceId, rootViewGroup)
    }

    internal fun showPopupDialogWithText(text: String, rootViewGroup: ViewGroup? = null): Dialog {
        return (activity as ActivityBase).showPopupDialogWithText(text, rootViewGroup)
    }

    fun showMessageDialog(message:String, messageType: MessageType){

        // This stays 0, which is fully transparent as a Color int, when no branch below sets it.
        var titleColor = 0

        val builder = android.app.AlertDialog.Builder(requireContext())
        when (messageType) {
            MessageType.Info -> {
                builder.setTitle(getString(R.string.Info))
                titleColor = Color.BLUE
            }
            MessageType.Error -> {
                // Error uses the Warning title string in red, while Warning itself falls to else
                // and gets no title, leaving titleColor at 0.
                builder.setTitle(getString(R.string.Warning))
                titleColor = Color.RED
            }
            MessageType.Success -> {
                builder.setTitle(getString(R.string.Success))
                titleColor = Color.GREEN
            }
            else -> {}
        }

        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.Ok)) { dialog, id ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()

        // The title view is looked up after show(), because the dialog builds its views only when
        // it is shown. It is found by the framework id name alertTitle.
        val textViewTitle = dialog.findViewById<TextView>(dialog.context.resources
            .getIdentifier("android:id/alertTitle", null, null))
        textViewTitle.setTextColor(titleColor)

    }
    override fun onDestroy() {
        super.onDestroy()
        // Each lifecycle event is skipped while activity is null, that is while the fragment is
        // not attached.
        activity?.let {
            Services.System().logPageViewTime(it.localClassName, toString(), SystemLogActionType.End)
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.let {
            Services.System().logPageViewTime(it.localClassName, toString(), SystemLogActionType.Pause)
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            Services.System().logPageViewTime(it.localClassName, toString(), SystemLogActionType.Start)
        }
    }


    override fun onResume() {
        super.onResume()
        activity?.let {
            Services.System().logPageViewTime(it.localClassName, toString(), SystemLogActionType.Resume)
        }
    }

}
