package com.gardatix.pinpoint;

import static com.gardatix.pinpoint.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatix.fusionstub.FusionServer;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeTestSupport.FrameworkTabHost.class, HomeTestSupport.FrameworkTabSpec.class})
public class BookSpaceActivityTest {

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
    public void aSearchListsTheMatchingRoomsAndOpeningOneShowsItsDetails() throws Exception {
        context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit().putBoolean("Book_Space_Card_Search", true).commit();
        BookSpaceActivity bookSpace = HomeTestSupport.start(BookSpaceActivity.class, null);
        waitFor(() -> bookSpace.getSupportFragmentManager().findFragmentByTag(BookSpaceActivity.SEARCH) != null);
        SearchFragment search = (SearchFragment) bookSpace.getSupportFragmentManager().findFragmentByTag(BookSpaceActivity.SEARCH);
        // in the area picker's tree of the workplace's regions: the second floor of the campus
        bookSpace.findViewById(R.id.search_area_layout).performClick();
        Intent areaIntent = HomeTestSupport.nextScreen(bookSpace);
        SearchAreaActivity area = HomeTestSupport.start(SearchAreaActivity.class, areaIntent);
        for (String region : new String[]{"Springfield", "HQ", "Floor 2"}) {
            ((android.view.View) findText(area.findViewById(R.id.search_city_name_container), region).getParent()).performClick();
        }
        area.findViewById(R.id.select_search_location_done_button).performClick();
        waitFor(area::isFinishing);
        search.onActivityResult(SearchFragment.ACTIVITY_RESULT_AREA, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        bookSpace.findViewById(R.id.search_btn).performClick();

        Intent results = HomeTestSupport.nextScreen(bookSpace);
        assertEquals(SearchSpaceSelect.class.getName(), results.getComponent().getClassName());
        SearchSpaceSelect select = HomeTestSupport.start(SearchSpaceSelect.class, results);
        waitFor(() -> names(select).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Dogwood", "Elm")), new HashSet<>(names(select)));

        ListView list = select.findViewById(R.id.location_list);
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof APIRoom)
                || !"Dogwood".equals(((APIRoom) list.getAdapter().getItem(position)).getRoomName())) {
            position++;
        }
        list.performItemClick(null, position, 0);
        Intent details = HomeTestSupport.nextScreen(select);
        assertEquals(SpaceDetailsActivity.class.getName(), details.getComponent().getClassName());

        SpaceDetailsActivity space = HomeTestSupport.start(SpaceDetailsActivity.class, details);
        assertEquals("Dogwood", ((TextView) space.findViewById(R.id.space_details_name)).getText().toString());
        assertEquals(context.getString(R.string.CAPACITY_OF, 12), ((TextView) space.findViewById(R.id.space_details_capacity)).getText().toString());
        assertTrue(((TextView) space.findViewById(R.id.space_details_features)).getText().toString().contains("Phone"));
    }

    @Test
    public void theLastSearchsFeaturesFillTheSearchFormOnceTheFeaturesAreKnown() throws Exception {
        // the user's last search, kept on the server, asked for a phone
        APIUser user = FusionManager.getInstance().getCachedUserResource();
        user.setSavedSearches(new ArrayList<>(Arrays.asList("rooms?AssetTypes=3")));
        FusionManager.getInstance().updateUserWithUser(user, new FusionListener() {
            @Override
            public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords) { }

            @Override
            public void onFusionRequestFailure(String APIString, Object returnError) { }
        });
        waitFor(() -> !FusionManager.getInstance().getCachedUserResource().getSavedSearches().isEmpty());
        context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit().putBoolean("Book_Space_Card_Search", true).commit();
        BookSpaceActivity bookSpace = HomeTestSupport.start(BookSpaceActivity.class, null);
        waitFor(() -> bookSpace.getSupportFragmentManager().findFragmentByTag(BookSpaceActivity.SEARCH) != null);
        SearchFragment search = (SearchFragment) bookSpace.getSupportFragmentManager().findFragmentByTag(BookSpaceActivity.SEARCH);
        waitFor(() -> search.assetTypesObjects != null);
        assertEquals("Phone", ((TextView) bookSpace.findViewById(R.id.features_value_txt)).getText().toString());
    }

    @Test
    public void aTaggedSearchIsKeptOnTheServerAndFillsTheSearchFormAgain() throws Exception {
        Intent results = new Intent(context, SearchSpaceSelect.class)
                .putExtra("searchParameters", "{\"RegionPath\":\"Springfield/HQ/Floor 2\"}");
        SearchSpaceSelect select = HomeTestSupport.start(SearchSpaceSelect.class, results);
        select.getSupportActionBar().getCustomView().findViewById(R.id.space_search_button).performClick();
        Dialog tagDialog = ShadowDialog.getLatestDialog();
        ((EditText) tagDialog.findViewById(R.id.tag_editText)).setText("Second floor");
        tagDialog.findViewById(R.id.ok_tag_btn).performClick();
        // the server keeps the search under its tag, and the user read again from the server holds it
        waitFor(() -> select.searchWasTagged
                && FusionManager.getInstance().getCachedUserResource().getSavedSearchesWithTags().size() == 1);

        FindASpaceActivity find = HomeTestSupport.start(FindASpaceActivity.class, null);
        find.getSupportActionBar().getCustomView().findViewById(R.id.search_tag_button).performClick();
        Intent taggedIntent = HomeTestSupport.nextScreen(find);
        TaggedSearchesActivity tagged = HomeTestSupport.start(TaggedSearchesActivity.class, taggedIntent);
        ListView list = tagged.findViewById(R.id.tag_listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tagContainer).performClick();
        tagged.onBackPressed();
        find.onActivityResult(1, Activity.RESULT_OK, shadowOf(tagged).getResultIntent());
        assertEquals("Springfield/HQ/Floor 2", ((TextView) find.findViewById(R.id.select_search_area_txt)).getText().toString());
    }

    private static TextView findText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
