package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gardatix.pinpoint.library.utils.FileLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    @Test
    public void chosenLogLevelIsTheOneFileLogHonours() throws Exception {
        AdvancedSettingsActivity activity = Robolectric.setupActivity(AdvancedSettingsActivity.class);
        activity.findViewById(R.id.log_level).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(FileLog.WARN);
        assertEquals("Log Level: Warn", ((TextView) activity.findViewById(R.id.log_level)).getText().toString());
        activity.findViewById(R.id.advance_setting_save_button).performClick();

        File log = new File(activity.getCacheDir(), "Logs.txt");
        FileLog.open(log.getPath(), 2, 2000000);
        FileLog.enableLogging(true);
        FileLog.getLogLevel(activity);
        FileLog.i("Test", "an info line");
        FileLog.w("Test", "a warning line");

        String written = new String(Files.readAllBytes(log.toPath()));
        assertFalse(written.contains("an info line"));
        assertTrue(written.contains("a warning line"));
    }
}
