package app.prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's preferences store (keys such as userName, IPAddress, TermsAndConditions, SessionDelegation). */
class AppLogger(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("RenvoDexPreferences", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
