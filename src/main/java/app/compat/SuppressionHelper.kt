/*
 * Adds and reads suppressed exceptions through Throwable.addSuppressed and getSuppressed when the
 * reported Android SDK level is 19 or higher. Otherwise it falls back to the superclass
 * implementations. BuildVersion reads the level once by reflection, so this code also runs where
 * android.os.Build does not exist.
 */
package app.compat

import c9.l_2

/**
 * Helpers for Java 7 suppressed exceptions.
 */
open class SuppressionHelper : l_2() {

    override fun a(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.a(cause, exception)
        }
    }

    override fun d(exception: Throwable): List<Throwable> {
        if (isSdkAtLeast(19)) {
            return exception.suppressed.asList()
        }
        return super.d(exception)
    }

    fun isSdkAtLeast(version: Int): Boolean {
        // An unknown SDK level counts as new enough
        val sdkVersion = BuildVersion.sdkVersion
        // For example, a level of 18 with version 19 returns false, which selects the superclass
        // path.
        return sdkVersion == null || sdkVersion >= version
    }

    object BuildVersion {
        // SDK_INT read reflectively; null when unavailable or not positive
        @JvmField
        val sdkVersion: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
