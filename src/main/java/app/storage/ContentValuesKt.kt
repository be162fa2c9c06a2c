/*
 * Builds a ContentValues from key–value pairs, picking the typed put overload from each value's
 * runtime type. A null value becomes putNull.
 */
package app.storage

import android.content.ContentValues

fun contentValuesOf(vararg pairs: Pair<String, Any?>) = ContentValues(pairs.size).apply {
    for ((key, value) in pairs) {
        // Any other type, such as a Char or a List, throws IllegalArgumentException. A repeated
        // key keeps its last value.
        when (value) {
            null -> putNull(key)
            is String -> put(key, value)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is Boolean -> put(key, value)
            is Float -> put(key, value)
            is Double -> put(key, value)
            is ByteArray -> put(key, value)
            is Byte -> put(key, value)
            is Short -> put(key, value)
            else -> throw IllegalArgumentException("Illegal value type ${value::class.java.canonicalName} for key \"$key\"")
        }
    }
}
