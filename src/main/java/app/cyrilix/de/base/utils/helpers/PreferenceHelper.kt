package app.cyrilix.de.base.utils.helpers

import android.content.SharedPreferences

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
