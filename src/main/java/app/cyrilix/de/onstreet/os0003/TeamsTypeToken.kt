/*
 * Carries the generic List<OSTeamInfo> type so Gson can deserialize team arrays.
 */
package app.cyrilix.de.onstreet.os0003

import app.cyrilix.de.base.model.onstreet.OSTeamInfo

import com.google.gson.reflect.TypeToken

class TeamsTypeToken : TypeToken<List<OSTeamInfo>>()
