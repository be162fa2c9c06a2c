/*
 * Android application class whose onCreate starts Koin with five modules, turns on a file logger
 * in the cache directory, then stores a default user name. The order matters: the two injected
 * properties resolve lazily through Koin, so they can only be read after initKoin has run.
 */
package com.gardatix.renvodex

import android.util.Log
import androidx.multidex.MultiDexApplication
import com.gardatix.renvodex.utilities.di.utilitiesModule
import app.prefs.AppLogger
import app.device.DeviceStateMachine
import logging.Logger2
import app.di.renvoDexModule
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class RenvoDexApplication : MultiDexApplication() {
    private val sharedPreferences: AppLogger by inject()
    private val deviceUtil: DeviceStateMachine by inject()

    override fun onCreate() {
        super.onCreate()
        initKoin()
        initFileLog()
        setDefaultDeviceName()
    }

    private fun initFileLog() {
        // Verbose-level log output goes to Logs.txt in the app's cache directory, so the system
        // may delete it when storage runs low.
        Logger2.setFile("${applicationContext.cacheDir.absolutePath}/Logs.txt", Log.VERBOSE, 200000)
        Logger2.getLogger().setEnabled(true)
    }

    private fun setDefaultDeviceName() {
        var userName = sharedPreferences.getString("userName")
        // A stored name is never overwritten. An empty device name is not saved, so the lookup
        // runs again on the next start.
        if (userName.isNullOrEmpty()) {
            userName = getDeviceUserName()
            if (userName.isNotEmpty()) {
                sharedPreferences.putString("userName", userName)
            }
        }
    }

    private fun getDeviceUserName(): String = deviceUtil.getUserName()

    private fun initKoin() {
        startKoin {
            androidContext(this@RenvoDexApplication)
            modules(
                listOf(
                    di.appModule,
                    app.di2.appModule,
                    utilitiesModule,
                    di2.appModule,
                    renvoDexModule
                )
            )
        }
    }
}
