/*
 * Exposes the rooted-device flag of ExtensionsRuntime as a top-level function.
 */
package com.gardatix.renvodex.utilities.extensions

fun isRooted()
        = ExtensionsRuntime.isRooted
