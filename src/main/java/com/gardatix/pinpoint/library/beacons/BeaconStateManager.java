/*
 * Keeps the in-memory range state of known beacons and passes each state change on to the area
 * state manager. Beacons and sites are read from the persistence helper into maps, and beacons are
 * looked up by an upper-cased "uuid:major:minor" key. Each batch of ranging events updates the
 * matching beacons, and a cleanup pass then resets to BS_IDLE any beacon not heard from within
 * CLEANUP_TIME_MS. A single main-thread timer repeats that cleanup while no events arrive.
 */
package com.gardatix.pinpoint.library.beacons;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.Beacon;
import com.gardatix.pinpoint.model.Entry;

import java.util.ArrayList;
import java.util.HashMap;

public class BeaconStateManager {
    public static final String TAG = BeaconStateManager.class.getSimpleName();

    private BeaconsPersistenceHelper mPersistenceHelper;
    /**
     * Keyed by Beacon.toString(); only written during reloads.
     */
    private HashMap<String, Beacon> mBeaconNamesMap;
    /**
     * Keyed by createBeaconID, so lookups for incoming events must build the key the same way.
     */
    private HashMap<String, Beacon> mBeaconIdsMap;
    /**
     * Keyed by site uuid; a later row with the same uuid replaces an earlier one.
     */
    private HashMap<String, Entry> mSiteInfoMap;
    private BeaconAreaStateManager mAreaStateManager;

    /**
     * Serves both as the expiry age for a beacon and as the delay of the cleanup timer.
     */
    private static final Long CLEANUP_TIME_MS = 10000l;
    /**
     * Bound to the main looper, so handleCleanupTimeout always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handleCleanupTimeout();
        }
    };

    public BeaconStateManager(BeaconsPersistenceHelper helper, BeaconAreaStateManager areaStateManager) {
        mPersistenceHelper = helper;
        mAreaStateManager = areaStateManager;
        mBeaconNamesMap = new HashMap<>();
        mBeaconIdsMap = new HashMap<>();
        mSiteInfoMap = new HashMap<>();
        // Sites load before beacons, and reloadBeacons calls areaStateManager.reloadAreas(), so
        // the area manager must already be usable here.
        reloadSites();
        reloadBeacons();
    }

    /**
     * Cancels the pending cleanup before dropping references; afterwards both reload methods
     * return early and performCleanup does nothing.
     */
    public void release() {
        handler.removeCallbacks(runnable);
        mPersistenceHelper = null;
        mAreaStateManager = null;
        mBeaconNamesMap = null;
        mBeaconIdsMap = null;
        mSiteInfoMap = null;
    }

    public void handleBeaconEvents(ArrayList<BeaconEvent> events) {
        ArrayList<BeaconChangeEvent> beaconChanges = new ArrayList<>();
        for (BeaconEvent event : events) {
            // For example, uuid "ab12" with major 5 and minor 3 gives "AB12:5:3".
            String beaconId = createBeaconID(event.uuid, event.major, event.minor);
            final Beacon beacon = mBeaconIdsMap.get(beaconId);
            if (beacon != null) {
                final Tuple<Boolean, BeaconRangeState> tuple
                        = beacon.setBeaconState(event.newState, BeaconRangeState.BS_IDLE);
                final boolean stateChanged = tuple.first;
                final BeaconRangeState oldState = tuple.second;
                if (stateChanged) {
                    FileLog.i(TAG, "Beacon range state changed, adding it to the change array ");
                    final BeaconChangeEvent changeEvent = new BeaconChangeEvent();
                    changeEvent.beaconId = beacon.getBeaconId();
                    changeEvent.areaId = beacon.getAreaId();
                    changeEvent.oldBeaconState = oldState;
                    changeEvent.newBeaconState = event.newState;
                    beaconChanges.add(changeEvent);
                }
                // Refreshed on every event for a known beacon, even when its state did not change,
                // which keeps performCleanup from idling it.
                beacon.setLastUpdateTimestamp(System.currentTimeMillis());
            } else {
                FileLog.i(TAG, "handleBeaconEvents: " +
                        "Beacon with beacon id: " + beaconId + " is not in mBeaconIdsMap!!!");
            }
        }
        // Runs before delivery so that expirations found now go to the area manager in the same
        // batch as this round's changes.
        performCleanup(beaconChanges);

        if (!beaconChanges.isEmpty()) {
            mAreaStateManager.handleBeaconStateChanges(beaconChanges);
        }

        // Restart the single cleanup timer instead of stacking another one
        handler.removeCallbacks(runnable);
        // Each batch pushes the next timeout 10 s further out, so the timer fires only after a
        // quiet period.
        handler.postDelayed(runnable, CLEANUP_TIME_MS);
    }

    public HashMap<String, Entry> getAllSites() {
        reloadSites();
        return mSiteInfoMap;
    }

