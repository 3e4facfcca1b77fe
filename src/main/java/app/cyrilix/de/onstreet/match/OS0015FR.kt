/*
 * A fragment that shows a searchable list of participants, filled by a presenter. onCreateView
 * inflates the layout, creates the presenter with the inner delegate if none exists, then sets up
 * the list and listeners and asks for the first load. Each text change clears the shared
 * participants list and asks the presenter for a player search, and the delegate later refills the
 * list and hides the progress. A click on a result either sends it back to the calling activity or
 * opens a team page, depending on returnable.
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
import java.io.Serializable

class OS0015FR : OsBaseNearbyFr() {

    private lateinit var rootView: View

    /**
     * Changed in place by refreshList and the delegate, and each change is followed by
     * notifyDataSetChanged on the adapter.
     */
    private val participants = mutableListOf<Any>()

    private var nearbyItemsAdapter: NearbyItemsAdapter? = null

    /**
     * Stays false unless getInstance gets a non-null argument.
     */
    private var returnable: Boolean = false

    companion object {
        /**
         * A null argument keeps the default, so getInstance(null) behaves like getInstance(false).
         */
        fun getInstance(returnable: Boolean?) : OS0015FR {
            return OS0015FR().apply {
                if (returnable != null) {
                    this.returnable = returnable
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.os0015_fr, container, false)
        // An existing presenter is kept, so a recreated view reuses it rather than building a
        // second one.
        if (presenter == null) {
            presenter = OsBaseNearbyVP(requireContext(), OS0015VPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    private fun initComponents() {
        initList()
        initListeners()
        getParticipants()
    }

    private fun initList() {
        nearbyItemsAdapter = NearbyItemsAdapter(requireContext(), participants)
        rootView.findViewById<RecyclerView>(R.id.nearby_players_rv).adapter = nearbyItemsAdapter
        nearbyItemsAdapter?.onSearchResultClickListener = object : NearbyItemsAdapter.OnSearchResultClickListener {
            override fun onSearchResultClick(search: OSSearchInfo) {
                // In returnable mode the clicked item is cast to Serializable, put under
                // "participant", returned with RESULT_OK, and the hosting activity is finished.
                if (returnable) {
                    val data = Intent()
                    data.putExtra("participant", search as Serializable)
                    requireActivity().setResult(Activity.RESULT_OK, data)
                    requireActivity().finish()
                } else {
                    val targetType = search.targetType
                    if (targetType == OSSearchTargetType.TEAM.value) {
                        // The team page opens only if the fragment still has a context when the
                        // callback runs.
                        Services.OnStreet().loadTeamInfo(search.targetId) { team ->
                            context?.let { context -> FragmentLoader.OS.loadOSTeamDetailPage(context, team) }
                        }
                    } else if (targetType == OSSearchTargetType.PLAYER.value) {
                        Services.Authentication().loadPersonInfo(search.targetId) { person ->

                        }
                    }
                }
            }
        }
    }

    private fun initListeners() {
        rootView.findViewById<SPLEditText>(R.id.search_et).addTextChangedListener(object :
            TimerTextWatcher() {
            override fun onTextChanged(text: String) {
                // The list and adapter are changed on the UI thread.
                activity?.runOnUiThread {
                    // Text that arrives after the fragment has lost its view is ignored.
                    if (view == null) return@runOnUiThread
                    searchQuery = text
                    refreshList()
                }
            }
        })
        rootView.findViewById<SPLButton>(R.id.os0015_btn_back).setOnClickListener { finishPage() }
    }

    private fun getParticipants() {
        // Asks for data only when the list is empty, so a view recreated with data already present
        // makes no new request.
        if (participants.isEmpty()) {
            nearbyItemsAdapter?.showProgress()
            presenter?.getParticipant(
                searchText = searchQuery,
                searchType = OSSearchTargetType.PLAYER
            )
        }
    }

    /**
     * Starts empty, so the first load asks for players with empty search text.
     */
    private var searchQuery = ""

    /**
     * Clearing first lets the empty check in getParticipants pass. For example, typing "ab" clears
     * the list and requests players matching "ab".
     */
    private fun refreshList() {
        participants.clear()
        nearbyItemsAdapter?.notifyDataSetChanged()
        getParticipants()
    }

    inner class OS0015VPDelegateImpl: OsBaseNearbyVPDelegate {

        override fun participantResult(participants: List<OSSearchInfo>) {
            if (participants.isNotEmpty()) {
                // Results replace the list, so a response to an earlier request never adds to
                // the current one. An empty result leaves the cleared list empty.
                this@OS0015FR.participants.clear()
                this@OS0015FR.participants.addAll(participants)
                nearbyItemsAdapter?.notifyDataSetChanged()
            }
        }

        override fun hideLoading() {
            // Hides the progress shown in getParticipants before the request.
            nearbyItemsAdapter?.hideProgress()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0015FR.showMessage(text = text, title = title, messageType = messageType)
        }

    }
}
