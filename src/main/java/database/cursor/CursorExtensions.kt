/*
 * Null-aware column readers for Cursor. Each function checks isNull at the index first, returns
 * null for a SQL NULL, and otherwise calls the matching typed getter.
 */
package database.cursor

import android.database.Cursor

fun Cursor.getBlobOrNull(index: Int): ByteArray? = if (isNull(index)) null else getBlob(index)

fun Cursor.getDoubleOrNull(index: Int): Double? = if (isNull(index)) null else getDouble(index)

fun Cursor.getFloatOrNull(index: Int): Float? = if (isNull(index)) null else getFloat(index)

/**
 * The isNull check is needed because getInt returns a primitive, so it cannot report NULL by
 * itself.
 */
fun Cursor.getIntOrNull(index: Int): Int? = if (isNull(index)) null else getInt(index)

fun Cursor.getLongOrNull(index: Int): Long? = if (isNull(index)) null else getLong(index)

fun Cursor.getShortOrNull(index: Int): Short? = if (isNull(index)) null else getShort(index)

fun Cursor.getStringOrNull(index: Int): String? = if (isNull(index)) null else getString(index)
