/*
 * Lazily checks once whether the build tags contain "test-keys", caching the result.
 */
package com.gardatix.renvodex.utilities.extensions

import android.os.Build

internal object ExtensionsRuntime {
    val isRooted: Boolean by lazy {
        Build.TAGS?.let { !it.isNullOrBlank() && it.contains("test-keys") } == true
    }
}
