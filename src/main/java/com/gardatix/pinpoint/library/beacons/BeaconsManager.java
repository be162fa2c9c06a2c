/*
 * Loads a beacon configuration into local storage, then monitors one iBeacon region per stored
 * site and turns ranged beacons into BeaconEvent lists for BeaconStateManager. Construction binds
 * to the AltBeacon BeaconManager. Once its service connects, onBeaconServiceConnect writes the
 * config, builds the area, beacon and room state managers, and calls reloadBeacons to register the
 * regions. Entering a region starts ranging, and each ranging pass classifies distance into a
 * range state. It drops beacons of dismissed rooms, reporting their reach to the dismissal timer
 * manager instead, and posts the rest to the state manager in a background block. stopBeacons must
 * run before shutdownBeacons, which releases the managers, resets the lists and unbinds;
 * restartBeacons chains stop, shutdown and initializeBeacons.
 */
package com.gardatix.pinpoint.library.beacons;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.RemoteException;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.AssociatedBLDID;
import com.gardatix.pinpoint.model.BeaconConfig;
import com.gardatix.pinpoint.model.Entry;
import com.gardatix.pinpoint.model.Room;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Acts as the AltBeacon BeaconConsumer: after bind the library calls onBeaconServiceConnect, and
 * it uses getApplicationContext, bindService and unbindService below to reach its scanning
 * service.
 */
public class BeaconsManager implements BeaconConsumer
{
    protected static final String TAG = BeaconsManager.class.getSimpleName();

    /**
     * Rooms whose beacons are filtered out of ranging results; filled by
     * simulateLeavingRoomWithBeaconsArray, emptied by emptyFilteredOutRooms, shrunk by
     * emptyFilteredOutRoomsWithRoomID and reset in shutdownBeacons.
     */
    private ArrayList<APIRoom> mDismissedBeacons;
    /**
     * Regions started in reloadBeacons, kept so stopBeacons can stop ranging and monitoring on
     * exactly those regions.
     */
    private ArrayList<Region> mMonitoredRegions;

    private BeaconManager mBeaconManager;
    private BeaconRoomStateManager mBeaconRoomStateManager;
    private BeaconStateManager mBeaconStateManager;
    private BeaconAreaStateManager mBeaconAreaStateManager;
    private BeaconsPersistenceHelper mBeaconPersistenceHelper;
    private BeaconsListener mBeaconsListener;
    private BeaconConfig mBeaconConfig;
    private Context mContext;

    /**
     * Public and possibly null; when set, the ranging callback tells it whether each dismissed
     * room's beacon is back in reach or has really left.
     */
    public  BeaconDismissedManagerInterface mDismissedBeaconsCacheTimersManager;

    /**
     * When true, ranged beacons that are not dismissed are also dropped, so no ranging events
     * reach the state manager; simulated leave events are not affected.
     */
    private Boolean mIgnoreUpcomingEvents;

    /**
     * Constructor method
     * @param listener, class instance of the code instantiating the Beacons Manager
     */
    public BeaconsManager(Context context, BeaconsListener listener, BeaconConfig beaconConfig)
    {
        mContext = context;
        mMonitoredRegions = new ArrayList<Region>();
        mDismissedBeacons = new ArrayList<APIRoom>();
        mIgnoreUpcomingEvents = false;
        mBeaconsListener = listener;
        mBeaconConfig = beaconConfig;

        mBeaconPersistenceHelper = new BeaconsPersistenceHelper(context.getApplicationContext());
        // Runs after mBeaconsListener is assigned above, because verifyBluetooth reports its
        // result through that listener.
        verifyBluetooth();

        mBeaconManager = BeaconManager.getInstanceForApplication(context.getApplicationContext());

        // Foreground scans last 1100 ms; in background mode the wait between scans is 1800000 ms,
        // which is 30 minutes.
        mBeaconManager.setForegroundScanPeriod(1100);
        mBeaconManager.setBackgroundBetweenScanPeriod(1800000);

        // Detect the iBeacon layout:
        mBeaconManager.getBeaconParsers().clear();
        // AltBeacon layout syntax: bytes 2-3 must equal 0215, bytes 4-19 become id1 (the UUID),
        // 20-21 id2 (major), 22-23 id3 (minor), and byte 24 is the power used for distance; the
        // ranging code reads exactly these three identifiers.
        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // Binding is asynchronous; the library later calls onBeaconServiceConnect, where the
        // configuration is stored and regions are registered.
        mBeaconManager.bind(this);
    }

