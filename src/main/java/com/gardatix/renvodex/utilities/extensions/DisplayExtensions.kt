/*
 * Turns Android displays into diagnostic text and resolutions, using the real metrics that
 * getRealMetrics reports. Lookups by context go through the window manager's default display. The
 * getOnScreenDisplay variants pick the largest display by pixel area from DisplayManager or
 * DisplayManagerCompat. The private toDetailedString and StringBuilder.detailed helpers build the
 * one-line summaries that DisplayManager.detailed joins.
 */
package com.gardatix.renvodex.utilities.extensions

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import com.gardatix.renvodex.utilities.tools.RenvoDexResolution
import androidx.core.hardware.display.DisplayManagerCompat

/**
 * Produces a count followed by one tab-indented line per display, prefixed with its index in the
 * displays array.
 */
fun DisplayManager.detailed() = buildString {
    val displays = displays
    append("size= ${displays.size}")
    displays.forEachIndexed { index, display ->
        append("\n\t[$index]  ${display.toDetailedString()}")
    }
}

fun displayMetrics(context: Context): DisplayMetrics?
        = displayMetrics(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)

fun displayResolution(context: Context): RenvoDexResolution
        = displayResolution(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)

/**
 * Throws a NullPointerException when the array is empty, since largestDisplay then returns null.
 */
fun Array<out Display>.getOnScreenDisplay() = largestDisplay()!!

fun Array<out Display>.largestDisplay(): Display? {
    var largest: Display? = null
    var largestResolution = RenvoDexResolution.Zero
    for (display in this) {
        val resolution = display.toResolution()
        // The first display is always taken; a later one replaces it only with a strictly larger
        // area, or when the current resolution is not valid. So a 1920x1080 display that comes
        // after a 1080x1920 one leaves the first in place.
        if (largest == null || largestResolution.isNotValid || resolution.area > largestResolution.area) {
            largest = display
            largestResolution = resolution
        }
    }
    return largest
}

private fun Display.toDetailedString()
        = buildString {
        append("id= $displayId")
        append(" · name= $name")
        append(" · valid= ${isValid}")
        append(" · state= ")
        when (state) {
            Display.STATE_UNKNOWN       -> append("UNKNOWN")
            Display.STATE_OFF           -> append("OFF")
            Display.STATE_ON            -> append("ON")
            Display.STATE_DOZE          -> append("DOZE")
            Display.STATE_DOZE_SUSPEND  -> append("DOZE SUSPEND")
            Display.STATE_VR            -> append("VR")
            Display.STATE_ON_SUSPEND    -> append("SUSPEND")
            else                        -> append("UNKNOWN")
        }
        // Display.getMode needs API 23 (M), so the mode part is left out on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            append(" · mode= ").detailed(mode)
        }
        val flags = flags
        if (flags > 0) {
            val map = mapOf(
                "PROTECTED BUFFERS" to 0x00000001,
                "SECURE" to 0x00000002,
                "PRIVATE" to 0x00000004,
                "PRESENTATION" to 0x00000008,
                "ROUND" to 0x00000010)
            // Keeps each named bit that is set in flags, so flags 0x6 prints SECURE|PRIVATE; bits
            // missing from the map are not printed.
            val result = map.filter { (_, value) -> (flags and value) == value }
            append(" · flags= ${result.keys.joinToString("|")}")
        }
        val metrics = DisplayMetrics()
        getRealMetrics(metrics)
        append(" · metrics.real= ").detailed(metrics)
        val point = Point()
        getRealSize(point)
        append(" · point.real= ${point.x}x${point.y}")
        append(" · refresh.rate= ${refreshRate.format(2)}")
        append(" · rotation= $rotation")
    }

fun Display.toResolution(): RenvoDexResolution {
    val metrics = DisplayMetrics()
    // Real metrics give the full display size without subtracting system decoration areas.
    getRealMetrics(metrics)
    return RenvoDexResolution(metrics.widthPixels, metrics.heightPixels)
}

fun displayMetrics(manager: WindowManager): DisplayMetrics {
    val metrics = DisplayMetrics()
    // Reads the window manager's default display rather than the largest one chosen by
    // getOnScreenDisplay.
    manager.defaultDisplay.getRealMetrics(metrics)
    return metrics
}

fun displayResolution(manager: WindowManager): RenvoDexResolution {
    val metrics = displayMetrics(manager)
    // Widths are converted to Float here, whereas toResolution passes the Int pixel counts.
    return RenvoDexResolution(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
}

fun DisplayManagerCompat.getOnScreenDisplay(): Display {
    return displays.getOnScreenDisplay()
}

fun DisplayManager.getOnScreenDisplay() = displays.getOnScreenDisplay()

@TargetApi(Build.VERSION_CODES.M)
private fun StringBuilder.detailed(mode: Display.Mode) {
    with(mode) {
        append("$modeId ${physicalWidth}x$physicalHeight@${refreshRate.format(2)}")
    }
}

fun DisplayManager.isExternalDisplayAttached(): Boolean {
    // Any display beyond the first one counts as an attached external display
    val externalDisplays = displays
    return externalDisplays.size > 1
}

private fun StringBuilder.detailed(display: DisplayMetrics) {
    append("${display.widthPixels}x${display.heightPixels} ${display.density.format(2)} ${display.scaledDensity.format(2)} ${display.densityDpi}")
}
