/*
 * Shows a cup's group standings in a list, lets the cup's creator rearrange first-round slots and
 * then publishes the result. onCreateView builds the presenter with the inner delegate,
 * initComponents wires the adapter, pull-to-refresh and publish panel, and fetch asks the
 * presenter for data. The delegate's callbacks write into the shared `list` that the adapter draws
 * from and then send the matching notify call. Taps go through onParticipantClick to swapRows,
 * which keeps a pending first tap in currentSelectedRow, and publishStanding turns the standing
 * rows into JSON objects for the presenter.
 */
package app.cyrilix.de.onstreet.os0006

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.holders.BaseHolder
import app.cyrilix.de.base.adapters.onstreet.OSCupStandingAdapter
import app.cyrilix.de.base.cashing.CashData
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSCompetitionType
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestStatus
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.model.onstreet.OSGroupsStandingInfo
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

import org.json.JSONObject

class OS0006StandingFR : FragmentBase(), OSCupStandingAdapter.IOSCupStandingAdapterListener {
    companion object {
        @JvmStatic
        fun getInstance(
            cup: OSCupInfo
        ) = OS0006StandingFR().apply {
            // `cup` is lateinit and is read in initComponents, so it has to be set, here, before
            // the view is created.
            this.cup = cup
        }
    }

    private lateinit var rootView: View