    public void pause()
    {
        if (mBeaconManager != null && mBeaconManager.isBound(this ))
        {
            // Background mode switches the library to its background scan timing, the 30 minute
            // gap set above; resume switches back to foreground scanning.
            mBeaconManager.setBackgroundMode(true);
        }
    }

    public void resume()
    {
        if (mBeaconManager != null && mBeaconManager.isBound(this ))
        {
            mBeaconManager.setBackgroundMode(false);
        }
    }

    public void destroy()
    {
        // stopBeacons must come first, because shutdownBeacons replaces mMonitoredRegions with an
        // empty list and the regions to stop would be lost.
        stopBeacons();
        shutdownBeacons();
    }

    /**
     * Completion once we connect to the underlying beacon services.
     * Fetch configuration file and start beacons
     */
    @Override
    public void onBeaconServiceConnect()
    {
        // Without a config there is nothing to store, so nothing is registered and ranging never
        // starts.
        if (mBeaconConfig != null && mBeaconPersistenceHelper != null) {
            // Database writes and manager creation run in a block handed to Application.executeOn
            // rather than directly in this library callback.
            Application.executeOn(0, new ICBlock() {
                @Override
                public void run()
                {
                    persistBeaconsConfiguration(mBeaconConfig);
                    if (mBeaconPersistenceHelper != null)
                    {
                        int numSites = mBeaconPersistenceHelper.numberOfRowsInSitesTable();
                        FileLog.i(TAG, numSites + " site(s) loaded from PinPoint configuration file");

                        // The area manager is built first because both the beacon and room state
                        // managers take it as a constructor argument; all three are rebuilt on
                        // every service connect.
                        mBeaconAreaStateManager = new BeaconAreaStateManager(mBeaconPersistenceHelper);
                        mBeaconStateManager = new BeaconStateManager(mBeaconPersistenceHelper, mBeaconAreaStateManager);
                        mBeaconRoomStateManager = new BeaconRoomStateManager(mContext, mBeaconPersistenceHelper, mBeaconAreaStateManager);

                        // A config that was rejected or had no usable site leaves the sites table
                        // empty after the reset, so the count is 0 and monitoring is stopped
                        // instead of reloaded.
                        if (numSites > 0)
                        {
                            FileLog.i(TAG, "PinPoint configuration loaded");
                            BeaconsManager.this.reloadBeacons();
                        }
                        else
                        {
                            FileLog.i(TAG, "No valid sites, stopping PinPoint ranging");
                            BeaconsManager.this.stopBeacons();
                        }
                    }
                }
            });
        }
        else
        {
            FileLog.i(TAG, "Could not deserialize PinPoint config because serializer was not initialized");
        }
    }


