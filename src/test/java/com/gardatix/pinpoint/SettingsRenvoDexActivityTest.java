package com.gardatix.pinpoint;

import static com.gardatix.pinpoint.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.gardatix.pinpoint.adapters.SettingsRenvoDexAdapter;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CachedFileProvider;
import com.gardatix.pinpoint.library.utils.FileLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsRenvoDexActivityTest {

    @After
    public void closeScreens() {
        HomeTestSupport.closeScreens();
    }

    @Test
    public void exportLogsHandsTheLogFileToTheMailAppThroughTheProvider() throws Exception {
        Application app = Application.getInstance();
        FusionManager.getInstance().setmUserIsLoggedOn(false);
        app.getSharedPreferences("PinPoint_Preferences", 0).edit().putBoolean("LoggingEnabled", true).commit();
        FileLog.open(new File(app.getCacheDir(), "Logs.txt").getPath(), 2, 2000000);
        FileLog.enableLogging(true);
        FileLog.w("Test", "a line to export");
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(gmail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("application/octet-stream");
        packages.addIntentFilterForActivity(gmail, send);
        Robolectric.setupContentProvider(CachedFileProvider.class, CachedFileProvider.AUTHORITY);

        SettingsRenvoDexActivity settings = HomeTestSupport.start(SettingsRenvoDexActivity.class, null);
        ListView list = settings.findViewById(R.id.settings_list_view);
        waitFor(() -> list.getOnItemClickListener() != null);
        list.performItemClick(null, SettingsRenvoDexAdapter.SettingsRowEXPORTLOGS, SettingsRenvoDexAdapter.SettingsRowEXPORTLOGS);

        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(log)) {
            String exported = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(exported, exported.contains("a line to export"));
        }
    }
}
