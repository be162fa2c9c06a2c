/*
 * Helpers for styling and debugging views. dumpView and the private ViewGroup and SurfaceView dump
 * functions call each other to walk a hierarchy, and print builds one log line per view under the
 * "view.tree" tag. The padding argument is really the depth and grows by one per group level.
 * Converters turn display states, layer types, visibility and system UI flags into readable names.
 */
package com.gardatix.renvodex.utilities.extensions

import android.graphics.Rect
import android.graphics.Region
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextClock
import android.widget.TextView
import com.gardatix.renvodex.utilities.Common.Logging
import com.gardatix.renvodex.utilities.tools.RenvoDexResolution

/**
 * Sets the typeface only on direct TextView or TextClock children; nested groups are not descended
 * into.
 */
fun ViewGroup.applyTypeface(typeface: Typeface) {
    for (i in 0..childCount) {
        when(val child = getChildAt(i)) {
            is TextView -> child.typeface = typeface
            is TextClock -> child.typeface = typeface
        }
    }
}

/**
 * Sends each child either to the surface dump or back to dumpView, which recurses into further
 * groups.
 */
private fun ViewGroup.dump(padding: Int = 0) {
    for (i in 0 until childCount) {
        when(val child = getChildAt(i)) {
            is SurfaceView -> child.dump(padding)
            else -> child.dumpView(padding)
        }
    }
}

/**
 * Logs the usual view line followed by the bounds of the region the surface reports as
 * transparent, for example 0,0,1080,1920 1080x1920.
 */
private fun SurfaceView.dump(padding: Int = 0) {
    val region = Region()
    gatherTransparentRegion(region)
    val rect = region.bounds
    val value = " \u00b7 transparent-region= " + "${rect.left},${rect.top},${rect.right},${rect.bottom} ${(rect.right - rect.left)}x${(rect.bottom - rect.top)}".padEnd(16, ' ')
    Logging.w("view.tree", "${print(padding)}$value")
}

fun View.displayMetrics(): DisplayMetrics? {
    return displayMetrics(context)
}

fun View.displayResolution(): RenvoDexResolution {
    return displayResolution(context)
}

/**
 * Call with the default zero on the root; each nested ViewGroup level is logged one deeper.
 */
fun View.dumpView(padding: Int = 0) {
    Logging.w("view.tree", print(padding))
    if(this is ViewGroup) dump(padding + 1)
}

/**
 * The origin is the on-screen location and the size is the current width and height, so a view
 * that has not been laid out yet gives a zero-sized rectangle.
 */
fun View.getLayoutScreenBounds(): Rect {
    val loc = intArrayOf(0, 0)
    getLocationOnScreen(loc)
    return Rect(loc[0], loc[1], loc[0] + width, loc[1] + height)
}

fun View.getLayoutWindowBounds(): Rect {
    val loc = intArrayOf(0, 0)
    getLocationInWindow(loc)
    return Rect(loc[0], loc[1], loc[0] + width, loc[1] + height)
}

fun Int.toDisplayState(): String {
    return when(this) {
        Display.STATE_ON -> "STATE_ON"
        Display.STATE_OFF -> "STATE_OFF"
        Display.STATE_DOZE -> "STATE_DOZE"
        Display.STATE_DOZE_SUSPEND -> "STATE_DOZE_SUSPEND"
        Display.STATE_ON_SUSPEND -> "STATE_ON_SUSPEND"
        Display.STATE_UNKNOWN -> "STATE_UNKNOWN"
        else -> this.toString()
    }
}

fun Int.toLayerTypeString(): String {
    return when(this) {
        View.LAYER_TYPE_NONE -> "LAYER_TYPE_NONE"
        View.LAYER_TYPE_SOFTWARE -> "LAYER_TYPE_SOFTWARE"
        View.LAYER_TYPE_HARDWARE -> "LAYER_TYPE_HARDWARE"
        else -> toString()
    }
}

/**
 * Newer flags join the set only on SDK levels that define them, and a flag is reported only when
 * all of its bits are set.
 */
fun Int.toSystemUiVisibility(): String {
    val flags = mutableSetOf(
        View.SYSTEM_UI_FLAG_LOW_PROFILE to "SYSTEM_UI_FLAG_LOW_PROFILE",
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION to "SYSTEM_UI_FLAG_HIDE_NAVIGATION",
        View.SYSTEM_UI_FLAG_FULLSCREEN to "SYSTEM_UI_FLAG_FULLSCREEN",
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE to "SYSTEM_UI_FLAG_LAYOUT_STABLE",
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION to "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION",
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN to "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN"
    )
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
            flags.add(Pair(View.SYSTEM_UI_FLAG_IMMERSIVE, "SYSTEM_UI_FLAG_IMMERSIVE"))
            flags.add(Pair(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY"))
        }
    }
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  -> {
            flags.add(Pair(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, "SYSTEM_UI_FLAG_LIGHT_STATUS_BAR"))
        }
    }
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            flags.add(Pair(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, "SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR"))
        }
    }
    // For example, FULLSCREEN or LAYOUT_STABLE gives "SYSTEM_UI_FLAG_FULLSCREEN |
    // SYSTEM_UI_FLAG_LAYOUT_STABLE" in set insertion order, and zero gives an empty string.
    val visibility = mutableListOf<String>()
    for (flag in flags)
        if (and(flag.first) == flag.first)
            visibility.add(flag.second)
    return visibility.joinToString(" | ")
}

/**
 * Any value other than 1 or 0 is printed as its number.
 */
internal fun Int.toScreenStateString(): String {
    return when(this) {
        1 -> {
            "SCREEN_STATE_ON"
        }
        0 -> {
            "SCREEN_STATE_OFF"
        }
        else -> {
            this.toString()
        }
    }
}

internal fun Int.toVisibilityString(): String {
    return when(this) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> toString()
    }
}

/**
 * Builds a fixed-width line of depth, hex id, tag, state flags, visibility, z, size and edges. A
 * colour is added only for a ColorDrawable background, as a signed decimal int.
 */
private fun View.print(padding: Int): String {
    var value = "[" + padding.toString().padEnd(2, ' ') + "] "
    value += "id= " + id.toHexString().padEnd(8, '0')
    value += " \u00b7 tag= " + "$tag".padEnd(32, ' ')
    value += " \u00b7 shown= " + isShown.toString().padEnd(5, ' ')
    value += " \u00b7 opaque= " + isOpaque.toString().padEnd(5, ' ')
    value += " \u00b7 hw-accel= " + isHardwareAccelerated.toString().padEnd(5, ' ')
    value += " \u00b7 visibility= " + visibility.toVisibilityString().padEnd(7, ' ')
    value += " \u00b7 z= " + "$z".padEnd(5, ' ')
    value += " \u00b7 wxh= " + "${width}x${height}".padEnd(9, ' ')
    value += " \u00b7 l,t,r,b= " + "$left,$top,$right,$bottom".padEnd(20, ' ')
    val background = background as? ColorDrawable
    if (background != null) value += " \u00b7 background= " + background.color.toString().padEnd(16, ' ')
    value += " \u00b7 view= $this"
    return value
}
