package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.receiver.ReceiverStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareMyScreenPlayTest {

    @Test
    public void typedAddressConnectsToTheReceiverAndPlays() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ReceiverStandIn.Options options = new ReceiverStandIn.Options();
        options.name = "Room";
        options.code = "1234";
        ReceiverStandIn receiver = ReceiverStandIn.start(options);
        try {
            ShareMyScreenRenvoDexActivity screen = Robolectric.setupActivity(ShareMyScreenRenvoDexActivity.class);
            ((TextView) screen.findViewById(R.id.url)).setText("127.0.0.1");
            ((TextView) screen.findViewById(R.id.air_media_code)).setText("1234");
            screen.findViewById(R.id.share_with_air_media_btn).performClick();

            Button present = screen.findViewById(R.id.share_with_air_media_btn);
            String pause = screen.getString(R.string.STOP_PRESENTATION_BUTTON);
            long end = System.currentTimeMillis() + 90_000;
            while (!pause.contentEquals(present.getText()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
                if (request != null && request.requestCode == RenvoDexManager.SCREEN_CAST_REQUEST_CODE) {
                    shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
                }
                Thread.sleep(20);
            }
            assertEquals(pause, present.getText().toString());
        } finally {
            receiver.stop();
        }
    }
}
