/*
 * A screen that lists search results of one target type (player, team or cup) and reloads them
 * whenever the search text changes. getInstance sets the search type and the returnable flag
 * before the view is built. onCreateView then wires the adapter and asks the presenter for
 * results, which come back through the inner delegate. The participants list is the one instance
 * handed to the adapter, and both the fragment and the delegate only change it in place. A tap
 * either hands the chosen item back to the calling activity or, for teams, loads and opens the
 * team's detail page.
 */
package app.cyrilix.de.onstreet.cup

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

class OS0004FR : OsBaseNearbyFr() {

    private lateinit var rootView: View
    private var nearbyItemsAdapter: NearbyItemsAdapter? = null

    /**
     * Default used when getInstance is not called. getInstance overwrites it before the view
     * exists, so the first request already uses the chosen type.
     */
    private var searchType: OSSearchTargetType = OSSearchTargetType.PLAYER
    private var searchTypeString = when (searchType) {
        OSSearchTargetType.PLAYER -> "Players"
        OSSearchTargetType.TEAM -> "Teams"
        OSSearchTargetType.CUP -> "Cups"
    }
    private var searchQuery: String = ""
    /**
     * True means a tap returns the item to the caller instead of navigating.
     */
    private var returnable: Boolean = false

    /**
     * Never reassigned, only cleared and refilled, so the adapter built from it in initList keeps
     * showing the current contents after each notify.
     */
    private val participants: MutableList<Any> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.os0004_fr, container, false)

        // The presenter is created only when missing, so a view rebuilt on the same fragment keeps
        // the existing one.
        if (presenter == null)
            presenter = OsBaseNearbyVP(requireContext(), OS0004VPDelegateImpl())

        initComponents()
        return rootView

    }

    private fun initComponents() {
        // initList must run before getParticipants. Otherwise nearbyItemsAdapter is still null and
        // the progress indicator is silently skipped.
        initListeners()
        initList()

        getParticipants()

    }

    private fun initListeners() {
        with(rootView) {
            findViewById<SPLButton>(R.id.os0004_btn_back).setOnClickListener { finishPage() }
        }
    }

    private fun initList() {
        nearbyItemsAdapter = NearbyItemsAdapter(requireContext(), participants)
        with(rootView) {
            findViewById<RecyclerView>(R.id.nearby_teams_rv).adapter = nearbyItemsAdapter
            nearbyItemsAdapter?.onSearchResultClickListener = object :
                NearbyItemsAdapter.OnSearchResultClickListener {
                override fun onSearchResultClick(search: OSSearchInfo) {
                    // When opened for picking, hand the chosen item back to the caller
                    if (returnable) {
                        val intent = Intent()
                        // The caller reads the item under the key "participant" together with
                        // RESULT_OK.
                        intent.putExtra("participant", search as Serializable)
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        finishPage()
                    } else {
                        // targetType is matched against each enum's value field rather than the
                        // enum constant itself.
                        when (search.targetType) {
                            OSSearchTargetType.TEAM.value -> {
                                Services.OnStreet().loadTeamInfo(search.targetId) {
                                    // The detail page opens only if the fragment still has a
                                    // context when the team info arrives.
                                    this@OS0004FR.context?.let { it1 ->
                                        FragmentLoader.OS.loadOSTeamDetailPage(
                                            it1,
                                            it
                                        )
                                    }
                                }
                            }

                            OSSearchTargetType.PLAYER.value -> {
                                Services.Authentication().loadPersonInfo(search.targetId) {
                                }
                            }

                            OSSearchTargetType.CUP.value -> {

                            }
                        }
                    }
                }
            }

            findViewById<SPLEditText>(R.id.search_et).addTextChangedListener(object :
                TimerTextWatcher() {

                // Stores the new query, then runs the refresh on the UI thread. It does nothing if
                // the fragment's view has already been destroyed.
                override fun onTextChanged(text: String) {
                    searchQuery = text
                    activity?.runOnUiThread(
                        Runnable {
                            if (view != null) refreshList()
                        }
                    )
                }

            })

        }
    }

    private fun getParticipants() {
        // A request is sent only while the list is empty. That is why refreshList clears first:
        // typing "ab" empties the list, then requests results for "ab".
        if (participants.isEmpty()) {
            nearbyItemsAdapter?.showProgress()
            presenter?.getParticipant(searchQuery, searchType)
        }
    }

    private fun refreshList() {
        participants.clear()
        nearbyItemsAdapter?.notifyDataSetChanged()
        getParticipants()
    }

    inner class OS0004VPDelegateImpl : OsBaseNearbyVPDelegate {
        override fun participantResult(participants: List<OSSearchInfo>) {
            // An empty result leaves the list as it is. After refreshList that means it stays
            // empty.
            if (participants.isNotEmpty()) {
                this@OS0004FR.participants.clear()
                this@OS0004FR.participants.addAll(participants)
                nearbyItemsAdapter?.notifyDataSetChanged()
            }

        }

        override fun hideLoading() {
            nearbyItemsAdapter?.hideProgress()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0004FR.showMessage(text, title, messageType)
        }


    }

    companion object {
        fun getInstance(searchType: OSSearchTargetType, returnable: Boolean?): OS0004FR {
            val frag = OS0004FR()
            frag.searchType = searchType
            // Passing null keeps returnable false.
            if (returnable != null) {
                frag.returnable = returnable
            }
            return frag
        }
    }


}
