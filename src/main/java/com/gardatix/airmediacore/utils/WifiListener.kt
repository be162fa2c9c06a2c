/*
 * Keeps a process-wide StateFlow that reports whether Wi-Fi is connected, starting at false until
 * the first broadcast arrives. registerWifiReceiver attaches one shared receiver for
 * connectivity-change broadcasts, and each broadcast re-checks FlowBinder.isWifiConnected and
 * publishes the result. Calls to registerWifiReceiver and unregisterWifiReceiver must be paired on
 * the same receiver instance, since Android throws when an unregistered receiver is removed.
 */
package com.gardatix.airmediacore.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.util.FlowBinder
import logging.Logger2 as Logger

object WifiListener {
    /**
     * StateFlow drops values equal to the current one, so repeated broadcasts with an unchanged
     * state do not notify collectors again.
     */
    private val connectedState = MutableStateFlow(false)

    fun getConnectedState(): StateFlow<Boolean> {
        return connectedState.asStateFlow()
    }

    private val wifiListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // emit is a suspend function, so each broadcast launches its own coroutine to check
            // and publish the state.
            GlobalScope.launch {
                val className = CoroutineScope::class.java.simpleName
                if (FlowBinder.isWifiConnected(context)) {
                    Logger.e(className, "Connected to wifi : ${getSsid(context)}")
                    connectedState.emit(true)
                } else {
                    Logger.e(className, "Disconnected from wifi")
                    connectedState.emit(false)
                }
            }
        }
    }

    @Suppress("deprecation")
    fun getSsid(context: Context): String? {
        @SuppressLint("WifiManagerPotentialLeak") val wm =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Returns the SSID only when Wi-Fi is enabled and the supplicant state maps to CONNECTED
        // or OBTAINING_IPADDR, and returns null otherwise.
        if (wm.isWifiEnabled) {
            val wifiInfo = wm.connectionInfo
            if (WifiInfo.getDetailedStateOf(wifiInfo.supplicantState) == NetworkInfo.DetailedState.CONNECTED ||
                WifiInfo.getDetailedStateOf(wifiInfo.supplicantState) == NetworkInfo.DetailedState.OBTAINING_IPADDR
            ) {
                return wifiInfo.ssid
            }
        }
        return null
    }

    fun registerWifiReceiver(context: Context) {
        context.registerReceiver(wifiListener, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregisterWifiReceiver(context: Context) {
        context.unregisterReceiver(wifiListener)
    }
}
