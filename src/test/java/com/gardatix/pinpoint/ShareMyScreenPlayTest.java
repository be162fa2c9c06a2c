package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gardatix.airmediaui.ScreenSharingTestSupportKt;
import com.gardatix.pinpoint.adapters.SettingsRenvoDexAdapter;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import stubs.receiver.ReceiverStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareMyScreenPlayTest {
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

    /** Types the stand-in's address and code and presents, granting the screen capture. */
    private static void present(ShareMyScreenActivity screen) throws Exception {
        ((TextView) screen.findViewById(R.id.url)).setText("127.0.0.1");
        ((TextView) screen.findViewById(R.id.air_media_code)).setText("1234");
        screen.findViewById(R.id.share_with_air_media_btn).performClick();
        Button present = screen.findViewById(R.id.share_with_air_media_btn);
        String pause = screen.getString(R.string.STOP_PRESENTATION_BUTTON);
        HomeTestSupport.awaitGranting(screen, () -> pause.contentEquals(present.getText()));
    }

    /** Presses the notification's position action; the screen it reopens shows the choice of positions. */
    private static ListView pressPositionAction() throws Exception {
        shadowOf(Application.getInstance()).clearNextStartedActivities();
        ScreenSharingTestSupportKt.pressNotificationAction("view");
        HomeTestSupport.waitFor(() -> shadowOf(Application.getInstance()).peekNextStartedActivity() != null);
        Intent reopened = shadowOf(Application.getInstance()).getNextStartedActivity();
        assertEquals(ShareMyScreenRenvoDexActivity.class.getName(), reopened.getComponent().getClassName());
        HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, reopened);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void theNotificationsPositionActionOffersThePositionsAndMovesTheReceiversScreen() throws Exception {
        receiver = ScreenSharingTestSupportKt.startReceiver("1234");
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FusionManager.getInstance().setmUserIsLoggedOn(false);
        ShareMyScreenRenvoDexActivity screen = HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, null);
        present(screen);

        int before = receiver.channel().screenPosition();
        ListView positions = pressPositionAction();
        assertEquals(5, positions.getCount());
        assertEquals(0, positions.getCheckedItemPosition()); // full screen
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, receiver.channel().screenPosition()); // dismissed: nothing is sent

        positions = pressPositionAction();
        positions.performItemClick(null, 4, 4); // lower right
        HomeTestSupport.waitFor(() -> RenvoDexManager.getInstance().getCurrentScreenPosition() == RenvoDexScreenPosition.LowerRight.value);
        assertEquals(RenvoDexScreenPosition.LowerRight.value, receiver.channel().screenPosition());
        assertEquals(RenvoDexScreenPosition.LowerRight.value, RenvoDexManager.getInstance().getCurrentScreenPosition());
    }

    @Test
    public void typedAddressConnectsToTheReceiverAndPlays() throws Exception {
        receiver = ScreenSharingTestSupportKt.startReceiver("1234");
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FusionManager.getInstance().setmUserIsLoggedOn(false);
        ShareMyScreenRenvoDexActivity screen = HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, null);
        // the device name the logged-out settings save is the name the receiver is given
        SettingsRenvoDexActivity settings = HomeTestSupport.start(SettingsRenvoDexActivity.class, null);
        ListView rows = settings.findViewById(R.id.settings_list_view);
        HomeTestSupport.waitFor(() -> rows.getOnItemClickListener() != null);
        rows.performItemClick(null, SettingsRenvoDexAdapter.SettingUserName, SettingsRenvoDexAdapter.SettingUserName);
        Dialog deviceName = ShadowDialog.getLatestDialog();
        ((TextView) deviceName.findViewById(R.id.device_name_editText)).setText("Meeting Laptop");
        deviceName.findViewById(R.id.device_name_save_btn).performClick();

        present(screen);
        Button present = screen.findViewById(R.id.share_with_air_media_btn);
        assertEquals("127.0.0.1", screen.getStoreConnectedRenvoDexIPAddress());
        assertEquals("Meeting Laptop", receiver.channel().username());

        screen.findViewById(R.id.disconnect_air_media_btn).performClick();
        String presentAgain = screen.getString(R.string.PRESENT_RENVODEX);
        HomeTestSupport.waitFor(() -> presentAgain.contentEquals(present.getText()));
        assertEquals(presentAgain, present.getText().toString());
    }
}
