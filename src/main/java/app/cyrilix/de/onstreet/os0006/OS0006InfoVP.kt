/*
 * Builds the title/value rows describing a cup from its OSCupInfo. Unless the cup is a collection
 * of trophies, it then fetches the sport from the System service and puts the sport's title first.
 * The finished list goes to the delegate's presenter method right after hideLoading is called.
 */
package app.cyrilix.de.onstreet.os0006

import android.content.Context
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.TitleValueInfo
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getSport
import app.cyrilix.de.base.presenters.BaseViewPresenter
import app.cyrilix.de.base.utils.helpers.DateHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class OS0006InfoVP(
	private val context: Context,
	private val delegate: OS0006InfoVPDelegate
) : BaseViewPresenter(delegate) {
	
	/**
	 * Rows are added in a fixed order: period, participation deadline, description, gender,
	 * competition type and location. Each title except location comes from a string resource with
	 * a colon appended.
	 */
	fun getCupInfos(cup: OSCupInfo, year: Int = 0) {
		val list: MutableList<Any> = ArrayList()
		
		var title = context.getString(R.string.Period) + ":"
		var value = cup.periodString
		list.add(TitleValueInfo(title = title, value = value))
		
		title = context.getString(R.string.ParticipantDeadline) + ":"
		// The deadline string is converted from server UTC to local time with DateHelper.server's
		// scoped helpers, then formatted as a date and time.
		value = with(DateHelper.server) { timeUTCToLocal(cup.participationDeadlineString).toDateTimeString() }
		list.add(TitleValueInfo(title = title, value = value))
		
		title = context.getString(R.string.Description) + ":"
		value = cup.description
		list.add(TitleValueInfo(title = title, value = value))
		
		title = context.getString(R.string.Gender) + ":"
		// A gender of 0 shows as female, and every other value, including unexpected ones, shows
		// as male.
		value = when(cup.gender) {
			0 -> context.getString(R.string.Female)
			else -> context.getString(R.string.Male)
		}
		list.add(TitleValueInfo(title = title, value = value))
		
		title = context.getString(R.string.CompetitionType) + ":"
		value = cup.competitionType.localized(context)
		list.add(TitleValueInfo(title = title, value = value))
		
		// Location is latitude and longitude joined by a comma, for example "52.5,13.4", under a
		// literal title rather than a resource.
		value = "${cup.lat},${cup.lon}"
		list.add(TitleValueInfo(title = "Location", value = value))
		
		if (!cup.isCollectionOfTrophies) {
			getSport(cup.sportId, list)
		} else {
			delegate.hideLoading()
			delegate.presenter(list)
		}
	}
	
	private fun getSport(sportId: Int, list: MutableList<Any>) {
		Services.System().getSport(sportId) { response, error ->
			if (error != null) {
				
				val msg = context.getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
				delegate.showMessage(text = msg, title = "", messageType = MessageType.Error)
			} else if (response?.optBoolean("success")!!) {
					
				val itemType: Type = object : TypeToken<OSSportInfo?>() {}.type
				val sport: OSSportInfo = Gson().fromJson(response.getJSONObject("data").toString(), itemType)
					
				val title = context.getString(R.string.Sport) + ":"
				val value = sport.title
				// Inserting at index 0 makes the sport row the first of the seven rows.
				list.add(0, TitleValueInfo(title = title, value = value))
					
				delegate.hideLoading()
				delegate.presenter(list)
			} else {
				handleError(response)
			}
		}
	}
}
