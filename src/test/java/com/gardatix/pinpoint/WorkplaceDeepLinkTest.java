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

import com.gardatix.airmediaui.ScreenSharingTestSupportKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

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
        System.clearProperty("robolectric.bindRealServices");
        if (receiver != null) receiver.stop();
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

    /** Grants the screen capture that the screen asks for, until the condition holds. */
    private static void awaitGranting(Activity screen, BooleanSupplier condition) throws Exception {
        HomeTestSupport.waitFor(() -> {
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            if (request != null && request.requestCode == RenvoDexManager.SCREEN_CAST_REQUEST_CODE) {
                shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, ScreenSharingTestSupportKt.grantedCapture());
            }
            return condition.getAsBoolean();
        });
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
        Application.getInstance().getSharedPreferences("PinPoint_Preferences", 0).edit().putBoolean("AgreedToTermsAndConditions", true).commit();

        ShareMyScreenRenvoDexActivity screen = openLink("renvodex://?code=1357&user=Alice");
        String noAddress = screen.getString(R.string.EMPTY_URL_ALERT_MESSAGE);
        HomeTestSupport.waitFor(() -> shows(noAddress));

        screen = openLink("renvodex://127.0.0.1?code=2468&user=Alice");
        String refusal = screen.getString(R.string.EMPTY_CODE_ALERT_MESSAGE);
        awaitGranting(screen, () -> shows(refusal));
        assertNull(receiver.channel().username());

        screen = openLink("renvodex://127.0.0.1?code=1357&user=Alice");
        awaitGranting(screen, () -> receiver.channel().username() != null);
        assertEquals("Alice", receiver.channel().username());
    }
}
