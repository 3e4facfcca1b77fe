package app.cyrilix.de.base.model

import org.json.JSONObject

/**
 * Keeps the passed JSONObject itself, so later changes to it show through data.
 */
class SP0021ResultInfo(var data:JSONObject
){
}
