/*
 * Stand-in for the crash reporter's starter (no registry serves it): it starts nothing, so no
 * crash is recorded or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
