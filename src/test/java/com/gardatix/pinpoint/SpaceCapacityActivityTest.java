package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpaceCapacityActivityTest {

    @Test
    public void pickedCapacityGoesBackToTheCaller() {
        SpaceCapacityActivity activity = Robolectric.setupActivity(SpaceCapacityActivity.class);
        ((CheckBox) activity.findViewById(R.id.checkBox3)).setChecked(true);
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("20", shadowOf(activity).getResultIntent().getStringExtra("capacity"));
    }
}
