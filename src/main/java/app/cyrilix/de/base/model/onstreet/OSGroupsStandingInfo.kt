/*
 * Wraps a JSONObject holding one participant's standing in a cup group and exposes its keys as
 * typed properties. No value is cached: each getter reads its key on every access and each setter
 * writes back into the same object. The instance and any other holder of jobj therefore share one
 * state, which only copy() separates.
 */
package app.cyrilix.de.base.model.onstreet

import app.cyrilix.de.base.enums.onstreet.OSParticipantType

import org.json.JSONObject

// Properties read from and write straight into the wrapped JSON object
class OSGroupsStandingInfo(internal val jobj:JSONObject) {

    /**
     * A missing or non-numeric key reads as 0 through optInt. The same holds for every Int and
     * Byte property below.
     */
    var cupId:Int
        get() = jobj.optInt("CupId")
        set(value) {jobj.put("CupId",value)}

    var groupId:Int
        get() = jobj.optInt("GroupId")
        set(value) {jobj.put("GroupId",value)}

    var participantId:Int
        get() = jobj.optInt("ParticipantId")
        set(value) {jobj.put("ParticipantId",value)}

    /**
     * Byte properties are read as Int and then truncated to 8 bits, so a stored 300 reads back as
     * 44. The setter stores the boxed Byte, which optInt still reads as a number.
     */
    var round:Byte
        get() = jobj.optInt("Round").toByte()
        set(value) {jobj.put("Round",value)}

    var isKnockout:Boolean
        get() = jobj.optBoolean("IsKnockout")
        set(value) {jobj.put("IsKnockout",value)}

    var played:Byte
        get() = jobj.optInt("Played").toByte()
        set(value) {jobj.put("Played",value)}

    var win:Byte
        get() = jobj.optInt("Win").toByte()
        set(value) {jobj.put("Win",value)}

    var lose:Byte
        get() = jobj.optInt("Lose").toByte()
        set(value) {jobj.put("Lose",value)}

    var draw:Byte
        get() = jobj.optInt("Draw").toByte()
        set(value) {jobj.put("Draw",value)}

    /**
     * Unlike the other numeric properties, a missing or non-numeric "Points" reads as NaN, not 0.
     */
    var points:Double
        get() = jobj.optDouble("Points")
        set(value) {jobj.put("Points",value)}

    var maxParticipantCount:Byte
        get() = jobj.optInt("MaxParticipantCount").toByte()
        set(value) {jobj.put("MaxParticipantCount",value)}

    var order:Byte
        get() = jobj.optInt("Order").toByte()
        set(value) {jobj.put("Order",value)}

    /**
     * A missing key passes 0 to OSParticipantType.valueOf. The setter stores the enum's numeric
     * value rather than its name.
     */
    var participantType: OSParticipantType
        get() = OSParticipantType.valueOf(jobj.optInt("ParticipantType"))
        set(value) {jobj.put("ParticipantType",value.value)}

    var groupName:String
        get() = jobj.optString("GroupName")
        set(value) {jobj.put("GroupName",value)}

    var groupParticipantOrder:Byte
        get() = jobj.optInt("GroupParticipantOrder").toByte()
        set(value) {jobj.put("GroupParticipantOrder",value)}


    // Deep copy through a JSON round trip
    fun copy() : OSGroupsStandingInfo{
        // Setters called on the returned object leave this one unchanged.
        return OSGroupsStandingInfo(jobj = JSONObject(jobj.toString()))
    }

}
