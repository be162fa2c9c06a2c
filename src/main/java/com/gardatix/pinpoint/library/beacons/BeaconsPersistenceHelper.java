package com.gardatix.pinpoint.library.beacons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardatix.pinpoint.model.Beacon;
import com.gardatix.pinpoint.model.Entry;
import com.gardatix.pinpoint.model.Room;

/**
 * Keeps the beacons configuration in SQLite: sites (a beacon UUID per building), areas (rooms of a
 * site) and beacons (major/minor of an area).
 */
public class BeaconsPersistenceHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Beacons.db";
    private static final int DATABASE_VERSION = 1;

    private static final String SITES = "sites";
    private static final String AREAS = "areas";
    private static final String BEACONS = "beacons";

    public BeaconsPersistenceHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SITES + " (site_id INTEGER PRIMARY KEY AUTOINCREMENT, site_uuid TEXT, site_description TEXT)");
        db.execSQL("CREATE TABLE " + AREAS + " (area_id INTEGER PRIMARY KEY AUTOINCREMENT, area_name TEXT, area_fusion_id TEXT, "
                + "site_id INTEGER, parent_area_id INTEGER)");
        db.execSQL("CREATE TABLE " + BEACONS + " (beacon_id INTEGER PRIMARY KEY AUTOINCREMENT, beacon_name TEXT, beacon_major INTEGER, "
                + "beacon_minor INTEGER, beacon_uuid TEXT, area_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + BEACONS);
        db.execSQL("DROP TABLE IF EXISTS " + AREAS);
        db.execSQL("DROP TABLE IF EXISTS " + SITES);
    }

    /** Empties all three tables. */
    public void resetDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        dropTables(db);
        onCreate(db);
    }

    /** Returns the new site's id. */
    public Integer insertSiteEntry(Entry entry) {
        ContentValues values = new ContentValues();
        values.put("site_uuid", entry.getUuid());
        values.put("site_description", entry.getBuldingName());
        return (int) getWritableDatabase().insert(SITES, null, values);
    }

    /** Returns the new area's id. */
    public Integer insertAreaRoom(Room room, Integer siteId, Integer parentAreaId) {
        ContentValues values = new ContentValues();
        values.put("area_name", room.getRoomName());
        values.put("area_fusion_id", room.getRoomID());
        values.put("site_id", siteId);
        values.put("parent_area_id", parentAreaId);
        return (int) getWritableDatabase().insert(AREAS, null, values);
    }

    public void insertBeacon(Beacon beacon, String uuid, Integer areaId) {
        ContentValues values = new ContentValues();
        values.put("beacon_name", beacon.getBeaconName());
        values.put("beacon_major", Integer.valueOf(beacon.getImajor()));
        values.put("beacon_minor", Integer.valueOf(beacon.getIminor()));
        values.put("beacon_uuid", uuid);
        values.put("area_id", areaId);
        getWritableDatabase().insert(BEACONS, null, values);
    }

    public Cursor getAllSites() {
        return getReadableDatabase().query(SITES, null, null, null, null, null, "site_id");
    }

    public Cursor getAllAreas() {
        return getReadableDatabase().query(AREAS, null, null, null, null, null, "area_id");
    }

    public Cursor getAllBeacons() {
        return getReadableDatabase().query(BEACONS, null, null, null, null, null, "beacon_id");
    }

    public int numberOfRowsInSitesTable() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), SITES);
    }

    public int numberOfRowsInBeaconsTable() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), BEACONS);
    }
}
