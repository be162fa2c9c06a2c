package com.gardatix.pinpoint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gardatix.fusionstub.FusionServer;
import com.gardatix.pinpoint.library.network.FusionManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the workplace server stand-in on a free port and points the app at it the way Settings >
 * Advanced does (Fusion domain, SSL off); forgets the FusionManager of an earlier test.
 */
public final class FusionStandIn {

    private FusionStandIn() { }

    public static FusionServer start(Context context) throws Exception {
        FusionServer server = FusionServer.start(0);
        context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit()
                .putString("Fusion_Domain_Host", "127.0.0.1:" + server.port())
                .putBoolean("sslstateresult", false)
                .commit();
        Field instance = FusionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /** Runs the main looper (where Volley and queue 3 deliver) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the workplace server");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
