package com.gardatix.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareMyScreenListsTest {

    private static final RenvoDexReceiverEndpoint ROOM = new RenvoDexReceiverEndpoint(
            "Room-12", "127.0.0.1", "2.1", "room-12", "_airplay._tcp", "RenvoDex", true, false);

    private static String firstRow(ShareMyScreenActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        PullListView list = screen.findViewById(R.id.air_media_list);
        ListAdapter adapter = list.getAdapter();
        TextView name = adapter.getView(1, null, list).findViewById(R.id.air_media_row_text);
        return name.getText().toString();
    }

    @After
    public void closeScreen() {
        HomeTestSupport.closeScreens();
    }

    @Test
    public void favouritesAndRecentsSurviveARestart() {
        Intent discovered = new Intent(RuntimeEnvironment.getApplication(), ShareMyScreenRenvoDexActivity.class)
                .putExtra("DiscoveredReceivers", new Gson().toJson(Collections.singletonList(ROOM)));
        ActivityController<ShareMyScreenRenvoDexActivity> first =
                Robolectric.buildActivity(ShareMyScreenRenvoDexActivity.class, discovered).setup();
        assertEquals("Room-12", firstRow(first.get()));
        PullListView list = first.get().findViewById(R.id.air_media_list);
        list.getAdapter().getView(1, null, list).findViewById(R.id.air_media_favorite_button).performClick();
        first.get().handleConnected(ROOM);
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        ShareMyScreenRenvoDexActivity second = HomeTestSupport.start(ShareMyScreenRenvoDexActivity.class, null);
        second.mFavoritesBtn.performClick();
        assertEquals("Room-12", firstRow(second));
        second.mRecentlyUsedDevicesBtn.performClick();
        assertEquals("Room-12", firstRow(second));
    }
}