    private lateinit var cup: OSCupInfo
    /**
     * Holds mixed item types; publishing and swapping use only the OSGroupsStandingInfo entries,
     * and swapRows casts by position, so the rows at tapped positions must be of that type.
     */
    private val list = mutableListOf<Any>()
    private var listAdapter: OSCupStandingAdapter? = null
    private var presenter: OS0006StandingVP? = null
    /**
     * First tapped row and its adapter position, waiting for a second tap; null means no row is
     * selected.
     */
    var currentSelectedRow: Pair<OSGroupsStandingInfo, Int>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.os0006_standing_fr, container, false)

        // Created once per fragment instance, so a recreated view keeps the same presenter.
        if (presenter == null) {
            presenter = OS0006StandingVP(this, OS0006StandingVPDelegateImpl())
        }

        initComponents()
        return rootView
    }

    private fun initComponents() {
        listAdapter = OSCupStandingAdapter(requireContext(), list, this)
        rootView.findViewById<RecyclerView>(R.id.rv).adapter = listAdapter
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).setOnRefreshListener {
            refresh()
        }
        // The publish panel appears for every viewer while groups can be arranged, but only the
        // cup's creator gets the button; others see the waiting text.
        if (cup.isTimeToArrangeGroups) {
            var canPublish: Boolean = (cup.createdBy == Auth.personId)

            rootView.findViewById<LinearLayoutCompat>(R.id.lyt_publish).visibility = View.VISIBLE
            rootView.findViewById<SPLTextView>(R.id.tv_publish).text = if (canPublish) getString(R.string.OS0006ManageStandingFirstRound) else getString(R.string.OS0006ManageStandingFirstRoundWaitingMessage)
            rootView.findViewById<SPLButton>(R.id.btn_publish).visibility = if(canPublish) View.VISIBLE else View.GONE
            rootView.findViewById<SPLButton>(R.id.btn_publish).setOnClickListener {
                publishStanding()
            }
        }
        // Loads only when nothing is held yet, so a recreated view reuses rows already fetched by
        // this fragment instance.
        if (list.size == 0) {
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = true
            fetch()
        }
    }

    private fun refresh() {
        // Clearing the list first makes getStandingSuccess see an empty list and do a full notify
        // instead of a range insert.
        list.clear()
        currentSelectedRow = null
        listAdapter?.notifyDataSetChanged()
        listAdapter?.hideProgress()
        fetch()
    }

    private fun fetch() {
        listAdapter?.showProgress()
        presenter?.getCupStandings(
            cup.cupId,
            cup.isTimeToArrangeGroups
        )
    }

    private fun publishStanding() {
        listAdapter?.showProgress()
        val publishInfo = list.filterIsInstance<OSGroupsStandingInfo>().toMutableList()

        // At most one slot may stay empty: with maxParticipantCount 8, at least 7 rows need
        // participantId > 0, or an error is shown and nothing is sent.
        if (publishInfo.filter { it.participantId > 0 }.size < cup.maxParticipantCount - 1) {
            listAdapter?.hideProgress()
            hideLoading()
            showMessage(getString(R.string.OS0006PublishCountErrorMessage), messageType = MessageType.Error)
            return
        }

        // Order restarts at 1 for every new group; empty slots are skipped
        var groupIds = 0
        // Example: rows with groupId 3,3,3,5 and participantId 10,0,12,14 give (10,3,1), (12,3,3),
        // (14,5,1); the empty slot still uses up order 2. Rows of one group must be adjacent,
        // since a group that reappears later starts again at 1.
        var order = 0
        val publishData = publishInfo.mapNotNull { participant ->
            if (groupIds != participant.groupId) {
                groupIds = participant.groupId
                order = 1
            } else {
                order ++
            }
            if (participant.participantId > 0) {
                return@mapNotNull JSONObject().apply {
                    put("ParticipantId", participant.participantId)
                    put("GroupId", groupIds)
                    put("Order", order)
                }
            }
            null
        }.toMutableList()

        print(publishData)
        presenter?.publishGroupStanding(
            cup.cupId,
            publishData
        )
    }

    override fun onParticipantClick(groupItem: OSGroupsStandingInfo, position: Int) {
        // Rows can only be swapped before the cup is published, and only team rows of round 0 or
        // player rows of round 1.
        if (list.size == 0)
            return
        if (!cup.isPublished) {
            if (groupItem.participantType == OSParticipantType.TEAM && groupItem.round.toInt() == 0
                || groupItem.participantType == OSParticipantType.PLAYER && groupItem.round.toInt() == 1
            ) {
                swapRows(groupItem, position)
            }
        }
    }

    /**
     * The first tap selects a row, a second tap on the same position clears it, and a tap on
     * another position swaps the two rows.
     */
    private fun swapRows(selectedItem: OSGroupsStandingInfo, position: Int) {
        if (currentSelectedRow == null) {
            currentSelectedRow = Pair(selectedItem, position)
            // The holder is null when the row is off screen; the selection is then kept only in
            // currentSelectedRow. The animation changes no property, so it only delays the
            // highlight by 300 ms.
            val viewHolder = rootView.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position) as? BaseHolder
            viewHolder?.itemView?.animate()?.apply {
                duration = 300
                withEndAction {
                    viewHolder.toggleHighlight(true)
                }
                start()
            }
        } else if (currentSelectedRow!!.second == position) {
            currentSelectedRow = null
            val viewHolder = rootView.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position) as? BaseHolder
            viewHolder?.itemView?.animate()?.apply {
                duration = 300
                withEndAction {
                    viewHolder.toggleHighlight(false)
                }
                start()
            }
        } else if (currentSelectedRow!!.second != position) {
            // Rows whose isKnockout differs are not swapped and the first selection stays pending.
            // The two rows exchange groupId before the adapter moves them, so each takes over the
            // other's group.
            if (currentSelectedRow!!.first.isKnockout == selectedItem.isKnockout) {
                val position1 = (currentSelectedRow!!.second)
                val prevGroup1 = (list[position1] as OSGroupsStandingInfo).groupId
                val prevGroup2 = (list[position] as OSGroupsStandingInfo).groupId
                (list[position1] as OSGroupsStandingInfo).groupId = prevGroup2
                (list[position] as OSGroupsStandingInfo).groupId = prevGroup1
                listAdapter!!.onItemMove(position1, position)
                currentSelectedRow = null
                listAdapter?.notifyDataSetChanged()
            }
            return
        }
    }

    inner class OS0006StandingVPDelegateImpl : OS0006StandingVPDelegate {
        override fun getStandingSuccess(info: MutableList<Any>) {
            // Example: with 5 rows held and 3 arriving, start is 5 and rows 5 to 7 are announced;
            // an empty list gets a full refresh instead.
            val createSetup = list.size == 0
            list.addAll(info)
            val start = list.size - info.size
            if (createSetup) {
                listAdapter?.notifyDataSetChanged()
            } else {
                listAdapter?.notifyItemRangeInserted(
                    start,
                    info.size
                )
            }
        }

        // Fills the slots of the first round with the shuffled accepted participants
        override fun getParticipantsSuccess(requests: MutableList<OSParticipantRequestInfo>) {
            // A published cup keeps its stored slots.
            if(cup.isPublished) {
                return
            }
            val participants = requests.filter {
                it.status == OSParticipantRequestStatus.ACCEPTED.value
            }.shuffled().toMutableList()
            // Loops over a snapshot while inserting copies into `list`; counter advances for each
            // snapshot item and each inserted copy so list[counter] stays on the item being
            // filled. Example: [header, A with max 3, B] puts A at 1, its copies at 2 and 3, and
            // B, now at 4, is reached with counter 4.
            var groupStanding = list.toMutableList()
            when(cup.competitionType) {
                // League and group-knockout cups fill round 0; any other type fills round 1 in the
                // branch below.
                OSCompetitionType.LEAGUE, OSCompetitionType.GROUPKNOCKOUT -> {
                    var counter = -1
                    run breaker@ {
                        groupStanding.forEach { group ->
                            counter++
                            when(group) {
                                is OSGroupsStandingInfo -> {
                                    if (group.round.toInt() != 0) {
                                        // Leaves the whole run block, so filling stops at the
                                        // first standing row of another round.
                                        return@breaker
                                    }
                                    group.order = -1
                                    // Each slot takes the next shuffled participant; once they run
                                    // out the slot gets participantId 0, which publishStanding
                                    // treats as empty.
                                    group.participantId = participants.firstOrNull()?.participantId ?: 0
                                    group.participantType = cup.participantType
                                    if (participants.isNotEmpty()) {
                                        participants.removeFirst()
                                    }
                                    list[counter] = group
                                    // The existing row plus maxParticipantCount - 1 copies gives
                                    // the group one row per slot.
                                    for (i in 1 until group.maxParticipantCount) {
                                        val copy = group.copy().apply {
                                            order = -1
                                            participantId = participants.firstOrNull()?.participantId ?: 0
                                            participantType = cup.participantType
                                            if (participants.isNotEmpty()) {
                                                participants.removeFirst()
                                            }
                                        }
                                        counter++
                                        list.add(counter, copy)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
                else -> {
                    var counter = -1
                    run breaker@ {
                        groupStanding.forEach { group ->
                            counter++
                            when(group) {
                                is OSGroupsStandingInfo -> {
                                    if (group.round.toInt() != 1) {
                                        return@breaker
                                    }
                                    group.order = -1
                                    group.participantId = participants.firstOrNull()?.participantId ?: 0
                                    group.participantType = cup.participantType
                                    if (participants.isNotEmpty()) {
                                        participants.removeFirst()
                                    }
                                    list[counter] = group
                                    for (i in 1 until group.maxParticipantCount) {
                                        val copy = group.copy().apply {
                                            order = -1
                                            participantId = participants.firstOrNull()?.participantId ?: 0
                                            participantType = cup.participantType
                                            if (participants.isNotEmpty()) {
                                                participants.removeFirst()
                                            }
                                        }
                                        counter++
                                        list.add(counter, copy)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            // Rows were inserted at many positions, so the whole list is redrawn.
            listAdapter?.notifyDataSetChanged()
        }

        override fun publishSuccess(completed: Boolean) {
            if(completed) {
                // The cup is marked published and stored in CashData before the alert; refresh is
                // passed as the alert's callback.
                cup.isPublished = true
                CashData.instance.addOSCup(cup)
                showMessageAlert(
                    text = getString(R.string.OS0006ManageStandingPublishSuccessMessage),
                    title = getString(R.string.publish),
                    messageType = MessageType.Success,
                ) {
                    refresh()
                }
            }
        }

        /**
         * Clears both the adapter's progress row and the swipe spinner, which fetch and
         * initComponents turned on, then runs the fragment's own hideLoading.
         */
        override fun hideLoading() {
            listAdapter?.hideProgress()
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lyt).isRefreshing = false
            this@OS0006StandingFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Passes the message to the fragment's showMessage.
            this@OS0006StandingFR.showMessage(text, title, messageType)
        }
    }
}
