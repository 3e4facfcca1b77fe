/*
 * Loads a player's sports, the teams they own and a matches-and-teams overview from the OnStreet
 * service, and hands the decoded results to the delegate. Each request is asynchronous, and its
 * callback takes one of three branches: a transport error, a response whose "success" flag is
 * false, or a successful response whose "data" Gson decodes into model lists. getList flattens the
 * overview object into one mixed list of header strings, model items, SportWizardType markers and
 * "Empty"-prefixed messages for the delegate to render.
 */
package app.cyrilix.de.onstreet.os0003

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.gerPersonStatics
import app.cyrilix.de.base.network.services.getPersonSports
import app.cyrilix.de.base.network.services.getPersonTeamsAsOwner
import app.cyrilix.de.base.presenters.BaseViewPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type

class OS0003VP(
	private val context: Context,
	private val delegate: OS0003VPDelegate
) : BaseViewPresenter(delegate) {
	
	fun getPersonSports() {
		// Requests the signed-in person's sports as a player. A transport error shows the generic
		// retry message, and an unsuccessful response goes to handleError from the base presenter.
		Services.OnStreet().getPersonSports(Auth.personId, OSParticipantType.PLAYER) { response, error ->
			if (error != null) {
				val msg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
				delegate.showMessage(text = msg, title = "", messageType = MessageType.Error)
				delegate.hideLoading()
			} else if (response?.optBoolean("success")!!) {
				
				// The anonymous TypeToken subclass keeps the generic element type at runtime, so
				// Gson decodes each array entry as an OSSportInfo rather than a map.
				val itemType: Type = object : TypeToken<List<OSSportInfo?>?>() {}.type
				val list: List<OSSportInfo> = Gson().fromJson(
					response.getJSONArray("data").toString(),
					itemType
				)
				
				delegate.personSports(list)
				delegate.hideLoading()
			} else {
				handleError(response)
			}
		}
	}
	
	fun getPersonTeamsAsOwner(playerId: Int) {
		// The second argument, 1, is passed to the service unchanged. Unlike the other requests, a
		// transport error here delivers an empty team list instead of showing a message.
		Services.OnStreet().getPersonTeamsAsOwner(playerId, 1) { response, error ->
			if (error != null) {
				delegate.personTeams(ArrayList())
				delegate.hideLoading()
			} else if (response?.optBoolean("success")!!) {
				
				val itemType: Type = object : TypeToken<List<OSTeamInfo?>?>() {}.type
				val data = response.getJSONArray("data")
				val list: List<OSTeamInfo> = Gson().fromJson(
					data.toString(),
					itemType
				)
				
				delegate.personTeams(list)
				delegate.hideLoading()
			} else {
				handleError(response)
			}
		}
	}
	
	fun getPersonStatics() {
		Services.OnStreet().gerPersonStatics { response, error ->
			if (error != null) {
				val msg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
				delegate.showMessage(text = msg, title = "", messageType = MessageType.Error)
				delegate.hideLoading()
			} else if (response?.optBoolean("success")!!) {
				val data = response.getJSONObject("data")
				// The overview object must contain both a "Teams" and a "Matches" array, because
				// getList reads them with getJSONArray.
				delegate.personStatics(getList(data))
				delegate.hideLoading()
			} else {
				handleError(response)
			}
		}
	}
	
	/**
	 * Builds two sections in a fixed order: a "Matches" header, then either every match followed
	 * by SportWizardType.MATCH or one empty-section message, then the same for "Teams". For
	 * example, 2 matches and 0 teams give 5 entries: header, match, match, MATCH, header, then the
	 * "Empty…" message.
	 */
	private fun getList(data: JSONObject): List<Any> {
		val list = ArrayList<Any>()
		
		val teamsType: Type = object : TypeToken<List<OSTeamInfo?>?>() {}.type
		val matchesType: Type = object : TypeToken<List<OSMatchInfo?>?>() {}.type
		val teams = data.getJSONArray("Teams")
		val matches = data.getJSONArray("Matches")
		
		list.add(context.getString(R.string.Matches))
		if (matches.length() > 0) {
			val matches: List<OSMatchInfo> =
				Gson().fromJson(matches.toString(),
					matchesType
				)
			list.addAll(matches)
			list.add(SportWizardType.MATCH)
		} else {
			// OS0003EmptySection is a format pattern that takes the section name. The "Empty"
			// prefix sets this string apart from the plain header strings in the same list.
			var msg = context.getString(R.string.OS0003EmptySection)
			msg = String.format(msg, context.getString(R.string.Matches))
			list.add("Empty$msg")
		}
		
		list.add(context.getString(R.string.Teams))
		if (teams.length() > 0) {
			val teams: List<OSTeamInfo> = Gson().fromJson(teams.toString(), teamsType)
			list.addAll(teams)
			list.add(SportWizardType.TEAM)
		} else {
			var msg = context.getString(R.string.OS0003EmptySection)
			msg = String.format(msg, context.getString(R.string.Teams))
			list.add("Empty$msg")
		}
		
		return list
	}
}
