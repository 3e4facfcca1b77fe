package app.cyrilix.de.base.model

import org.json.JSONObject

/**
 * Keeps the passed JSONObject itself, so later changes to it show through Data.
 */
class SP0021ResultInfo(var Data:JSONObject
){
}
