package com.gardatix.pinpoint.library.gal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardatix.activesyncstub.ActiveSyncServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The directory search behind the new event's attendee field, against the ActiveSync stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GALSearchTest {
    private ActiveSyncServer server;

    @Before
    public void startServer() throws Exception {
        server = new ActiveSyncServer(0, ActiveSyncServer.defaultData());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActiveSyncManager manager(String password) {
        ActiveSyncManager manager = new ActiveSyncManager(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.port(),
                "pinpoint", "alice", password, true, true, "", "", null);
        assertTrue(manager.Initialize());
        manager.setList(new ArrayList<>());
        return manager;
    }

    private List<Object> check(ActiveSyncManager manager) throws Exception {
        List<Object> outcome = new ArrayList<>();
        ConnectionChecker checker = new ConnectionChecker((ok, status, requestStatus, error) -> {
            outcome.add(ok);
            outcome.add(status);
        });
        checker.execute(manager).get();
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void provisionedDeviceFindsPeopleByNamePrefix() throws Exception {
        ActiveSyncManager manager = manager("alice-pass");
        assertEquals(true, check(manager).get(0));

        int[] found = {-1};
        GALSearch search = new GALSearch(manager);
        search.onSearchCompletedListener = (count, galSearch) -> found[0] = count;
        search.execute("car").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, found[0]);
        assertEquals("Carol Chen", manager.getList().get(0).getDisplayName());
        assertEquals("carlos@pinpoint.test", manager.getList().get(1).getEmail());
    }

    @Test
    public void wrongPasswordFailsTheConnectionCheck() throws Exception {
        List<Object> outcome = check(manager("wrong"));
        assertFalse((Boolean) outcome.get(0));
        assertEquals(401, outcome.get(1));
    }
}
