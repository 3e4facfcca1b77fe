/*
 * Loads a cup's group standings from the on-street service and flattens them into one mixed list
 * of header strings and standing rows for the delegate. It can also publish edited standings back
 * to the service. Each reply is handled inside its service callback, where loading is hidden and
 * the delegate is told the result. When arrangement is requested, the participant fetch is chained
 * after the standings are delivered.
 */
package app.cyrilix.de.onstreet.os0006

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.NotificationObserverType
import app.cyrilix.de.base.enums.onstreet.OSParticipantRequestTargetType
import app.cyrilix.de.base.model.onstreet.OSGroupsStandingInfo
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getGroupStandingByCup
import app.cyrilix.de.base.network.services.getParticipantRequestByTarget
import app.cyrilix.de.base.network.services.publishGroupStandings
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.utils.helpers.NotificationCenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class OS0006StandingVP(private val controller: OS0006StandingFR, private val delegate: OS0006StandingVPDelegate): BaseViewPresenter(delegate) {


    /**
     * Result order: each non-knockout group name as a header string followed by its rows, then
     * knockout entries as "#"-prefixed round headers, each followed by a pair label string and its
     * two rows.
     */
    fun getCupStandings(cupId: Int, isTimeToArrangeGroups: Boolean) {
        Services.OnStreet().getGroupStandingByCup(cupId) { data, error ->
            if (error != null) {
                controller.showMessage(controller.getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                delegate.hideLoading()
            } else if (data?.optBoolean("success")!!) {
                val list = mutableListOf<Any>()
                val dataJArray = data.getJSONArray("data")
                val groupList = mutableListOf<OSGroupsStandingInfo>()
                for (i in 0 until dataJArray.length()) {
                    groupList.add(OSGroupsStandingInfo(dataJArray.getJSONObject(i)))
                }
                // Sorting by round, then order, then participant order fixes the order in which
                // rows are appended below.
                val sortedGroups = groupList.sortedWith(compareBy<OSGroupsStandingInfo>({ it.round }, { it.order }, { it.groupParticipantOrder })).toMutableList()
                // A group-name header is added only the first time that name appears; later groups
                // with the same name add only their row.
                sortedGroups.filter{ it.isKnockout.not() }.forEach { group ->
                    if (list.firstOrNull{ item -> item is String && item == group.groupName } == null) {
                        list.add(group.groupName)
                    }
                    list.add(group)
                }
                sortedGroups.filter{ it.isKnockout }.forEach { item ->
                    val arr = item.groupName.split("-")
                    // For a name like "A-8", arr is ["A", "8"], which gives the round header
                    // "#1/8" and the pair label "A". A name without "-" is used whole as the
                    // round.
                    val rounds = if(arr.size > 1) "1/${arr[1]}" else item.groupName
                    if (list.firstOrNull{ it is String && it == "#$rounds" } == null) {
                        list.add("#$rounds")
                    }

                    // Rows with a positive participantId are written as a pair (label, then two
                    // rows); all other rows are appended without a label.
                    if (item.participantId > 0) {
                        // The second member of a two-entry group is skipped here, because its row
                        // was already added together with the first member.
                        if (list.firstOrNull{ (it is OSGroupsStandingInfo && it.groupId == item.groupId && it.participantId == item.participantId) || (it is Triple<*, *, *> && it.first == arr[0]) } == null) {
                            val seed2 = sortedGroups.filter{ it.isKnockout}.filter { find -> find.groupId == item.groupId }
                            // A lone entry is followed by a copy of itself with participantId 0,
                            // which serves as the empty opponent slot. Groups with more than two
                            // entries add nothing.
                            if (seed2.size == 1) {
                                val dummySecond = OSGroupsStandingInfo(item.jobj)
                                dummySecond.participantId = 0
                                list.add(arr[0])
                                list.add(item)
                                list.add(dummySecond)
                            } else if (seed2.size  == 2) {
                                list.add(arr[0])
                                list.add(seed2[0])
                                list.add(seed2[1])
                            }
                        }
                    } else {
                        list.add(item)
                    }
                }
                // Standings are delivered before the participant fetch starts, and loading is
                // hidden here even while that fetch is still running.
                delegate.getStandingSuccess(list)
                if (isTimeToArrangeGroups)
                    this.fetchCupParticipants(cupId)
                delegate.hideLoading()
            } else {
                controller.showMessage(data.getString("errorMessage"), "", MessageType.Error)
                delegate.hideLoading()
            }
        }
    }

    private fun fetchCupParticipants(cupId: Int) {
        // Hides loading first and always ends with getParticipantsSuccess, passing an empty list
        // when the request fails or success is false.
        Services.OnStreet().getParticipantRequestByTarget(cupId, OSParticipantRequestTargetType.CUP, 1) { data, error ->
            delegate.hideLoading()
            if (error == null && data != null) {
                if (data.getBoolean("success")) {
                    val listType = object : TypeToken<List<OSParticipantRequestInfo>>(){ }.type
                    val participants: MutableList<OSParticipantRequestInfo> = Gson().fromJson(data.getJSONArray("data").toString(), listType)
                    delegate.getParticipantsSuccess(participants)
                } else {
                    delegate.getParticipantsSuccess(mutableListOf())
                }
            } else {
                controller.showMessage(error?.message ?: "", "", MessageType.Error)
                delegate.getParticipantsSuccess(mutableListOf())
            }
        }
    }

    /**
     * Reports the outcome through publishSuccess. Only a successful reply also broadcasts
     * OS_CUP_PUBLISHED_SUCCESS, with the cup id as a string.
     */
    fun publishGroupStanding(cupId: Int, standings: List<JSONObject>) {
        Services.OnStreet().publishGroupStandings(cupId, standings) { data, error ->
            delegate.hideLoading()
            if (error == null && data != null) {
                if (data.getBoolean("success")) {
                    delegate.publishSuccess(true)
                    NotificationCenter.postNotification(controller.requireContext(), NotificationObserverType.OS_CUP_PUBLISHED_SUCCESS, hashMapOf(
                        "cup_id" to cupId.toString()
                    ))
                } else {
                    delegate.publishSuccess(false)
                }
            } else {
                // When there is no error object, the message shown is empty.
                controller.showMessage(error?.message ?: "", "", MessageType.Error)
                delegate.publishSuccess(false)
            }
        }
    }
}
