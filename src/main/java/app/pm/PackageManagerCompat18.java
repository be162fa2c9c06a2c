/*
 * Calls the three-argument IPackageManager.getApplicationInfo, which takes a user id. It logs the
 * error and returns null when the remote call fails or the method cannot be linked.
 */
package app.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.RemoteException;
import android.util.Log;

/** Looks up application info through IPackageManager, returning null on failure. */
public class PackageManagerCompat18 extends PackageManagerCompat
{
    public static final String TAG = "IPackageManager18";

    public PackageManagerCompat18(IPackageManager manager) {
	super(manager);
    }

    @Override
    public ApplicationInfo getApplicationInfo( final String packageName, final int flags,
					       final int userId) {
        try {
	    // LinkageError is caught too, so a platform whose IPackageManager lacks this signature
	    // yields null instead of an error.
	    return manager.getApplicationInfo(packageName, flags, userId);
	} catch( final RemoteException | LinkageError e ) {
            Log.e(TAG, "getApplicationInfo", e);
	    return null;
	}
    }
}