    public void reloadBeacons() {
        //Get the beacons
        if (mPersistenceHelper == null) {
            return;
        }
        // Each reload replaces both beacon maps, so beacons missing from the database disappear
        // from lookups.
        Cursor beaconCursor = mPersistenceHelper.getAllBeacons();
        mBeaconNamesMap.clear();
        mBeaconIdsMap.clear();


        while (beaconCursor.moveToNext()) {
            Beacon beacon = new Beacon();
            beacon.setBeaconName(beaconCursor.getString(beaconCursor.getColumnIndex("beacon_name")));
            // Major and minor are stored as strings and parsed back below to build the lookup key.
            beacon.setImajor(String.valueOf(beaconCursor.getInt(beaconCursor.getColumnIndex("beacon_major"))));
            beacon.setIminor(String.valueOf(beaconCursor.getInt(beaconCursor.getColumnIndex("beacon_minor"))));
            beacon.setUuid(beaconCursor.getString(beaconCursor.getColumnIndex("beacon_uuid")));
            beacon.setAreaId(beaconCursor.getInt(beaconCursor.getColumnIndex("area_id")));
            beacon.setBeaconId(beaconCursor.getInt(beaconCursor.getColumnIndex("beacon_id")));

            mBeaconNamesMap.put(beacon.toString(), beacon);            

            String beaconID = createBeaconID(
                    beacon.getUuid(),
                    Integer.parseInt(beacon.getImajor()),
                    Integer.parseInt(beacon.getIminor()));
            mBeaconIdsMap.put(beaconID, beacon);
        }

        if (!beaconCursor.isClosed()) {
            beaconCursor.close();
        }

        // The area manager reloads after every beacon reload, not only at construction.
        mAreaStateManager.reloadAreas();
    }

    public void reloadSites() {
        //Get the sites
        if (mPersistenceHelper == null) {
            return;
        }
        Cursor siteCursor = mPersistenceHelper.getAllSites();
        mSiteInfoMap.clear();

        while (siteCursor.moveToNext()) {
            Entry siteInfo = new Entry();
            siteInfo.setUuid(siteCursor.getString(siteCursor.getColumnIndex("site_uuid")));
            siteInfo.setBuldingName(siteCursor.getString(siteCursor.getColumnIndex("site_description")));
            siteInfo.setSiteId(siteCursor.getInt(siteCursor.getColumnIndex("site_id")));
            mSiteInfoMap.put(siteInfo.getUuid(), siteInfo);
        }

        if (!siteCursor.isClosed()) {
            siteCursor.close();
        }
    }

    /**
     * Upper-casing makes lookups ignore the letter case of the uuid.
     */
    private String createBeaconID(String uuid, Integer major, Integer minor) {
        return uuid.toUpperCase() + ":" + major + ":" + minor;
    }

    private void performCleanup(ArrayList<BeaconChangeEvent> beaconChanges) {
        if (mBeaconIdsMap == null) {
            // already freed
            return;
        }
        // Only the map is copied; the Beacon objects are shared, so state changes made below stay
        // visible through the new map.
        final HashMap<String, Beacon> newMap = new HashMap<>(mBeaconIdsMap);
        final Long currentTimeMillis = System.currentTimeMillis();
        final Long invalidateInMillis = CLEANUP_TIME_MS;
        if (mBeaconIdsMap != null) {
            for (Beacon beacon : mBeaconIdsMap.values()) {
                final Long lastUpdate = beacon.getLastUpdateTimestamp();
                // With the last update at 1000 ms and the check at 11000 ms, the difference is
                // 10000, which is at least 10000, so the beacon is reset to BS_IDLE.
                if (currentTimeMillis - lastUpdate >= invalidateInMillis) {
                    final Tuple<Boolean, BeaconRangeState> tuple
                            = beacon.setBeaconState(BeaconRangeState.BS_IDLE, BeaconRangeState.BS_IDLE);
                    final boolean stateChanged = tuple.first;
                    final BeaconRangeState oldState = tuple.second;
                    if (stateChanged) {
                        FileLog.i(TAG, "Expired beacon " + beacon.toString() + " changed range state to idle");
                        final BeaconChangeEvent changeEvent = new BeaconChangeEvent();
                        changeEvent.beaconId = beacon.getBeaconId();
                        changeEvent.areaId = beacon.getAreaId();
                        changeEvent.oldBeaconState = oldState;
                        changeEvent.newBeaconState = BeaconRangeState.BS_IDLE;
                        beaconChanges.add(changeEvent);
                    }
                    // Resetting the timestamp means an idled beacon is not checked again for
                    // another 10 s.
                    beacon.setLastUpdateTimestamp(System.currentTimeMillis());
                }
            }
        }
        mBeaconIdsMap = newMap;
    }

    /**
     * Fires only after 10 s without events; it reposts itself so cleanup keeps repeating.
     */
    private void handleCleanupTimeout() {
        ArrayList<BeaconChangeEvent> beaconChanges = new ArrayList<>();
        performCleanup(beaconChanges);
        if (!beaconChanges.isEmpty()) {
            mAreaStateManager.handleBeaconStateChanges(beaconChanges);
        }
        handler.postDelayed(runnable, CLEANUP_TIME_MS);
    }
}
