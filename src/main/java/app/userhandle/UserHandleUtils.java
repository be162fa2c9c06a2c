/*
 * Reads the numeric user id from an Android UserHandle and defines a user id constant of -2.
 */
package app.userhandle;

import android.os.UserHandle;

public class UserHandleUtils {
    public static final int USER_CURRENT = -2;

    public static int getUserId(UserHandle handle) throws Throwable {
        return handle.getIdentifier();
    }
}
