package app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.prefs.AppLogger
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/** What this device tells a receiver about itself: its id (kept in the preference "UUID"), name, address and model. */
class DeviceStateMachine(private val context: Context, private val preferences: AppLogger) {

    val uuid: String
        get() = preferences.getString("UUID") ?: UUID.randomUUID().toString().also { preferences.putString("UUID", it) }

    val name: String get() = preferences.getString("userName") ?: getUserName()

    val displayName: String get() = name

    val ipAddress: String
        get() = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress ?: ""

    val model: String get() = Build.MODEL ?: ""

    val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: uuid

    val deviceType: String get() = "Mobile"

    val platform: String get() = "Android"

    val osVersion: String get() = Build.VERSION.RELEASE ?: ""

    /** The name the owner gave the device, else its maker and model. */
    fun getUserName(): String =
        Settings.Global.getString(context.contentResolver, "device_name")
            ?: listOfNotNull(Build.MANUFACTURER, Build.MODEL).joinToString(" ").trim()
}
