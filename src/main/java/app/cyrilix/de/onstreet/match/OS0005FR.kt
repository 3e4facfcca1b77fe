/*
 * Shows a searchable list of participants and lets the user pick one. On view creation it reuses
 * or creates the presenter, then wires the back button, adapter and search field, and requests
 * TEAM results. Each typed query is stored, the list is cleared and a new request is sent. The
 * presenter answers through the inner delegate, which refills the shared list and refreshes the
 * adapter. A tapped result is either returned to the host activity or opens a team page.
 */
package app.cyrilix.de.onstreet.match

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.onstreet.NearbyItemsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
import app.cyrilix.de.base.fragments.OsBaseNearbyFr
import app.cyrilix.de.base.model.onstreet.OSSearchInfo
import app.cyrilix.de.base.network.services.loadPersonInfo
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.presenters.OsBaseNearbyVP
import app.cyrilix.de.base.presenters.OsBaseNearbyVPDelegate
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.TimerTextWatcher
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText

class OS0005FR : OsBaseNearbyFr() {

    companion object {
        /**
         * A null argument leaves returnable at false. With true, a tap sends the chosen result
         * back instead of opening details.
         */
        fun getInstance(returnable: Boolean?): OS0005FR {
            val fr = OS0005FR()
            returnable?.let {
                fr.returnable = it
            }
            return fr
        }
    }

    private var returnable = false
    private lateinit var rootView: View

    //region Variables
    private var participants: MutableList<Any> = mutableListOf()
    /**
     * Sent with every request. It starts empty, so the first load asks with an empty query.
     */
    private var searchQuery: String = ""
    private var nearbyItemsAdapter: NearbyItemsAdapter? = null
    //endregion

    //region Lifecycle Methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(R.layout.os0005_fr, container, false)
        // The presenter survives view recreation, so only the first onCreateView builds one. Its
        // delegate is an inner class tied to this fragment instance.
        if (presenter == null) {
            presenter = OsBaseNearbyVP(requireContext(), OS0005VPDelegateImpl())
        }
        // The adapter must exist before getParticipants runs, or showProgress would hit a null
        // adapter and be skipped.
        initComponents()
        return rootView
    }
    //endregion

    //region Inits
    private fun initComponents() {
        initListeners()
        initList()
        getParticipants()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0005_btn_back).setOnClickListener {
            finishPage()
        }
    }

    private fun initList() {
        // The adapter holds this same participants list. Changing that list and then calling
        // notifyDataSetChanged is how the screen updates.
        nearbyItemsAdapter = NearbyItemsAdapter(requireContext(), participants)
        rootView.findViewById<RecyclerView>(R.id.nearby_teams_rv).adapter = nearbyItemsAdapter
        nearbyItemsAdapter?.onSearchResultClickListener = object :
            NearbyItemsAdapter.OnSearchResultClickListener {
            override fun onSearchResultClick(search: OSSearchInfo) {
                // The result goes under the "participant" extra with RESULT_OK on the host
                // activity, just before the page closes.
                if (returnable) {
                    val intent = Intent().apply {
                        putExtra("participant", search)
                    }
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    finishPage()
                } else {
                    when (search.targetType) {
                        // Team info is loaded by targetId. The detail page opens only if the
                        // fragment still has a context when the callback arrives.
                        OSSearchTargetType.TEAM.value -> Services.OnStreet().loadTeamInfo(search.targetId) { team ->
                            context?.let {
                                FragmentLoader.OS.loadOSTeamDetailPage(
                                    it,
                                    team
                                )
                            }
                        }
                        OSSearchTargetType.PLAYER.value -> Services.Authentication().loadPersonInfo(search.targetId) {
                        }
                    }
                }
            }

        }

        val searchET = rootView.findViewById<SPLEditText>(R.id.search_et)

        searchET.addTextChangedListener(object : TimerTextWatcher() {
            override fun onTextChanged(text: String) {
                searchQuery = text
                // The refresh runs on the UI thread and is skipped once the fragment has no view,
                // for example after it was destroyed.
                activity?.runOnUiThread { if (view != null) refreshList() }
            }
        })
    }
    //endregion

    //region Methods
    private fun getParticipants() {
        // A request is sent only while the list is empty. If the view is recreated while items are
        // still held, no new request is made.
        if (participants.isEmpty()) {
            nearbyItemsAdapter?.showProgress()
            presenter?.getParticipant(searchQuery, OSSearchTargetType.TEAM)
        }
    }

    private fun refreshList() {
        // Clearing first lets the empty-list guard in getParticipants pass. It also blanks the
        // screen while new results load.
        participants.clear()
        nearbyItemsAdapter?.notifyDataSetChanged()
        getParticipants()
    }
    //endregion

    //region Inner Classes
    inner class OS0005VPDelegateImpl : OsBaseNearbyVPDelegate {
        override fun participantResult(participants: List<OSSearchInfo>) {
            // An empty answer leaves the list untouched. After refreshList, that means it stays
            // empty.
            if (participants.isNotEmpty()) {
                this@OS0005FR.participants.clear()
                this@OS0005FR.participants.addAll(participants)
                nearbyItemsAdapter?.notifyDataSetChanged()
            }
        }

        override fun hideLoading() {
            // Ends the progress shown by getParticipants.
            nearbyItemsAdapter?.hideProgress()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0005FR.showMessage(text, title, messageType)
        }

    }
    //endregion
}
