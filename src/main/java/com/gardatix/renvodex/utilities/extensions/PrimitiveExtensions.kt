package com.gardatix.renvodex.utilities.extensions

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Awaits completion of all coroutines in this iterable and returns their results, using [onError] for failed jobs.
 *
 * @param onError Callback to handle exceptions and return an alternative value.
 * @return List of results (or fallback values for failed jobs).
 */
suspend fun <T> Iterable<Deferred<T>>.awaitAll(onError: (Throwable) -> T): List<T> =
    withContext(Dispatchers.Default) {
        this@awaitAll.map {
            async {
                try {
                    it.await()
                } catch (e: Throwable) {
                    onError(e)
                }
            }
        }
    }.awaitAll()

/**
 * Rounds the [Double] to the given number of decimal places.
 *
 * @param digits Number of digits after the decimal point.
 * @return Rounded [Double].
 */
internal fun Double.rounded(digits: Int): Double {
    val factor = 10.0.pow(digits)
    return round(this * factor) / factor
}

/**
 * Formats the [Double] as a string with the given number of decimal places.
 * Rounds to [digits] after the decimal point; if [digits] is 0 or negative,
 * the value rounded to the nearest integer is used.
 *
 * @param digits Number of digits after the decimal point.
 * @return Formatted [String] representation.
 */
internal fun Double.format(digits: Int): String {
    return if (digits <= 0) {
        this.roundToInt().toString()
    } else {
        String.format("%.${digits}f", this.rounded(digits))
    }
}

/**
 * Converts the integer to a hexadecimal string prefixed with "0x" and padded with leading zeros to a minimum [length].
 *
 * @param length Minimum total length of the hex string (after "0x" prefix) — default is 8.
 * @return The hex representation (e.g. "0x0000002a").
 */
fun Int.toHexString(length: Int = 8): String {
    //  Convert to hex and pad with leading zeros to at least `length`
    val hex = this.toUInt().toString(16).padStart(length, '0')
    return "0x$hex"
}

/**
 * Converts the long to a hexadecimal string prefixed with "0x" and padded with leading zeros to a minimum [length].
 *
 * @param length Minimum total length of the hex string (after "0x" prefix) — default is 8.
 * @return The hex representation (e.g. "0x0000002a").
 */
fun Long.toHexString(length: Int = 8): String {
    //  Convert to hex and pad with leading zeros to at least `length`
    val hex = this.toULong().toString(16).padStart(length, '0')
    return "0x$hex"
}

/**
 * Rounds the [Float] to the given number of decimal places.
 *
 * @param digits Number of digits after the decimal point.
 * @return Rounded [Float].
 */
internal fun Float.rounded(digits: Int): Float {
    val factor = 10.0.pow(digits).toFloat()
    return round(this * factor) / factor
}

/**
 * Formats the [Float] as a string with the given number of decimal places.
 * Rounds to [digits] after the decimal point; if [digits] is 0 or negative,
 * the value rounded to the nearest integer is used.
 *
 * @param digits Number of digits after the decimal point.
 * @return Formatted [String] representation.
 */
internal fun Float.format(digits: Int): String {
    return if (digits <= 0) {
        this.roundToInt().toString()
    } else {
        String.format("%.${digits}f", this.rounded(digits))
    }
}
