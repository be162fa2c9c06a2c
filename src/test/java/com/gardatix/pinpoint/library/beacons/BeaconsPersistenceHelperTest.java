package com.gardatix.pinpoint.library.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.gardatix.pinpoint.model.Beacon;
import com.gardatix.pinpoint.model.Entry;
import com.gardatix.pinpoint.model.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeaconsPersistenceHelperTest {

    @Test
    public void siteAreaAndBeaconComeBackAndResetEmptiesThem() {
        BeaconsPersistenceHelper helper = new BeaconsPersistenceHelper(RuntimeEnvironment.getApplication());
        Entry site = new Entry();
        site.setUuid("F7826DA6-4FA2-4E98-8024-BC5B71E0893E");
        site.setBuldingName("HQ");
        Integer siteId = helper.insertSiteEntry(site);
        Room room = new Room();
        room.setRoomName("Board room");
        room.setRoomID("room-7");
        Integer areaId = helper.insertAreaRoom(room, siteId, -1);
        Beacon beacon = new Beacon();
        beacon.setBeaconName("door");
        beacon.setImajor("12");
        beacon.setIminor("34");
        helper.insertBeacon(beacon, site.getUuid(), areaId);

        assertEquals(1, helper.numberOfRowsInSitesTable());
        assertEquals(1, helper.numberOfRowsInBeaconsTable());
        try (Cursor areas = helper.getAllAreas()) {
            assertTrue(areas.moveToNext());
            assertEquals("room-7", areas.getString(areas.getColumnIndex("area_fusion_id")));
            assertEquals((int) siteId, areas.getInt(areas.getColumnIndex("site_id")));
            assertEquals(-1, areas.getInt(areas.getColumnIndex("parent_area_id")));
        }
        try (Cursor beacons = helper.getAllBeacons()) {
            assertTrue(beacons.moveToNext());
            assertEquals(12, beacons.getInt(beacons.getColumnIndex("beacon_major")));
            assertEquals(34, beacons.getInt(beacons.getColumnIndex("beacon_minor")));
            assertEquals((int) areaId, beacons.getInt(beacons.getColumnIndex("area_id")));
            assertEquals(site.getUuid(), beacons.getString(beacons.getColumnIndex("beacon_uuid")));
        }

        helper.resetDatabase();
        assertEquals(0, helper.numberOfRowsInSitesTable());
        assertEquals(0, helper.numberOfRowsInBeaconsTable());
        helper.close();
    }
}
