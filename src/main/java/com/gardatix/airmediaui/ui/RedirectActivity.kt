/*
 * Receives links opened with the renvodex, present or gardatix-renvodex schemes and forwards the
 * user into the app. For a VIEW intent, the scheme prefix is stripped from the URI and its query
 * is split into the code, user and action fields. The address is then saved to the AppLogger
 * preferences. launchActivity then builds a launcher-style intent carrying the address, code and
 * user as extras, starts SplashScreen or HomeActivity, and finishes this activity.
 */
package com.gardatix.airmediaui.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.gardatix.airmediaui.R
import org.koin.android.ext.android.get
import app.prefs.AppLogger
import logging.Logger2 as Logger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class RedirectActivity : AppCompatActivity() {

    private var address: String = ""
    private var code: String = ""
    private var user: String = ""
    private var action: String = ""

    /**
     * Resolved from Koin on first use without locking, which holds because it is only read from
     * activity callbacks on the main thread.
     */
    private val preferencesLazy: AppLogger by lazy(LazyThreadSafetyMode.NONE) {
        get<AppLogger>()
    }
    private val appPreferences: AppLogger get() = preferencesLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orientation = resources.configuration.orientation
        // Tablets follow the sensor; phones are locked to portrait, which is set only when the
        // current orientation is not already portrait.
        if (resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        val intent = intent
        Logger.e(TAG, "onCreate Launch from browser ->")

        // If isHomeActOnTop reports false, the link goes through SplashScreen; otherwise it goes
        // straight to HomeActivity.
        val homeActFlag = HomeActivity.isHomeActOnTop()
        val targetClass = if (!homeActFlag) SplashScreen::class.java else HomeActivity::class.java
        launchActivity(intent, targetClass)
    }

    override fun onNewIntent(iIntent: Intent) {
        super.onNewIntent(iIntent)
        Logger.e(TAG, "onNewIntent Launch from browser ->")
        // A link that arrives while this activity still exists always targets HomeActivity.
        launchActivity(iIntent, HomeActivity::class.java)
    }

    private fun parseQueryParams(urlString: String?) {
        if (urlString != null && urlString.isNotEmpty()) {
            // With no "?", the array has one element, so nothing is parsed and the address stays
            // empty.
            val query = urlString.split("?").toTypedArray()

            if (query.size > 1) {
                address = query[0]
                val params = query[1].split("&")
                val iterator = params.iterator()
                var param = ""
                var pair: List<String>
                var key = ""
                var value = ""

                while (iterator.hasNext()) {
                    param = iterator.next()
                    // Example: "box1?code=42&user=u1" gives the address "box1", the code "42" and
                    // the user "u1"; a key with no "=" gets an empty value.
                    pair = param.split("=")
                    // URLDecoder throws IllegalArgumentException on a malformed percent escape,
                    // and launchActivity catches it.
                    key = URLDecoder.decode(pair[0], "UTF-8")
                    value = if (pair.size > 1) {
                        URLDecoder.decode(pair[1], "UTF-8")
                    } else {
                        ""
                    }
                    // Keys match case-insensitively, unknown keys are ignored, and a repeated key
                    // keeps its last value.
                    if (key.compareTo("code", ignoreCase = true) == 0) {
                        code = value
                    } else if (key.compareTo("user", ignoreCase = true) == 0) {
                        user = value
                    } else if (key.compareTo("action", ignoreCase = true) == 0) {
                        action = value
                    }
                }
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun handleIntent(iIntent: Intent) {
        val customSchemeURL = iIntent.data
        var customSchemeURLHead = ""
        if (customSchemeURL != null) {
            // Any other scheme leaves the head empty, so nothing is parsed or stored.
            if (customSchemeURL.scheme?.compareTo("renvodex", ignoreCase = true) == 0) {
                customSchemeURLHead = customSchemeURL.toString().replace("renvodex://".toRegex(), "")
            } else if (customSchemeURL.scheme?.compareTo("present", ignoreCase = true) == 0) {
                customSchemeURLHead = customSchemeURL.toString().replace("present://".toRegex(), "")
            } else if (customSchemeURL.scheme?.compareTo("gardatix-renvodex", ignoreCase = true) == 0) {
                customSchemeURLHead = customSchemeURL.toString().replace("gardatix-renvodex://".toRegex(), "")
            }
            parseQueryParams(customSchemeURLHead)
            // Without a "?", the address stays empty and the whole stripped URI is stored instead.
            storeIpAddress(address.ifEmpty { customSchemeURLHead }, true)
        } else {
            Logger.e(TAG, "customSchemeURL Null\n")
        }
    }

    private fun launchActivity(iIntent: Intent, iClass: Class<*>) {
        // Only VIEW intents are parsed, and decoding errors are only logged, so the launch still
        // goes ahead with whatever fields were already set.
        if (Intent.ACTION_VIEW == iIntent.action) {
            try {
                handleIntent(iIntent)
            } catch (e: UnsupportedEncodingException) {
                Logger.i(TAG, "Error -> $e")
            } catch (e: IllegalArgumentException) {
                Logger.i(TAG, "Error -> $e")
            }
        }
        val intent = Intent(this, iClass)
        if (address.isNotEmpty()) {
            // The code is appended after a space, as in "box1 42"; the code and user are sent only
            // when an address was parsed.
            intent.putExtra("RENVODEX_INFO", if (code.isNotEmpty()) "$address $code" else address)
            if (user.isNotEmpty()) {
                intent.putExtra("RENVODEX_USER", user)
            }
        }
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // CLEAR_TOP with SINGLE_TOP reuses an existing target instance in the task and delivers
        // this intent to its onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        Log.i(TAG, "Starting HomeActivity")
        startActivity(intent)
        finish()
    }

    private fun storeIpAddress(ipAddress: String?, browserSchemaFlag: Boolean) {
        // Null or empty input writes nothing, so a previously stored address is kept.
        if (ipAddress != null && ipAddress.isNotEmpty()) {
            Logger.e(TAG, "storeIPAddressFromUrlString ipAddress-> $ipAddress, boolean-> $browserSchemaFlag")
            appPreferences.putString("IPAddress", ipAddress)
            appPreferences.putBoolean("BrowserSchemaFlag", browserSchemaFlag)
        }
    }

    companion object {
        private val TAG = RedirectActivity::class.java.simpleName
    }
}