    /**
     * Fired upon persistence being initialized.
     */
    public void reloadBeacons()
    {
        FileLog.i(TAG, "reloadBeacons enter");

        // Stopping first clears every region from an earlier load, so calling reload twice does
        // not leave duplicate regions being monitored.
        stopBeacons();

        final ArrayList<Entry> allSites = getAllSitesFromDatabase();
        FileLog.i(TAG, allSites.toString());

        // The beacon state manager reloads its own data before any region is registered, so events
        // from the new regions meet up-to-date state.
        mBeaconStateManager.reloadBeacons();

        FileLog.i(TAG, "Number of beacon sites to register: " + allSites.size());
        for (final Entry entry : allSites) {
            final String uuid = entry.getUuid();
            final Identifier identifier = Identifier.parse(uuid);

            // A monitor notifier is set once per site inside the loop; each one starts ranging for
            // whatever region it is told it is inside of.
            mBeaconManager.setMonitorNotifier(new MonitorNotifier() {
                @Override
                public void didEnterRegion(Region region) {
                    FileLog.i(TAG, "Entering Region: " + region.toString());
                }

                @Override
                public void didExitRegion(Region region) {
                    FileLog.i(TAG, "Exiting Region: " + region.toString());
                }

                @Override
                public void didDetermineStateForRegion(int i, final Region region) {
                    FileLog.i(TAG, "I have just switched from seeing/not seeing beacons: " + (i == 1 ? "seeing" : "not seeing"));
                    // 1 is the AltBeacon INSIDE state; any other value means the device is
                    // outside, and ranging for that region is stopped.
                    if (i == 1) {
                        // A new range notifier is installed each time a region reports inside; it
                        // builds one event list per ranging pass and posts it as a single batch.
                        mBeaconManager.setRangeNotifier(new RangeNotifier() {
                            @Override
                            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {

                                final ArrayList<BeaconEvent> events = new ArrayList<BeaconEvent>();

                                // Each ranged beacon is first checked against every dismissed
                                // room's associated beacon IDs, then either filtered or turned
                                // into an event.
                                for (Beacon beacon : collection) {

                                    FileLog.i(TAG, "Beacon ranged with identifier " + beacon.toString() + " and about " + beacon.getDistance() + " meters away and timestamp: " + System.currentTimeMillis());

                                    Boolean shouldFilterOutBeaconEvent = false;

                                    if (mDismissedBeacons != null) {
                                        for (final APIRoom dismissedRoom : mDismissedBeacons) {
                                            for (AssociatedBLDID bldid : dismissedRoom.getAssociatedBLDIDs()) {
                                                // A match needs the UUID equal ignoring case and
                                                // major and minor equal; a beacon matching any
                                                // dismissed room is filtered even if that room is
                                                // far away.
                                                if (bldid.getUUID().equalsIgnoreCase(beacon.getId1().toString())) {
                                                    if (bldid.getMajorID().equals(beacon.getId2().toInt())) {
                                                        if (bldid.getMinorID().equals(beacon.getId3().toInt())) {

                                                            shouldFilterOutBeaconEvent = true;

                                                            // For a dismissed beacon the distance decides what
                                                            // the timer manager hears: 0.4 m gives BS_IMMEDIATE
                                                            // and 1.8 m gives BS_NEAR, both reported as within
                                                            // reach; 3.5 m gives BS_FAR, reported as left.
                                                            BeaconRangeState beaconRangeState = convertDistanceToBeaconState(beacon.getDistance());

                                                            // A distance of 0 or less gives BS_IDLE, which
                                                            // matches neither branch, so the timer manager is
                                                            // not told anything for that pass.
                                                            if (beaconRangeState == BeaconRangeState.BS_IMMEDIATE || beaconRangeState == BeaconRangeState.BS_NEAR) {
                                                                if (mDismissedBeaconsCacheTimersManager != null) {
                                                                    FileLog.i(TAG, "Dismissed beacon: " + dismissedRoom.getRoomID() + " back in reach");

                                                                    mDismissedBeaconsCacheTimersManager.dismissedBeaconWithinReach(dismissedRoom.getRoomID(), true);
                                                                }
                                                            } else if (beaconRangeState == BeaconRangeState.BS_FAR || beaconRangeState == BeaconRangeState.BS_UNKNOWN) {
                                                                if (mDismissedBeaconsCacheTimersManager != null) {
                                                                    FileLog.i(TAG, "Dismissed beacon: " + dismissedRoom.getRoomID() + " really left");

                                                                    mDismissedBeaconsCacheTimersManager.dismissedBeaconWithinReach(dismissedRoom.getRoomID(), false);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Only beacons that match no dismissed room, while events are
                                    // not being ignored, become events.
                                    if (!shouldFilterOutBeaconEvent && !mIgnoreUpcomingEvents)
                                    {
                                        // The UUID is upper-cased so events carry the same UUID
                                        // form as the leave events built in
                                        // simulateLeavingRoomWithBeaconsArray.
                                        String beaconUUIDStr = beacon.getId1().toString().toUpperCase();
                                        BeaconEvent event = new BeaconEvent();
                                        event.uuid = beaconUUIDStr;
                                        event.major = beacon.getId2().toInt();
                                        event.minor = beacon.getId3().toInt();
                                        event.newState = convertDistanceToBeaconState(beacon.getDistance());

                                        events.add(event);

                                        FileLog.i(TAG, "Beacon was not filtered.");
                                    }
                                    else
                                    {
                                        FileLog.i(TAG, "Beacon was filtered.");
                                    }
                                }

                                // Inside this anonymous RangeNotifier, this is the notifier
                                // instance, so the lock is on it and not on the BeaconsManager.
                                synchronized (this) {
                                    if (!events.isEmpty()) {
                                        // The block re-reads mBeaconStateManager when it runs and
                                        // skips the batch if shutdownBeacons has cleared it in the
                                        // meantime; an empty batch is never posted.
                                        Application.executeOn(4, new ICBlock() {
                                            @Override
                                            public void run() {
                                                if (mBeaconStateManager != null) {
                                                    mBeaconStateManager.handleBeaconEvents(events);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        try {
                            mBeaconManager.startRangingBeaconsInRegion(region);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Leaving a region stops only that region's ranging; its monitoring
                            // stays active so entering again restarts ranging.
                            mBeaconManager.stopRangingBeaconsInRegion(region);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            try {
                // The region's unique ID is the UUID string, and major and minor are null, so one
                // region matches every beacon under that site UUID.
                Region region = new Region(uuid, identifier, null, null);
                FileLog.i(TAG, "@@@monitoring for: " + uuid + ", " + "com.gardatix.beacon." + entry.getSiteId());
                mBeaconManager.startMonitoringBeaconsInRegion(region);
                // Only regions whose monitoring started without a RemoteException are recorded for
                // stopBeacons.
                mMonitoredRegions.add(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        FileLog.i(TAG, "reloadBeacons exit");
    }

    /**
     * Destroy monitoring regions
     */
    public void stopBeacons()
    {
        FileLog.i(TAG, "stopBeacons enter");

        // An empty or null list means nothing is registered, and the method only logs.
        if (mMonitoredRegions != null && mMonitoredRegions.size() > 0)
        {
            for (final Region region : mMonitoredRegions) {
                try {
                    if (mBeaconManager != null) {
                        // Ranging is stopped before monitoring for each region; a RemoteException
                        // on one region is printed and the loop goes on with the rest.
                        mBeaconManager.stopRangingBeaconsInRegion(region);
                        mBeaconManager.stopMonitoringBeaconsInRegion(region);

                        FileLog.i(TAG, "@@@stop monitoring for: " + region.getId1());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Clearing the list keeps a later stop call from stopping the same regions again.
            mMonitoredRegions.clear();
        }

        FileLog.i(TAG, "stopBeacons exit");
    }

    /**
     * Initialize
     */
    public void initializeBeacons()
    {
        // Repeats the constructor's scanner setup with a new persistence helper, without the
        // Bluetooth check; bind then triggers onBeaconServiceConnect again, which re-stores the
        // config and reloads regions.
        mBeaconPersistenceHelper = new BeaconsPersistenceHelper(mContext.getApplicationContext());
        mBeaconManager = BeaconManager.getInstanceForApplication(mContext.getApplicationContext());
        mBeaconManager.setForegroundScanPeriod(1100);
        mBeaconManager.setBackgroundBetweenScanPeriod(1800000);

        mBeaconManager.getBeaconParsers().clear();
        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        mBeaconManager.bind(this);
    }

    /**
     * shutdown the beacons manager
     */
    public void shutdownBeacons()
    {
        // Clean-up
        mDismissedBeacons = null;
        // Leaves the ignore flag off so a manager brought up again starts with ranging events let
        // through.
        mIgnoreUpcomingEvents = false;

        if (mBeaconPersistenceHelper != null)
        {
            // The helper is closed before the state managers are released, then dropped; every
            // public method here checks it for null afterwards.
            mBeaconPersistenceHelper.close();
        }

        if (mBeaconRoomStateManager != null)
        {
            mBeaconRoomStateManager.release();
        }
        mBeaconRoomStateManager = null;

        if (mBeaconStateManager != null)
        {
            mBeaconStateManager.release();
        }
        mBeaconStateManager = null;

        if (mBeaconAreaStateManager != null)
        {
            mBeaconAreaStateManager.release();
        }
        mBeaconAreaStateManager = null;

        mBeaconPersistenceHelper = null;

        // Fresh empty lists replace the old ones so stopBeacons, the dismissed-room methods and
        // the ranging filter still find a list after shutdown.
        mMonitoredRegions = null;
        mMonitoredRegions = new ArrayList<Region>();
        mDismissedBeacons = new ArrayList<APIRoom>();
        mIgnoreUpcomingEvents = false;

        // Unbind
        if (mBeaconManager != null && mBeaconManager.isBound(this)) {
            // Unbinding is skipped when not bound, so a second shutdown leaves the library
            // untouched.
            mBeaconManager.unbind(this);
        }
    }

    /**
     * Restart the beacons scanning
     */
    public void restartBeacons()
    {
        FileLog.i(TAG, "restartBeacons enter");

        // The three steps run in order inside one block, so stop still sees the monitored regions
        // before shutdown replaces the list, and initialize rebinds on a released manager.
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                BeaconsManager.this.stopBeacons();
                BeaconsManager.this.shutdownBeacons();
                BeaconsManager.this.initializeBeacons();
            }
        });
    }

    /**
     * Verification of actual Beacons configuration file existing is done through verification
     * of number of beacons provisioned
     *
     * @return true if beacons exist (i.e. company uses beacons), false otherwise
     */
    public Boolean isCompanyUsingBeacons()
    {
        if (mBeaconPersistenceHelper != null)
        {
            int numBeacons = mBeaconPersistenceHelper.numberOfRowsInBeaconsTable();

            FileLog.i(TAG, numBeacons + " Beacons Provisioned in the configuration file");

            // Counts stored beacon rows, not sites: a site with rooms but no beacon that passed
            // the major and minor checks counts as not using beacons.
            return (numBeacons > 0) ? true : false;
        }

        return false;
    }

    /**
     * Upcoming room entrances events to house, send via this API
     */
    public void ignoreAllUpcomingBeaconEvents(Boolean ignore)
    {
        // Passing true suppresses every non-dismissed ranging event until this is called with
        // false or the dismissed state is emptied or shut down.
        mIgnoreUpcomingEvents = ignore;
    }

    /**
     * Empty dismissed rooms payloads and ignored room entrance statuses.
     */
    public void emptyFilteredOutRooms()
    {
        // Clears all dismissed rooms and also turns ignoring back off, so every ranged beacon
        // produces events again.
        mDismissedBeacons.clear();
        mIgnoreUpcomingEvents = false;
    }

    /**
     * Remove the dismissed room with the given room ID.
     */
    public void emptyFilteredOutRoomsWithRoomID(String roomID)
    {
        // The list is rebuilt rather than edited in place; a ranging loop already iterating the
        // old list keeps iterating it unchanged.
        ArrayList<APIRoom> newDismissedBeacons = new ArrayList<APIRoom>();

        for (final APIRoom dismissedRoom : mDismissedBeacons)
        {
            // Room IDs compare ignoring case, and every entry with that ID is dropped, duplicates
            // included.
            if (!dismissedRoom.getRoomID().equalsIgnoreCase(roomID))
            {
                newDismissedBeacons.add(dismissedRoom);
            }
        }

        mDismissedBeacons = newDismissedBeacons;
    }

    /***********************************************************************************************
     CALCULATE STATE
     **********************************************************************************************/

    private BeaconRangeState convertDistanceToBeaconState(Double distance)
    {
        // Distances map as: 0 or less gives BS_IDLE, up to 0.5 m gives BS_IMMEDIATE, up to 2.0 m
        // gives BS_NEAR, anything farther gives BS_FAR; for example 2.0 is NEAR and 2.01 is FAR.
        BeaconRangeState state = BeaconRangeState.BS_IDLE;

        if (distance > 0)
        {
            if (distance <= 0.5) {
                state = BeaconRangeState.BS_IMMEDIATE;
            }
            else if (distance <= 2.0)
            {
                state = BeaconRangeState.BS_NEAR;
            }
            else
            {
                state = BeaconRangeState.BS_FAR;
            }
        }

        return state;
    }

    private void persistBeaconsConfiguration(BeaconConfig config)
    {
        if (mBeaconPersistenceHelper != null)
        {
            // The database is reset before anything is written, so a config that is null or has
            // the wrong version leaves it empty rather than keeping older sites.
            mBeaconPersistenceHelper.resetDatabase();

            if (config != null)
            {
                // Only a config whose version string equals "1.0.0" is stored; any other value or
                // null stores nothing.
                if (config.getCemaBeaconConfig() != null && config.getCemaBeaconConfig().equals("1.0.0"))
                {
                    List<Entry> entries = config.getEntries();

                    if (entries != null)
                    {
                        for (int j = 0; j < entries.size(); ++j)
                        {
                            Entry entry = entries.get(j);

                            // add building name if missing
                            String siteDescription = entry.getBuldingName();
                            if (siteDescription == null || siteDescription.length() == 0)
                            {
                                // An unnamed site gets "unknown_region" plus a number from 0 to
                                // 10000; this runs before the UUID check, so a skipped entry is
                                // renamed as well.
                                entry.setBuldingName("unknown_region" + randInt(0, 10000));
                            }

                            // The UUID becomes the monitored region's id1, so a site without one
                            // cannot be monitored and is not stored.
                            if (entry.getUuid() == null || entry.getUuid().length() == 0)
                            {
                                // Can't process this site config, keep going with others
                                continue;
                            }

                            if (mBeaconPersistenceHelper != null)
                            {
                                // The returned site row ID links each of this site's rooms to it.
                                Integer siteID = mBeaconPersistenceHelper.insertSiteEntry(entry);

                                List<Room> rooms = entry.getRooms();

                                if (rooms != null)
                                {
                                    for (int i = 0; i < rooms.size(); ++i)
                                    {
                                        Room room = rooms.get(i);
                                        String roomName = room.getRoomName();
                                        if (roomName == null || roomName.length() == 0)
                                        {
                                            room.setRoomName("unknown");
                                        }

                                        if (mBeaconPersistenceHelper != null)
                                        {
                                            // The returned area ID links each beacon stored below
                                            // to this room.
                                            Integer areaID = mBeaconPersistenceHelper.insertAreaRoom(room, siteID, -1);

                                            List<com.gardatix.pinpoint.model.Beacon> beacons = room.getBeacons();

                                            if (beacons != null)
                                            {
                                                for (int k = 0; k < beacons.size(); ++k)
                                                {
                                                    com.gardatix.pinpoint.model.Beacon beacon = beacons.get(k);

                                                    // Both major and minor must be non-empty strings
                                                    // whose values are 0 or more; for example major "5"
                                                    // with minor "-1" is not stored.
                                                    if (beacon.getImajor() != null && beacon.getImajor().length() > 0 &&
                                                            beacon.getIminor() != null && beacon.getIminor().length() > 0)
                                                    {
                                                        int major = Integer.valueOf(beacon.getImajor());

                                                        if (major > -1 && Integer.valueOf(beacon.getIminor()) > -1)
                                                        {
                                                            if (mBeaconPersistenceHelper != null)
                                                            {
                                                                // The beacon row is stored under the site's UUID,
                                                                // which is the UUID its region is monitored with.
                                                                mBeaconPersistenceHelper.insertBeacon(beacon, entry.getUuid(), areaID);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (mBeaconPersistenceHelper != null)
            {
                // The helper is closed once all writes for this config are done.
                mBeaconPersistenceHelper.close();
            }
        }
    }

    public void simulateLeavingRoomWithBeaconsArray(APIRoom room)
    {
        final ArrayList<BeaconEvent> events = new ArrayList<BeaconEvent>();

        // Beacons of a room with an empty or null ID list are never added to the dismissed list,
        // and no events are sent.
        ArrayList<AssociatedBLDID> beaconsInArea = (ArrayList<AssociatedBLDID>) room.getAssociatedBLDIDs();

        if (beaconsInArea != null && beaconsInArea.size() > 0) {

            Boolean alreadyDismissed = false;

            // The room is added only if no dismissed room has the same ID ignoring case, so
            // repeated calls do not duplicate it.
            for (final APIRoom dismissedRoom : mDismissedBeacons) {
                if (dismissedRoom.getRoomID().equalsIgnoreCase(room.getRoomID())) {
                    alreadyDismissed = true;
                }
            }

            if (!alreadyDismissed) {
                mDismissedBeacons.add(room);
            }
        }

        if (beaconsInArea != null)
        for (AssociatedBLDID bldid : beaconsInArea)
        {
            String beaconUUIDStr = bldid.getUUID().toUpperCase();
            BeaconEvent event = new BeaconEvent();
            event.uuid = beaconUUIDStr;
            event.major = bldid.getMajorID();
            event.minor = bldid.getMinorID();
            // Every beacon of the room is reported as BS_FAR, as though the device had walked
            // away; ranging afterwards filters these beacons and only feeds the timer manager.
            event.newState = BeaconRangeState.BS_FAR;

            events.add(event);
        }

        // Here the lock is on the BeaconsManager itself, unlike the ranging callback, which locks
        // its notifier.
        synchronized (this)
        {
            if (!events.isEmpty())
            {
                Application.executeOn(4, new ICBlock() {
                    @Override
                    public void run() {
                        // The field is copied once so the null check and the call use the same
                        // manager even if shutdownBeacons clears the field in between.
                        BeaconStateManager stateManager = mBeaconStateManager;
                        if (stateManager != null) {
                            stateManager.handleBeaconEvents(events);
                        }
                    }
                });
            }
        }
    }

    /**
     * Get all sites
     */
    public ArrayList<Entry> getAllSitesFromDatabase()
    {
        // Returns null, not an empty list, when the helper has been released by shutdownBeacons.
        if (mBeaconPersistenceHelper == null)
        {
            return null;
        }

        Cursor cursor = mBeaconPersistenceHelper.getAllSites();

        ArrayList<com.gardatix.pinpoint.model.Entry> allSites = new ArrayList<Entry>();

        // Each row becomes an Entry holding only the UUID and description columns; reloadBeacons
        // needs just the UUID to build a region.
        while (cursor.moveToNext())
        {
            Entry site = new Entry();
            site.setUuid(cursor.getString(cursor.getColumnIndex("site_uuid")));
            site.setBuldingName(cursor.getString(cursor.getColumnIndex("site_description")));
            allSites.add(site);
        }

        // The cursor is closed once every row has been read.
        if (!cursor.isClosed())
        {
            cursor.close();
        }

        return allSites;
    }

    public ArrayList<com.gardatix.pinpoint.model.Beacon> getAllBeaconsFromDatabase()
    {
        if (mBeaconPersistenceHelper == null)
        {
            return null;
        }

        Cursor cursor = mBeaconPersistenceHelper.getAllBeacons();

        ArrayList<com.gardatix.pinpoint.model.Beacon> allBeacons = new ArrayList<com.gardatix.pinpoint.model.Beacon>();

        while (cursor.moveToNext())
        {
            com.gardatix.pinpoint.model.Beacon beacon = new com.gardatix.pinpoint.model.Beacon();
            beacon.setBeaconName(cursor.getString(cursor.getColumnIndex("beacon_name")));
            // Major and minor are stored as integers but the model keeps strings, so each is
            // turned back into text, for example 12 becomes "12".
            beacon.setImajor(String.valueOf(cursor.getInt(cursor.getColumnIndex("beacon_major"))));
            beacon.setIminor(String.valueOf(cursor.getInt(cursor.getColumnIndex("beacon_minor"))));
            beacon.setUuid(cursor.getString(cursor.getColumnIndex("beacon_uuid")));
            beacon.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));

            allBeacons.add(beacon);
        }

        if (!cursor.isClosed())
        {
            cursor.close();
        }

        return allBeacons;
    }

    /**
     * Returns a random number between min and max, inclusively
     */
    public int randInt(int min, int max)
    {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        // For randInt(0, 10000), nextInt(10001) returns 0 to 10000, and adding min 0 keeps that
        // range.
        return randomNum;
    }

    @Override
    public Context getApplicationContext()
    {
        // The library uses this context to reach its service; the application context outlives any
        // activity that built this manager.
        if (mContext != null)
        {
            return mContext.getApplicationContext();
        }

        return null;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection)
    {
        // Unbinding goes through the application context, the same one bindService binds with, and
        // is skipped if any part is null.
        if (mContext != null && mContext.getApplicationContext() != null && serviceConnection != null)
        {
            mContext.getApplicationContext().unbindService(serviceConnection);
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i)
    {
        if (mContext != null)
        {
            // Binding uses the application context, so the service connection is not tied to the
            // caller's activity; with no context it returns false.
            return mContext.getApplicationContext().bindService(intent, serviceConnection, i);
        }

        return false;
    }

    private void verifyBluetooth()
    {
        try
        {
            // checkAvailability returning false means Bluetooth is present but off, and the
            // listener is told so.
            if (!BeaconManager.getInstanceForApplication(mContext).checkAvailability())
            {
                mBeaconsListener.onBluetoothTurnedOff();
            }
        }
        catch (RuntimeException e)
        {
            // A RuntimeException from the availability check is treated as the device lacking
            // Bluetooth LE support.
            mBeaconsListener.onBluetoothLENotSupported();
        }
    }
}
