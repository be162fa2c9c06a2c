package logging

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log: every line goes to Android's log and, once [setFile] names a file and the logger
 * is enabled, to that file too (lines below the file's level are left out; past its size the file
 * starts again from its newer half).
 */
object Logger2 {
    private var file: File? = null
    private var fileLevel = Log.VERBOSE
    private var maxSize = 0L
    private var enabled = false
    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @JvmStatic fun setFile(path: String, level: Int, maxSize: Int) {
        file = File(path)
        fileLevel = level
        this.maxSize = maxSize.toLong()
    }

    @JvmStatic fun getLogger(): Logger2 = this

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic fun verbose(tag: String?, message: String?) = write(Log.VERBOSE, tag, message)
    @JvmStatic fun debug(tag: String?, message: String?) = write(Log.DEBUG, tag, message)
    @JvmStatic fun log(tag: String?, message: String?) = write(Log.DEBUG, tag, message)
    @JvmStatic fun info(tag: String?, message: String?) = write(Log.INFO, tag, message)
    @JvmStatic fun i(tag: String?, message: String?) = write(Log.INFO, tag, message)
    @JvmStatic fun warn(tag: String?, message: String?) = write(Log.WARN, tag, message)
    @JvmStatic fun error(tag: String?, message: String?) = write(Log.ERROR, tag, message)
    @JvmStatic fun logError(tag: String?, message: String?) = write(Log.ERROR, tag, message)
    @JvmStatic fun e(tag: String?, message: String?) = write(Log.ERROR, tag, message)
    @JvmStatic fun q(tag: String?, message: String?) = write(Log.ERROR, tag, message)

    @Synchronized
    private fun write(level: Int, tag: String?, message: String?) {
        Log.println(level, tag ?: "RenvoDex", message ?: "")
        val target = file ?: return
        if (!enabled || level < fileLevel) return
        try {
            if (maxSize > 0 && target.length() > maxSize) {
                val text = target.readText()
                target.writeText(text.substring(text.length / 2))
            }
            target.appendText("${stamp.format(Date())} ${"--VDIWEA"[level]}/$tag: $message\n")
        } catch (e: Exception) {
            Log.w("Logger2", "log file not written: $e")
        }
    }
}
