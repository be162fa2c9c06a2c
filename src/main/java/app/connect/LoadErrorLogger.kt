/*
 * Callback used when loading the sender. Errors are only passed to Logger2.i with their module,
 * code and message, and a connected completion starts connectToReceiver.
 */
package app.connect

import app.res.ResultCallback as Callback
import logging.Logger2

class LoadErrorLogger(private val deviceShare: DeviceShare) : Callback<Boolean> {
    override fun onError(module: String, errorCode: Int, message: String) {
        Logger2.i(
            LoadErrorLogger::class.java.simpleName,
            "loadRenvoDexSender ERROR module= $module code= $errorCode  message= $message"
        )
    }


    override fun onComplete(isConnected: Boolean) {
        // A false result ends here without connecting.
        if (!isConnected) return
        deviceShare.connectToReceiver()
    }
}
