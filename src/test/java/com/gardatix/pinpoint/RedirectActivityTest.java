package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

    @Test
    public void deepLinkStoresItsAddressAndGoesToTheSplash() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gardatix-renvodex://127.0.0.1?code=1234&user=Alice"));
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, link).setup().get();

        SharedPreferences browser = redirect.getSharedPreferences("BrowserURL", 0);
        assertEquals("127.0.0.1", browser.getString("IPAddress", null));
        assertTrue(browser.getBoolean("BrowserSchemaFlag", false));
        Intent splash = shadowOf(redirect).getNextStartedActivity();
        assertEquals(RenvoDexSplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("127.0.0.1 1234", splash.getStringExtra("RENVODEX_INFO"));
        assertEquals("Alice", splash.getStringExtra("RENVODEX_USER"));
        assertTrue(redirect.isFinishing());
    }
}
