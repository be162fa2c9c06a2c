package com.gardatix.pinpoint;

import static com.gardatix.pinpoint.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.gardatix.fusionstub.FusionServer;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.tutorial.SharedPreference;
import com.securepreferences.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private FusionServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Application.getInstance();
        server = FusionStandIn.start(context);
        HomeTestSupport.setUp(context, "alice@pinpoint.test", "alice-pass");
        HomeTestSupport.start(HomeRenvoDexActivity.class, null);
        waitFor(() -> FusionManager.getInstance().getmUserIsLoggedOn());
    }

    @After
    public void tearDown() throws Exception {
        HomeTestSupport.closeScreens();
        server.stop();
    }

    @Test
    public void loggingOutLeadsToShareMyScreenAtTheNextStart() throws Exception {
        SettingsActivity settings = HomeTestSupport.start(SettingsActivity.class, null);
        ListView list = settings.findViewById(R.id.settings_list_view);
        waitFor(() -> list.getOnItemClickListener() != null);
        list.performItemClick(null, 4, 4);
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.logout_ok_btn).performClick();
        waitFor(() -> !FusionManager.getInstance().getmUserIsLoggedOn());
        assertEquals("", new SecurePreferences(context, "", "configuration.xml").getString("Username", ""));

        NavigationActivity start = HomeTestSupport.start(NavigationActivity.class, null);
        Intent next = HomeTestSupport.nextScreen(start);
        assertEquals(ShareMyScreenRenvoDexActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theHideMeetingCardsRowTogglesItsOwnSettingAndNotTheHelpOne() throws Exception {
        SettingsActivity settings = HomeTestSupport.start(SettingsActivity.class, null);
        ListView list = settings.findViewById(R.id.settings_list_view);
        waitFor(() -> list.getOnItemClickListener() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        boolean help = new SharedPreference().getValue(context, "toggle_button_state");

        list.performItemClick(null, 8, 8);
        assertTrue(context.getSharedPreferences("PinPoint_Preferences", 0).getBoolean("Meeting_Card_Hide_Meeting", false));
        assertEquals(help, new SharedPreference().getValue(context, "toggle_button_state"));
    }
}
