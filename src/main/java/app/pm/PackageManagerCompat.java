/*
 * Abstract holder of an IPackageManager; each subclass decides how getApplicationInfo calls it and
 * what to return on failure.
 */
package app.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;

/** Wraps an IPackageManager */
public abstract class PackageManagerCompat {
    public final IPackageManager manager;

    public PackageManagerCompat(IPackageManager manager) {
	this.manager = manager;
    }

    public abstract ApplicationInfo getApplicationInfo( String packageName, int flags,
							int userId);
}
