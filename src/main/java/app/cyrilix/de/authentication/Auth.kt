/*
 * Keeps per-account login data in preferences through App.prefHelper: a list of account JSON
 * objects, a parallel list of physical-log objects, and the index of the current account. Setters
 * write a whole list back, which is why each update below reads a list, changes it and assigns it
 * again. personInfo is the hub: the accessors below read fields from the current account's object,
 * and their setters change it and assign personInfo again. logout removes the current entry from
 * both lists and makes the first remaining account current.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.App
import app.cyrilix.de.base.EnumsAuthDefaultKey
import app.cyrilix.de.base.model.PersonInfo
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

class Auth {

    companion object {

        /**
         * -1 means no current account; it is the default when the key is missing, and logout sets
         * it once no account is left.
         */
        var userIndex: Int
            get() = App.prefHelper.getInt(EnumsAuthDefaultKey.ACCOUNTS_CURRENT_INDEX.toString(), -1)
            set(index) {
                App.prefHelper.putInt(index, EnumsAuthDefaultKey.ACCOUNTS_CURRENT_INDEX.toString())
            }

        var users: ArrayList<JSONObject>
            get() = App.prefHelper.getArray(EnumsAuthDefaultKey.ACCOUNTS_ARRAY.toString())
            set(users) {
                App.prefHelper.putArray(users, EnumsAuthDefaultKey.ACCOUNTS_ARRAY.toString())
            }

        var usersPhysical: ArrayList<JSONObject>
            get() = App.prefHelper.getArray(EnumsAuthDefaultKey.ACCOUNTS_PHYSICAL_ARRAY.toString())
            set(users) {
                App.prefHelper.putArray(users, EnumsAuthDefaultKey.ACCOUNTS_PHYSICAL_ARRAY.toString())
            }

        fun logout() {

            var datas = users
            // The bounds check keeps removeAt from throwing when the index is -1 or past the end,
            // e.g. index 2 with only 2 stored accounts.
            if (userIndex >= 0 && datas.size > userIndex) {
                datas.removeAt(userIndex)
            }
            users = datas

            var physicalDatas = usersPhysical
            // userIndex still holds the old value here, so the same position is removed from the
            // physical list; if that list is shorter, nothing is removed from it.
            if (userIndex >= 0 && physicalDatas.size > userIndex) {
                physicalDatas.removeAt(userIndex)
            }
            usersPhysical = physicalDatas

            // The first remaining account becomes current whichever one was removed, e.g. removing
            // index 1 of 3 leaves index 0 current.
            userIndex = if (users.size > 0) {
                0
            } else {
                -1
            }
        }

        var personInfo: JSONObject
            get() = if (userIndex >= 0) {
                users[userIndex]
            } else {
                JSONObject()
            }
            set(personInfo) {

                // An index inside the list replaces that account in place. Otherwise, including
                // index -1, the object is appended and becomes current, e.g. with 2 accounts and
                // index -1 it is stored at position 2 and userIndex becomes 2.
                if (userIndex >= 0 && users.size - 1 >= userIndex) {
                    var datas = users
                    datas[userIndex] = personInfo
                    users = datas
                } else {
                    var datas = users
                    datas.add(personInfo)
                    users = datas
                    userIndex = users.size - 1
                }

            }

        var physicalInfo: CaloriePhysicalLogInfo?
            get() {

                // Gson decodes the entry at the current position; the result is null when there is
                // no current account or the physical list has no entry at that position.
                val physicalInfo = if (userIndex >= 0 && usersPhysical.size > userIndex) {
                    usersPhysical[userIndex]
                } else {
                    null
                }

                if (physicalInfo == null) {
                    return null
                }

                val type: Type = object : TypeToken<CaloriePhysicalLogInfo>() {}.type
                return Gson().fromJson(physicalInfo.toString(), type)
            }
            set(physicalInfo) {

                // A null value is ignored. An out-of-range index appends without changing
                // userIndex, e.g. index 1 with an empty list stores the entry at position 0.
                if (physicalInfo != null && userIndex >= 0 && usersPhysical.size - 1 >= userIndex) {
                    var datas = usersPhysical
                    datas[userIndex] = JSONObject(physicalInfo.toJsonForAdd())
                    usersPhysical = datas
                } else if (physicalInfo != null) {
                    var datas = usersPhysical
                    datas.add(JSONObject(physicalInfo.toJsonForAdd()))
                    usersPhysical = datas
                }

            }


        val authToken: String
            get() = personInfo.optString("authToken").toString()

        val personId: Int
            get() = personInfo.optInt("PersonId")


        /**
         * optInt reads a missing or non-numeric PersonId as 0, which counts as logged out.
         */
        val isLogin: Boolean
            get() = personId > 0

        val isHuman: Boolean
            get() = defaultBaseGroupParentId == 1000L

        val defaultBaseGroupId: Long
            get() = personInfo.getLong("BaseGroupId")

        val defaultBaseGroupTitle: String
            get() = personInfo.getString("BaseGroupTitle")

        val defaultBaseGroupParentId: Long
            get() = personInfo.getLong("BaseGroupParentId")

        val registerWizardStep: Int
            get() = personInfo.optInt("RegisterWizardState")

        val linkname: String
            get() = personInfo.getString("LinkName")

        val personMobilenumber: String
            get() = personInfo.getString("Mobile")

        val personAvatar: String
            get() = personInfo.getString("ProfileImage")

        val personDefaultLatitude: Float
            get() = personInfo.getDouble("Lat").toFloat()

        val personDefaultLongitude: Float
            get() = personInfo.getDouble("Lon").toFloat()

        var notificationPlayerId: String
            get() = personInfo.getString("NotificationPlayerId").toString()
            set(value) {
                personInfo.remove("NotificationPlayerId")
                // put returns the object it was called on, and assigning that object through
                // personInfo is what writes the change into the stored list.
                personInfo = personInfo.put("NotificationPlayerId", value)
            }

        var notificationPushToken: String
            get() = personInfo.getString("NotificationPushToken").toString()
            set(value) {
                personInfo.remove("NotificationPushToken")
                personInfo = personInfo.put("NotificationPushToken", value)
            }

        var personSelectedSports: List<OSSportInfo>
            get() {
                val type: Type = object : TypeToken<List<OSSportInfo>>() {}.type
                // When the key is absent, the fallback is the string "[]" from an empty ArrayList,
                // which Gson decodes to an empty list.
                val opsSportsList =
                    Gson().fromJson<List<OSSportInfo>>(
                        personInfo.optJSONArray("PersonSelectedSports")?.toString()
                            ?: ArrayList<OSSportInfo>().toString(), type
                    )

                return opsSportsList
            }
            set(value) {
                val type: Type = object : TypeToken<List<OSSportInfo>>() {}.type

                // The value stored under PersonSelectedSports is Gson's JsonArray from toJsonTree.
                val sportJsonArray =
                    Gson().toJsonTree(value, type)
                        .asJsonArray

                personInfo.remove("PersonSelectedSports")
                personInfo = personInfo.put("PersonSelectedSports", sportJsonArray)
            }


        var personHasSelectedSports: Boolean
            get() = personInfo.optBoolean("personHasSelectedSports")
            set(value) {
                personInfo.remove("personHasSelectedSports")
                personInfo = personInfo.put("personHasSelectedSports", value)
            }


        fun updateUserInfo(personInfoJSONObject: JSONObject) {
            // Copies the current token onto the incoming object before it replaces the stored
            // account, so the stored token is kept even when the new object lacks one; the
            // personInfo setter either replaces the current entry or appends a new one.
            personInfoJSONObject.put("authToken", authToken)
            personInfo = personInfoJSONObject
        }

        fun createPersonInfoModel(personInfoData: JSONObject): PersonInfo {
            val type: Type = object : TypeToken<PersonInfo>() {}.type

            val personModel: PersonInfo = Gson().fromJson(personInfoData.toString(), type)
            // After decoding, email is overwritten with username, whatever value Gson read for
            // email.
            personModel.email = personModel.username

            return personModel


        }
    }


}
