package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareMyScreenActivityTest {

    @After
    public void closeScreen() throws Exception {
        HomeTestSupport.closeScreens();
    }

    @Test
    public void wrongFormatAddressIsRefused() {
        ShareMyScreenRenvoDexActivity screen = HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.url)).setText("300.1.2.3");
        ((TextView) screen.findViewById(R.id.air_media_code)).setText("1234");
        screen.findViewById(R.id.share_with_air_media_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView refusal = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.renvodex_subtitle_txt) != null) {
                refusal = dialog.findViewById(R.id.renvodex_subtitle_txt);
            }
        }
        assertEquals(screen.getString(R.string.EMPTY_URL_ALERT_MESSAGE), refusal.getText().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog.findViewById(R.id.renvodex_subtitle_txt) != null || !dialog.isShowing()); // no wait overlay over it
        }
        assertNull(screen.getStoreConnectedRenvoDexIPAddress());
    }
}
