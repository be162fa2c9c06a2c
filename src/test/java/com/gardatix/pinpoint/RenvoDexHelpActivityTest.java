package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenvoDexHelpActivityTest {

    @Test
    public void helpScreenShowsItsTitleFromResources() {
        RenvoDexHelpActivity activity = Robolectric.setupActivity(RenvoDexHelpActivity.class);
        TextView title = activity.findViewById(R.id.logo_image);
        assertEquals(activity.getString(R.string.HELP), title.getText().toString());
        assertEquals("Help", title.getText().toString());
    }
}
