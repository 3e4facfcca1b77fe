/*
 * Carries the generic List<OSMatchInfo> type so Gson can deserialize match arrays.
 */
package app.cyrilix.de.onstreet.os0003

import app.cyrilix.de.base.model.onstreet.OSMatchInfo

import com.google.gson.reflect.TypeToken

class MatchesTypeToken : TypeToken<List<OSMatchInfo>>() {}
