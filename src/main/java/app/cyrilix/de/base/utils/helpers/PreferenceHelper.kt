package app.cyrilix.de.base.utils.helpers

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * helper functions for SharedPreferences;
 *
 * **/

inline fun SharedPreferences.edit (operation: (SharedPreferences.Editor) -> Unit) {
    // Resolves to the member edit(); apply() saves without blocking the caller.
    val editor = this.edit()
    operation(editor)
    editor.apply()
}

/**
 * App-wide key-value store over the default SharedPreferences file. Every put takes the value
 * first and the key second; arrays are kept as the text of a JSONArray.
 */
class PreferenceHelper(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    fun putString(value: String, key: String) = prefs.edit { it.putString(key, value) }

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(value: Int, key: String) = prefs.edit { it.putInt(key, value) }

    fun putBool(value: Boolean, key: String) = prefs.edit { it.putBoolean(key, value) }

    /**
     * A missing key gives an empty list.
     */
    fun getArray(key: String): ArrayList<JSONObject> {
        val array = JSONArray(prefs.getString(key, null) ?: "[]")
        return ArrayList((0 until array.length()).map { array.getJSONObject(it) })
    }

    fun putArray(value: ArrayList<JSONObject>, key: String) = prefs.edit { it.putString(key, JSONArray(value).toString()) }
}
