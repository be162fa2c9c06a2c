package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gardatix.airmediaui.ScreenSharingTestSupportKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.receiver.ReceiverStandIn;

@RunWith(RobolectricTestRunner.class)
public class WorkplaceDeepLinkTest {
    private ReceiverStandIn receiver;

    @Before
    public void realSender() {
        ScreenSharingTestSupportKt.useRealSender();
    }

    @After
    public void stop() throws Exception {
        HomeTestSupport.closeScreens();
        ScreenSharingTestSupportKt.endRealSender(receiver);
    }

    /** Opens the link with the app closed: the redirect, the splash, the navigation, then share my screen. */
    private static ShareMyScreenRenvoDexActivity openLink(String link) throws Exception {
        HomeTestSupport.closeScreens();
        shadowOf(Application.getInstance()).clearNextStartedActivities(); // the screen capture asked for before
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        RenvoDexSplashScreen splash = HomeTestSupport.start(RenvoDexSplashScreen.class, HomeTestSupport.nextScreen(redirect));
        NavigationActivity navigation = HomeTestSupport.start(NavigationActivity.class, HomeTestSupport.nextScreen(splash));
        return HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, HomeTestSupport.nextScreen(navigation));
    }

    /** Presses disconnect once the screen presents, and waits until the sender is disconnected. */
    private static void disconnect(Activity screen) throws Exception {
        HomeTestSupport.awaitGranting(screen, () -> RenvoDexManager.getInstance().isServicePlaying());
        screen.findViewById(R.id.disconnect_air_media_btn).performClick();
        HomeTestSupport.waitFor(() -> RenvoDexManager.getInstance().isServiceStopped());
    }

    /** Whether a shown dialog holds the text. */
    private static boolean shows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (dialog.isShowing() && !found.isEmpty()) return true;
        }
        return false;
    }

    @Test
    public void aLinkConnectsWithItsCodeAndUserAWrongCodeIsRefusedAndALinkWithoutAnAddressIsNot() throws Exception {
        receiver = ScreenSharingTestSupportKt.startReceiver("1357");
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Application.getInstance().getSharedPreferences("PinPoint_Preferences", 0).edit().putBoolean("AgreedToTermsAndConditions", true)
                .putString("User_Name", "Meeting Laptop").commit();

        ShareMyScreenRenvoDexActivity screen = openLink("renvodex://?code=1357&user=Alice");
        String noAddress = screen.getString(R.string.EMPTY_URL_ALERT_MESSAGE);
        HomeTestSupport.waitFor(() -> shows(noAddress));

        screen = openLink("renvodex://127.0.0.1?code=2468&user=Alice");
        String refusal = screen.getString(R.string.EMPTY_CODE_ALERT_MESSAGE);
        HomeTestSupport.awaitGranting(screen, () -> shows(refusal));
        assertNull(receiver.channel().username());

        screen = openLink("renvodex://127.0.0.1?code=1357&user=Alice");
        HomeTestSupport.awaitGranting(screen, () -> receiver.channel().username() != null);
        assertEquals("Alice", receiver.channel().username());

        // the link's user is the link's connection's only: a later typed connection goes under the device name
        disconnect(screen);
        ((TextView) screen.findViewById(R.id.url)).setText("127.0.0.1");
        ((TextView) screen.findViewById(R.id.air_media_code)).setText("1357");
        screen.findViewById(R.id.share_with_air_media_btn).performClick();
        HomeTestSupport.awaitGranting(screen, () -> "Meeting Laptop".equals(receiver.channel().username()));
        assertEquals("Meeting Laptop", receiver.channel().username());
        disconnect(screen); // closing the navigation screen while presenting ends the app
    }
}
