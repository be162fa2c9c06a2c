package com.gardatix.pinpoint;

import static com.gardatix.pinpoint.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatix.fusionstub.FusionServer;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.securepreferences.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** Sign-in, the version check and the room search, against the workplace server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkplaceServerTest {

    private FusionServer server;
    private Context context;
    private LoginActivity login;
    private Dialog lastDialog;

    @Before
    public void setUp() throws Exception {
        context = Application.getInstance();
        server = FusionStandIn.start(context);
        login = HomeTestSupport.start(LoginActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        HomeTestSupport.closeScreens();
        server.stop();
    }

    @Test
    public void signingInReachesTheHomeScreenAndSavesTheCredentials() throws Exception {
        signIn("alice@pinpoint.test", "alice-pass");

        Intent home = HomeTestSupport.nextScreen(login);
        assertEquals(Application.getInstance().homeActivityClass.getName(), home.getComponent().getClassName());
        assertTrue(FusionManager.getInstance().getmUserIsLoggedOn());
        SharedPreferences credentials = new SecurePreferences(context, "", "configuration.xml");
        assertEquals("alice@pinpoint.test", credentials.getString("Username", ""));
        assertEquals("alice-pass", credentials.getString("Password", ""));
        SharedPreferences preferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        assertEquals("Alice Moreau", preferences.getString("Friendly_Name", ""));
        assertTrue(preferences.getString("CardsLicense", "").contains("\"DialMeeting\":false"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndNothingIsSaved() throws Exception {
        signIn("alice@pinpoint.test", "not-her-password");

        assertEquals("The user name or password is incorrect.", text(nextDialog(), R.id.textViewUpgradeTitle));
        assertNull(nextScreenStarted());
        assertFalse(FusionManager.getInstance().getmUserIsLoggedOn());
        assertEquals("", new SecurePreferences(context, "", "configuration.xml").getString("Username", ""));
    }

    @Test
    public void eachVersionCheckRefusalShowsItsDialog() throws Exception {
        JsonObject version = server.data.getAsJsonObject("version");
        version.addProperty("MinClientVersion", 3);
        version.addProperty("ClientURLPath", "https://apps.pinpoint.test/pinpoint");
        signIn("alice@pinpoint.test", "alice-pass");
        Dialog phoneTooOld = nextDialog();
        assertEquals(context.getString(R.string.CLIENT_UPDATE_TITLE), text(phoneTooOld, R.id.textViewUpgradeTitle));
        assertEquals(context.getString(R.string.UPDATE), text(phoneTooOld, R.id.update_ok_btn));
        phoneTooOld.dismiss();

        version.addProperty("MinClientVersion", 1);
        version.addProperty("ServerVersionID", 1);
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(context.getString(R.string.SERVER_UPDATE_TITLE), text(nextDialog(), R.id.textViewUpgradeTitle));
        lastDialog.dismiss();

        version.addProperty("ServerVersionID", 2);
        JsonArray otherApp = new JsonArray();
        otherApp.add("RoomPanel");
        version.add("AppTypes", otherApp);
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(context.getString(R.string.BAD_APP_TYPE_SUBTITLE), text(nextDialog(), R.id.textViewUpgradeSubtitle));

        assertNull(nextScreenStarted());
        assertFalse(context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).contains("Fusion_Complete_URL"));
    }

    @Test
    public void aFederatedUserGoesToAzureAdWhichRefusesWithoutTheServersAzureSettings() throws Exception {
        server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("FederatedUser", true);
        signIn("bob@pinpoint.test", "bob-pass");

        String refusal = context.getString(R.string.PARAMETERS_MISSING_MESSAGE);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal));
        assertFalse(FusionManager.getInstance().getmUserIsLoggedOn());
        assertNull(nextScreenStarted());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void aRoomSearchByParametersPagesThroughTheMatchingFreeRooms() throws Exception {
        signIn("bob@pinpoint.test", "bob-pass");
        waitFor(() -> FusionManager.getInstance().getmUserIsLoggedOn());

        // as the search form sends it: four people or more, free for the next half hour
        HashMap<String, String> parameters = new HashMap<>();
        for (String key : new String[]{"RoomLocation", "RoomName", "AssetTypes", "EndPointType", "RoomCategory", "RegionPath"}) {
            parameters.put(key, "");
        }
        parameters.put("Capacity", "4");
        Date now = new Date();
        parameters.put("AvailibilityStart", DateUtils.getUTCDatetimeAsString(now));
        parameters.put("AvailibilityEnd", DateUtils.getUTCDatetimeAsString(new Date(now.getTime() + 30 * HomeTestSupport.MINUTE)));
        Intent results = new Intent(context, SearchSpaceSelect.class)
                .putExtra("searchParameters", new Gson().toJson(parameters))
                .putExtra("totalRecords", 3)
                .putExtra("startDate", now.getTime());

        SearchSpaceSelect select = HomeTestSupport.start(SearchSpaceSelect.class, results);
        assertEquals(2, select.pageSize);
        waitFor(() -> names(select).size() == 2 && !select.loadingRooms);
        assertEquals(Arrays.asList("Birch", "Dogwood"), names(select));
        assertTrue(select.moreResults);

        select.onLoadMore();
        waitFor(() -> names(select).size() == 3 && !select.loadingRooms);
        assertEquals(Arrays.asList("Birch", "Dogwood", "Fir"), names(select));
        assertFalse(select.moreResults);
    }

    private void signIn(String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** The next dialog of the sign-in screen (the progress dialog passed over). */
    private Dialog nextDialog() throws InterruptedException {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != lastDialog && latest.isShowing() && latest.findViewById(R.id.textViewUpgradeTitle) != null;
        });
        lastDialog = ShadowDialog.getLatestDialog();
        return lastDialog;
    }

    /** The next screen the sign-in screen started (the contacts permission request passed over). */
    private Intent nextScreenStarted() {
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> names(SearchSpaceSelect select) {
        List<String> names = new ArrayList<>();
        for (APIRoom room : select.nearbySpaces) {
            names.add(room.getRoomName());
        }
        for (APIRoom room : select.otherSpaces) {
            names.add(room.getRoomName());
        }
        return names;
    }
}
