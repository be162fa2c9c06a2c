/*
 * Tracks the one area the device is currently in, driven by enter and exit events for the BS_NEAR
 * range, and reports changes as local broadcasts carrying the area's RoomID. At construction it
 * reads the areas from persistence and subscribes itself to both directions for each. An enter for
 * another area while one is current is queued, and the oldest queued area is promoted when the
 * current area is exited. When no area is current and none is queued after an exit, an
 * out-of-range broadcast is sent. Broadcast work is handed to Application.executeOn and is skipped
 * if the context was released first.
 */
package com.gardatix.pinpoint.library.beacons;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeaconRoomStateManager implements BeaconAreaChangeInterface
{
    private static final String TAG = BeaconRoomStateManager.class.getSimpleName();

    private Context mContext;
    private BeaconsPersistenceHelper mPersistenceHelper;

    private HashMap<Integer, Room> mAllAreasMap;
    private BeaconAreaStateManager mAreaStateManager;
    /**
     * Area id of the current area, or -1 when there is none.
     */
    private Integer mCurrentArea;

    /**
     * Areas entered while another was current, oldest first; may hold duplicates.
     */
    ArrayList<Integer> mPendingEnterQueue;

    /**
     * With no persistence helper the map is null and nothing is subscribed, so no events arrive.
     */
    public BeaconRoomStateManager(Context context, BeaconsPersistenceHelper persistenceHelper, BeaconAreaStateManager stateManager)
    {
        mContext = context;
        mPersistenceHelper = persistenceHelper;
        mAreaStateManager = stateManager;
        mPendingEnterQueue = new ArrayList<>();
        mCurrentArea = -1;
        mAllAreasMap = getAllAreasFromDatabase();
        if( mAllAreasMap != null && !mAllAreasMap.isEmpty() ) {
            for( Map.Entry<Integer, Room> entry : mAllAreasMap.entrySet() ) {
                mAreaStateManager.registerAreaEventSubscriber(entry.getKey(), true, BeaconRangeState.BS_NEAR, this);
                mAreaStateManager.registerAreaEventSubscriber(entry.getKey(), false, BeaconRangeState.BS_NEAR, this);
            }
        }
    }

    /**
     * Unregistering stops further callbacks; blocks already scheduled see the null context and
     * send nothing.
     */
    public void release() {
        mContext = null;
        mPersistenceHelper = null;
        mAllAreasMap = null;
        mPendingEnterQueue = null;
        mCurrentArea = -1;
        if( mAreaStateManager != null ) {
            mAreaStateManager.unregisterAreaEventSubscriber(this);
            mAreaStateManager = null;
        }
    }

    /**
     * Same read as in the area state manager: null without a helper, and the last row wins for a
     * repeated area_id.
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

    /**
     * Only the direction is checked; the subscriptions made in the constructor are all for
     * BS_NEAR.
     */
    @Override
    public void handleAreaChangeEvent(BeaconAreaChangeEvent eventInfo) {
        if( eventInfo.enterState ) {
            FileLog.i(TAG, "Processing enter event");
            processEnterEvent(eventInfo); }
        else {
            FileLog.i(TAG, "Processing exit event");
            processExitEvent(eventInfo);
        }
    }

    /**
     * The first enter becomes current even when its Room lacks a RoomID or name, in which case no
     * broadcast goes out. An enter for the area already current is ignored; with 5 current, an
     * enter for 8 queues 8.
     */
    private void processEnterEvent(BeaconAreaChangeEvent data) {
        if( mCurrentArea == -1 ) {
            mCurrentArea = data.areaId;
            if( mAllAreasMap != null ) {
                Room currentAreaInfo = mAllAreasMap.get(mCurrentArea);
                if( currentAreaInfo != null && !TextUtils.isEmpty(currentAreaInfo.getRoomID()) && ! TextUtils.isEmpty(currentAreaInfo.getRoomName()) ) {
                    // The RoomID is captured now, while the log line inside the block reads
                    // mCurrentArea when the block runs, so the log can name a different area if
                    // the current one changed in between.
                    String roomId = currentAreaInfo.getRoomID();
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            if( mContext != null ) {
                                FileLog.i(TAG,"Setting current Area to " + mCurrentArea + " with Area Name: " + currentAreaInfo.getRoomName());
                                Intent intent = new Intent("Beacon_Was_Ranged_Notification");
                                intent.putExtra("RoomID", roomId);
                                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });

                }
            }
        }
        else {
            if( ! data.areaId.equals(mCurrentArea) ) {
                addPendingEnter(data.areaId);
                FileLog.i(TAG, "Ignoring enter for " + data.areaId + " since current area is: " + mCurrentArea );
            }
        }
    }

    /**
     * An exit for the current area broadcasts the departure and clears it; an exit for any other
     * area only drops that area from the queue.
     */
    private void processExitEvent(BeaconAreaChangeEvent data) {
        FileLog.i(TAG, "Processing exit, current area is : " + mCurrentArea + " and change event area is: " + data.areaId);

        if( data.areaId.equals(mCurrentArea) ) {
            if( mAllAreasMap != null ) {
                Room currentAreaInfo = mAllAreasMap.get(mCurrentArea);
                if( currentAreaInfo != null && !TextUtils.isEmpty(currentAreaInfo.getRoomID()) && ! TextUtils.isEmpty(currentAreaInfo.getRoomName()) ) {
                    String roomId = currentAreaInfo.getRoomID();
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            if( mContext != null ) {
                                FileLog.i(TAG,"Left current Area to " + mCurrentArea + " with Area Name: " + currentAreaInfo.getRoomName());
                                Intent intent = new Intent("Beacon_Left_Area_Notification");
                                intent.putExtra("RoomID", roomId);
                                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }
            mCurrentArea = -1;
        }

        // Drops the exited area from the queue so an area left before it became current is never
        // promoted.
        remove_pending_enter(data.areaId);
        // With 5 current and queue [8], an exit for 5 broadcasts the departure, clears the current
        // area, then promotes 8 and broadcasts entry to 8. An exit for 8 while 5 is current only
        // empties the queue.
        if( mCurrentArea == -1 && ! mPendingEnterQueue.isEmpty() ) {
            Integer pendingArea = mPendingEnterQueue.get(0);
            mPendingEnterQueue.remove(0);
            mCurrentArea = pendingArea;
            if( mAllAreasMap != null ) {
                Room currentAreaInfo = mAllAreasMap.get(mCurrentArea);
                if( currentAreaInfo != null && !TextUtils.isEmpty(currentAreaInfo.getRoomID()) && ! TextUtils.isEmpty(currentAreaInfo.getRoomName()) ) {
                    String roomId = currentAreaInfo.getRoomID();
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            if( mContext != null )
                            {
                                FileLog.i(TAG,"There were pending events and now we are in area " + mCurrentArea + " with Area Name: " + currentAreaInfo.getRoomName());
                                Intent intent = new Intent("Beacon_Was_Ranged_Notification");
                                intent.putExtra("RoomID", roomId);
                                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }
        } else if( mCurrentArea == -1 ) {
            // Also reached by an exit for a non-current area while no area is current and the
            // queue is empty.
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    if( mContext != null ) {
                        FileLog.i(TAG, "We've exited and are not currently in any room");
                        Intent intent = new Intent("Beacon_Outside_Of_Range_Notification");
                        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * No duplicate check is made; remove_pending_enter later drops all copies.
     */
    private void addPendingEnter(Integer areaID) {
        mPendingEnterQueue.add(areaID);
    }

    private void remove_pending_enter(Integer areaID) {
        if( mPendingEnterQueue != null ) {
            // Removing through the iterator deletes every matching entry during the walk without a
            // ConcurrentModificationException.
            Iterator<Integer> iter = mPendingEnterQueue.iterator();
            while(iter.hasNext()) {
                Integer areaKey = iter.next();
                if( areaKey.equals(areaID))
                    iter.remove();
            }
        }
    }
}
