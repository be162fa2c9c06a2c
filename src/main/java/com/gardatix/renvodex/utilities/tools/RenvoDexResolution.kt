/*
 * Holds a width and height as floats, with lazily computed ratio and area. Equality is exact on
 * both sides, while ordering goes by area.
 */
package com.gardatix.renvodex.utilities.tools

import com.gardatix.renvodex.utilities.extensions.format

data class RenvoDexResolution(val width: Float, val height: Float) {
    constructor(w: Int, h: Int) : this(w.toFloat(), h.toFloat())

    val ratio: Float by lazy {
        // A zero height gives a ratio of 0 rather than infinity; for example, 1920x1080 gives
        // about 1.78.
        when (height != 0.0f) {
            true -> Math.abs(width / height)
            else -> 0.0f
        }
    }
    val area: Float by lazy { width * height }
    val isValid: Boolean by lazy { width > 0.0f && height > 0.0f }
    val isNotValid: Boolean by lazy { !isValid }

    /**
     * Distinct resolutions of equal area, such as 2x8 and 4x4, return 1.
     */
    operator fun compareTo(other: RenvoDexResolution) = when  {
        this == other -> 0
        (area < other.area) -> -1
        else -> 1
    }

    override fun equals(other: Any?): Boolean {
        val r = other as? RenvoDexResolution
        return (r != null) && (r.width == width) && (r.height == height)
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    /**
     * Sides are rounded to whole numbers for display; for example, 1919.6 prints as 1920.
     */
    override fun toString(): String {
        return "${Math.rint(width.toDouble()).toInt()}x${Math.rint(height.toDouble()).toInt()} (${ratio.format(
                2
        )},${area.format(2)})"
    }
    companion object {
        val Zero = RenvoDexResolution(0.0f, 0.0f)
    }
}
