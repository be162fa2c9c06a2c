/*
 * Runs action on a new Editor, then writes with commit() when commit is true and with apply()
 * otherwise.
 */
package app.storage

import android.annotation.SuppressLint
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {

    edit().apply {

        action()

        // commit() writes synchronously and its boolean result is discarded; apply() writes
        // asynchronously.
        if (commit)
            commit()
        else
            apply()

    }
}
