/*
 * Binds to and unbinds from a service found by intent action and package. bind first checks that
 * the package manager resolves the intent, optionally starts the service in the foreground, then
 * binds with BIND_AUTO_CREATE. Connection events go to the caller's lambdas. Exceptions thrown
 * there are logged, not propagated. unbind both unbinds and stops the service. Each step sits in
 * its own try, so a failed unbind still lets stopService run.
 */
package com.gardatix.renvodex.utilities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.gardatix.renvodex.utilities.Common.Logging

class ServiceBinder(private val intentAction: String, private val intentPackage: String, private val onConnected: (service: IBinder) -> Unit, private val onDisconnected: () -> Unit, private val foreground: Boolean = false) {
    private var isBound = false
    /**
     * The log prefix names the package and action, so the output shows which of several binders
     * produced a line.
     */
    private val MODULE = "${TAG}[$intentPackage $intentAction]"

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Logging.w(TAG, "$MODULE.onServiceConnected  $name")

            // The catch keeps an exception from the caller's handler from reaching the system's
            // connection callback.
            try {
                onConnected(binder)
            } catch (e: Exception) {
                Logging.e(TAG, "$MODULE.onServiceConnected  EXCEPTION  $e")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logging.w(TAG, "$MODULE.onServiceDisconnected  $name")

            try {
                onDisconnected()
            } catch (e: Exception) {
                Logging.e(TAG, "$MODULE.onServiceDisconnected  EXCEPTION  $e")
            }
        }
    }

    companion object {
        private const val TAG = "service.binder"
    }

    private fun createIntent(): Intent {
        return Intent(intentAction).apply {
            setPackage(intentPackage)
        }
    }

    fun bind(context: Context) {
        Logging.w(TAG, "$MODULE.bind")
        val intent = createIntent()
        // If no service matches the explicit package and action, the binder does nothing except
        // log. No callback fires in that case.
        val resolved = context.packageManager.queryIntentServices(intent, 0)
        if (resolved != null && resolved.isNotEmpty()) {
            if (foreground) {
                // The service is started before binding, so it stays running as a started service
                // and not only while bound.
                ContextCompat.startForegroundService(context, intent)
            }
            isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } else {
            Logging.e(TAG, "$MODULE.bind  service does not exist")
        }
    }

    fun unbind(context: Context) {
        Logging.w(TAG, "$MODULE.unbind")
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example after bind found no service. That exception is logged here.
            context.unbindService(connection)
        } catch (e: Exception) {
            Logging.e(TAG, "$MODULE.unbind  EXCEPTION  $e")
        }
        try {
            context.stopService(createIntent())
        } catch (e: Exception) {
            Logging.e(TAG, "$MODULE.unbind  EXCEPTION  $e")
        }
        isBound = false
    }
}
