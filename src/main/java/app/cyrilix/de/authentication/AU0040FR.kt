/*
 * Runs the invite-friends screen. It binds the invitations list to a RecyclerView and creates an
 * AU0040VP whose results come back through the inner AU0040DelegateImpl. Loading starts at
 * lastDate 0.0, and each page result is appended, stores the returned cursor and updates the
 * remaining label and send button. Send, resend and cancel go through the presenter behind a
 * loading indicator. A successful invite reloads from the first page, while a successful cancel
 * removes only the matching row.
 */
package app.cyrilix.de.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.InvitedFriendsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.InviteFriendInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.hideKeyboard
import app.cyrilix.de.base.view.extension.isValidEmail
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

import com.rengwuxian.materialedittext.MaterialEditText

class AU0040FR : FragmentBase(), InvitedFriendsAdapter.OnItemClickListener,OnScrollEndsListener {
    private lateinit var rootView: View
    private var presenter: AU0040VP? = null
    /**
     * Backing list handed to the adapter in initComponents; every change here is followed by a
     * matching notify call so the RecyclerView stays in step.
     */
    private val invitations = mutableListOf<InviteFriendInfo>()
    private var invitationAdapter:InvitedFriendsAdapter? = null
    private var isLoading = false
    /**
     * Paging cursor sent to the server: 0.0 asks for the first page, later values are the
     * timestamp of the last item received.
     */
    private var lastDate = 0.0
    private var canLoadMore = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.au0040_fr, container, false)
        presenter = AU0040VP(this, AU0040DelegateImpl())
        initComponents()
        return rootView
    }

    private fun initComponents() {
        invitationAdapter = InvitedFriendsAdapter(requireContext(), invitations,this)
        rootView.findViewById<RecyclerView>(R.id.rv_invitations).adapter = invitationAdapter
        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.rv_invitations), this)
        // Shows a count of 0 until the first server response supplies the real remaining value.
        rootView.findViewById<SPLTextView>(R.id.au0040_tv_remaining).text = resources.getString(R.string.AU0040InvitationLeft, 0)

        initListeners()
        refereshInvited()
    }


    /**
     * Restarts paging: the list is emptied and the adapter told before the cursor is reset to 0.0,
     * so stale rows never mix with the new first page.
     */
    private fun refereshInvited() {
        showLoading()
        invitations.clear()
        invitationAdapter?.notifyDataSetChanged()
        lastDate = 0.0
        canLoadMore = false
        isLoading = true
        presenter?.getInvitedFriends(lastDate)
    }

    private fun fetchInvited() {
        isLoading = true
        showLoading()
        presenter?.getInvitedFriends(lastDate)
    }


    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.au0040_btn_back).setOnClickListener { finishPage() }
        rootView.findViewById<SPLButton>(R.id.au0040_btn_sendInvitation).setOnClickListener {
            hideKeyboard(it)
            val email = rootView.findViewById<MaterialEditText>(R.id.au0040_edt_email).text?.trim().toString()
            sendInvitation(email)
        }
    }

    private fun sendInvitation(email: String) {
        // Blank or malformed addresses show an error and send no request.
        if (email.isNotEmpty() && email.isValidEmail()) {
            showLoading()
            presenter?.invite(email)
        }else{
            val message = resources.getString(R.string.AU0040Error_EmailIsWrong)
            showMessage(message, "", MessageType.Error)
        }
    }

    /**
     * The row stays in the list until the server confirms; removal happens in
     * invitationCancelationSuccess.
     */
    private fun cancelInvitation(requestId: Int, email: String) {
        showLoading()
        presenter?.cancelInvitation(requestId, email)
    }

    override fun scrollEnd() {
    }

    override fun onResendButtonClick(inviteFriend: InviteFriendInfo) {
        sendInvitation(inviteFriend.email)
    }

    override fun onRemoveButtonClick(inviteFriend: InviteFriendInfo) {
        cancelInvitation(inviteFriend.requestId, inviteFriend.email)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AU0040FR()
    }

    /**
     * Inner class so the callbacks can update the fragment's list, cursor and views directly.
     */
    inner class AU0040DelegateImpl : AU0040VPDelegate {
        override fun getInvitatedSuccess(
            invitedFriends: List<InviteFriendInfo>,
            lastDate: Double,
            canLoadMore: Boolean,
            remained: Int
        ) {
            // The qualifier is needed because the parameters shadow the fragment's fields of the
            // same name.
            this@AU0040FR.canLoadMore = canLoadMore
            this@AU0040FR.lastDate = lastDate
            if (invitedFriends.isNotEmpty()) {
                invitations.addAll(invitedFriends)
                // Index of the first new row, e.g. 10 existing rows plus 5 new gives size 15 and
                // start 10.
                val start = invitations.size - invitedFriends.size
                invitationAdapter?.notifyItemRangeInserted(start, invitedFriends.size)
            }
            // If the fragment's view is gone, the data and cursor are still kept but no views are
            // touched.
            if (view == null) { isLoading = false; return }
            view!!.findViewById<SPLTextView>(R.id.au0040_tv_remaining).text =
                resources.getString(R.string.AU0040InvitationLeft, remained)

            // This account id gets a fixed greeting and is never limited in invitations
            var remaining = remained
            if (Auth.personId == 1000000000){
                view!!.findViewById<SPLTextView>(R.id.au0040_tv_remaining).text = "Welcome MR."
                remaining = -1
            }
            // A server count of 0 disables sending; any other value, including the -1 set above,
            // keeps it enabled.
            view!!.findViewById<SPLButton>(R.id.au0040_btn_sendInvitation).isEnabled = remaining != 0
            isLoading = false

        }

        override fun invitationSuccess() {
            val message = getString(R.string.AU0040SendInvitationSuccessMessage)
            showMessage(message, "", MessageType.Success)
            // Reloads from the first page so the new invitation appears from server data rather
            // than being inserted locally.
            refereshInvited()
            if (rootView.findViewById<MaterialEditText>(R.id.au0040_edt_email).text?.isNotEmpty() == true){
                rootView.findViewById<MaterialEditText>(R.id.au0040_edt_email).setText("")
            }
        }

        override fun invitationCancelationSuccess(requestId: Int) {
            val message = getString(R.string.AU0040CancelInvitationSuccessMessage)
            showMessage(message, "", MessageType.Success)
            // Looks the row up by requestId; if it is not in the list, only the success message is
            // shown.
            val index = invitations.indexOfFirst { it.requestId == requestId }
            if (index < 0) return
            invitations.removeAt(index)
            invitationAdapter?.notifyItemRemoved(index)
        }

        override fun hideLoading() {
            this@AU0040FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0040FR.showMessage(text, title, messageType)
        }

    }
}
