/*
 * Keeps the latest range state each beacon reported in each known area, derives each area's
 * nearest range, and turns range changes into stepwise enter and exit notifications. Areas are
 * loaded from the persistence helper at construction and by reloadAreas. handleBeaconStateChanges
 * records a batch of beacon changes, recomputes the nearest range of every area the batch touched,
 * and asks that area's Room whether its state changed; for each change it walks the ranges between
 * the old and new state, raising one event per step. Subscribers register under a key of area,
 * direction and range, and are called synchronously on the caller's thread while the manager's
 * monitor is held.
 */
package com.gardatix.pinpoint.library.beacons;

import android.database.Cursor;

import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BeaconAreaStateManager
{

    public static final String TAG = BeaconAreaStateManager.class.getSimpleName();

    private BeaconsPersistenceHelper mPersistenceHelper;
    /**
     * Rooms keyed by area id; each Room is asked to record the area's range state and to report
     * whether it changed.
     */
    private HashMap<Integer, Room> mAreaMapMaster;
    /**
     * Subscriber sets keyed by the string from formatAreaChangedKey, so a subscriber only hears
     * the exact area, direction and range it registered for.
     */
    private HashMap<String, Set<BeaconAreaChangeInterface>> mAreaEventSubscribers;

    /**
     * Scratch set of the area ids touched by the batch being processed; cleared at the start of
     * every batch.
     */
    private Set<Integer> mUpdatedAreaSet;
    private Set<Integer> mChangedAreaSet;

    // state for each beacon, per area
    private HashMap<Integer, HashMap<Integer, BeaconRangeState>> mAreaBeaconState;

    /**
     * The state map must exist before reloadAreas, which clears it and adds one empty beacon map
     * per area read from the database.
     */
    public BeaconAreaStateManager(BeaconsPersistenceHelper persistenceHelper)
    {
        mPersistenceHelper = persistenceHelper;
        mAreaEventSubscribers = new HashMap<>();
        mUpdatedAreaSet = new HashSet<>();
        mChangedAreaSet = new HashSet<>();
        mAreaBeaconState = new HashMap<>();
        reloadAreas(); // this will initialize the mAreaBeaconState HashMap
    }

    /**
     * Nulls every field, so this must be the last call; any later method would dereference null.
     */
    public void release()
    {
        mPersistenceHelper = null;
        mAreaBeaconState.clear();
        mAreaBeaconState = null;
        mAreaMapMaster.clear();
        mAreaMapMaster = null;
        mUpdatedAreaSet.clear();
        mUpdatedAreaSet = null;
        mChangedAreaSet.clear();
        mChangedAreaSet = null;
        mAreaEventSubscribers.clear();
        mAreaEventSubscribers = null;
    }

    /**
     * Area 7, enter, BS_NEAR gives the key "7-1-2". The set ignores a second registration of the
     * same subscriber under the same key, while one subscriber may hold many keys.
     */
    public void registerAreaEventSubscriber(Integer areaID, Boolean enter, BeaconRangeState state, BeaconAreaChangeInterface subscriber) {
        String areaKey = formatAreaChangedKey(areaID, enter, state);
        synchronized (this) {
            Set<BeaconAreaChangeInterface> subscriberSet = mAreaEventSubscribers.get(areaKey);
            if (subscriberSet != null)
                subscriberSet.add(subscriber);
            else {
                Set<BeaconAreaChangeInterface> newSet = new HashSet<>();
                newSet.add(subscriber);
                mAreaEventSubscribers.put(areaKey, newSet);
            }
        }
    }

    /**
     * Removes the subscriber from every key; emptied sets stay in the map and are skipped when
     * events are raised.
     */
    public void unregisterAreaEventSubscriber(BeaconAreaChangeInterface subscriber) {
        synchronized (this) {
            for (Set<BeaconAreaChangeInterface> areaSet : mAreaEventSubscribers.values())
            {
                if (areaSet != null)
                    areaSet.remove(subscriber);
            }
        }
    }

    /**
     * Recording and evaluation happen within one lock hold, so another batch cannot clear
     * mUpdatedAreaSet between the two steps.
     */
    public void handleBeaconStateChanges(ArrayList<BeaconChangeEvent> changeEvents)
    {
        synchronized (this)
        {
            updateAreaBeaconState(changeEvents);
            updateAreaRanges();
        }
    }

    /**
     * Rebuilds the area map and drops every recorded beacon state, so each area starts with no
     * beacons, and thus a nearest range of BS_IDLE, until new events arrive. Areas absent from the
     * database get no entry, and later events for them are only logged.
     */
    public void reloadAreas() {
        mAreaMapMaster = getAllAreasFromDatabase();
        mAreaBeaconState.clear();
        if( mAreaMapMaster != null && mAreaMapMaster.size() > 0 ) {
            for(Integer areaID : mAreaMapMaster.keySet() ) {
                HashMap<Integer, BeaconRangeState> beaconRangeState = new HashMap<>();
                mAreaBeaconState.put(areaID, beaconRangeState);
            }
        }
    }

    /**
     * Only the latest state per beacon id is kept; entries are overwritten, never removed, so a
     * beacon that went idle stays recorded as BS_IDLE.
     */
    private void updateAreaBeaconState(ArrayList<BeaconChangeEvent> changeEvents)
    {
        mUpdatedAreaSet.clear();

        for( BeaconChangeEvent ev : changeEvents )
        {
            // Events with a negative area id are skipped entirely; a non-negative id is marked as
            // updated even if the area is unknown.
            if (ev.areaId >= 0)
            {
                mUpdatedAreaSet.add(ev.areaId);
                HashMap<Integer, BeaconRangeState> beaconRangeState = mAreaBeaconState.get(ev.areaId);
                if( beaconRangeState != null )
                {
                    FileLog.i(TAG, "Updating area: " + ev.areaId + " with state: " + ev.newBeaconState );
                    beaconRangeState.put(ev.beaconId, ev.newBeaconState);
                }
                else
                {
                    FileLog.i(TAG, "updateaAreaBeaconState: Area with areaID: " + ev.areaId + " is not in mAreaBeaconState!!!");
                }
            }
        }
    }

    /**
     * For each touched area the nearest range is handed to its Room; an event walk starts only
     * when the Room reports a change, beginning from the previous state it returns.
     */
    private void updateAreaRanges()
    {
        mChangedAreaSet.clear();
        if( mUpdatedAreaSet != null && mUpdatedAreaSet.size() > 0 )
        {
            for(Integer areaID : mUpdatedAreaSet )
            {
                BeaconRangeState range = getNearestRange(areaID);
                FileLog.i(TAG, "Nearest Range is : " + range );
                BeaconRangeState curState = BeaconRangeState.BS_IDLE;
                Room region = mAreaMapMaster.get(areaID);
                if( region != null )
                {
                    FileLog.i(TAG, "Checking if there was a change for area: " + areaID );
                    // The code treats first as the changed flag and second as the state to walk
                    // from; the curState passed in is BS_IDLE on every iteration.
                    Tuple<Boolean, BeaconRangeState> stateChange = region.setBeaconAreaState(range, curState);
                    if( stateChange.first ) {
                        FileLog.i(TAG, "Firing state change for area: " + areaID + " from state: " + stateChange.second + " to state: " + range);
                        fireStateChangedEvent(areaID, stateChange.second, range);
                    }
                }
                else
                {
                    FileLog.i(TAG, "updateAreaRanges: Area with areaID: " + areaID + " is not in mAreaMapMaster!!!");
                }
            }
        }
    }

    /**
     * Returns the lowest ordinal among the area's beacons, starting from BS_IDLE, so an area with
     * no beacons is idle. Beacons at BS_NEAR and BS_FAR give BS_NEAR; BS_UNKNOWN, ordinal 0,
     * outranks every other state.
     */
    private BeaconRangeState getNearestRange(Integer areaID)
    {
        BeaconRangeState range = BeaconRangeState.BS_IDLE;

        HashMap<Integer, BeaconRangeState> beaconAreaStates = mAreaBeaconState.get(areaID);
        if( beaconAreaStates != null && beaconAreaStates.size() > 0 )
        {
            for (BeaconRangeState state : beaconAreaStates.values())
            {
                if( state.ordinal() < range.ordinal() )
                    range = state;
            }
        }
        return range;
    }

    // steps one range at a time from curState to targetState, raising enter events when moving closer and exit events when moving away
    private void fireStateChangedEvent(Integer areaID, BeaconRangeState curState, BeaconRangeState targetState)
    {
        // Moving closer: from BS_FAR to BS_IMMEDIATE the start is first stepped to BS_NEAR, so
        // enter events go out for BS_NEAR and then BS_IMMEDIATE, never for the range already held.
        if( curState.ordinal() > targetState.ordinal() ) {
            if( curState.ordinal() > BeaconRangeState.BS_UNKNOWN.ordinal() )
                curState = BeaconRangeState.values()[curState.ordinal() - 1];
            while( curState.ordinal() >= targetState.ordinal() ) {
                raiseAreaChangedEvent(areaID, true, curState );
                // Stops at BS_UNKNOWN so the index never goes below zero.
                if( curState.ordinal() > BeaconRangeState.BS_UNKNOWN.ordinal() )
                    curState = BeaconRangeState.values()[curState.ordinal() - 1];
                else
                    break;
            }
        } else
            while( curState.ordinal() < targetState.ordinal() ) {
                // Moving away raises an exit for each range being left: BS_IMMEDIATE to BS_IDLE
                // gives exits for BS_IMMEDIATE, BS_NEAR and BS_FAR. Equal states run neither loop,
                // so no event is raised.
                raiseAreaChangedEvent(areaID, false, curState );
                curState = BeaconRangeState.values()[curState.ordinal()+1];
            }
    }

    /**
     * One event object is shared by all subscribers of the key, and only id, direction and state
     * are set, so areaName stays null. The lock is re-entered when this is called from
     * handleBeaconStateChanges.
     */
    private void raiseAreaChangedEvent(Integer areaID, Boolean enterState, BeaconRangeState newState)
    {

        String areaChangedKey = formatAreaChangedKey(areaID, enterState, newState);

        FileLog.i(TAG, "Raising area changed for areakey: " + areaChangedKey );

        synchronized (this) {
            Set<BeaconAreaChangeInterface> areaEventSubscribers = mAreaEventSubscribers.get(areaChangedKey);
            if( areaEventSubscribers != null && areaEventSubscribers.size() > 0 )
            {
                BeaconAreaChangeEvent eventInfo = new BeaconAreaChangeEvent();
                eventInfo.areaId = areaID;
                eventInfo.enterState = enterState;
                eventInfo.targetState = newState;
                for( BeaconAreaChangeInterface changedInterface : areaEventSubscribers )
                {
                    FileLog.i(TAG, "Passing raised event to subscriber");
                    changedInterface.handleAreaChangeEvent(eventInfo);
                }
            }
        }
    }

    private String formatAreaChangedKey(Integer areaID, Boolean enterState, BeaconRangeState toState)
    {
        // Direction is encoded as 1 for enter and 0 for exit, and the range by its ordinal.
        return  String.valueOf(areaID) + "-" + (enterState ? "1" : "0") + "-" + toState.ordinal();
    }

    /**
     * Returns null without a persistence helper and an empty map when there are no rows; when rows
     * share an area_id, only the last one is kept. The cursor is closed after all rows are read.
     */
    private HashMap<Integer, Room> getAllAreasFromDatabase() {
        if( mPersistenceHelper == null )
            return null;
        Cursor cursor = mPersistenceHelper.getAllAreas();
        Room area;
        HashMap<Integer, Room> map = new HashMap<>();
        while (cursor.moveToNext()) {
            area = new Room();
            area.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
            area.setRoomName(cursor.getString(cursor.getColumnIndex("area_name")));
            area.setRoomID(cursor.getString(cursor.getColumnIndex("area_fusion_id")));
            area.setSiteId(cursor.getInt(cursor.getColumnIndex("site_id")));
            area.setParentAreaId(cursor.getInt(cursor.getColumnIndex("parent_area_id")));
            map.put(area.getAreaId(), area);
        }

        if( !cursor.isClosed() )
            cursor.close();

        return map;
    }

}
