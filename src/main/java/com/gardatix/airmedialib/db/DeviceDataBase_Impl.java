/*
 * Backs a Room database that holds a single `devices` table. createOpenHelper builds a
 * RoomOpenHelper at schema version 2 and wraps it in the configuration's SQLite helper factory.
 * Its delegate creates, drops and validates the schema and passes each lifecycle event on to any
 * registered RoomDatabase callbacks. The invalidation tracker watches only `devices`.
 * clearAllTables empties that table and then compacts the file. deviceDao lazily builds one DAO
 * bound to this database and reuses it afterwards.
 */
package com.gardatix.airmedialib.db;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.device.db.DeviceDao;
import dao.DeviceDao_Impl;

public final class DeviceDataBase_Impl extends DeviceDataBase {
    /**
     * Stays null until the first deviceDao() call. It is volatile so the unlocked fast-path read
     * in deviceDao() sees a fully published DAO.
     */
    public volatile DeviceDao deviceDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version. The first of the two strings after the delegate equals the
        // identity hash that createAllTables writes into room_master_table, and the stored hash is
        // compared against it when the database is opened.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // hostName is the sole primary key, so a second row with the same host name
                // conflicts even when its deviceId differs. Every column is NOT NULL, so a null
                // field cannot be stored.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`deviceId` TEXT NOT NULL, `hostName` TEXT NOT NULL, `ipAddress` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `connected` TEXT NOT NULL, `productId` TEXT NOT NULL, PRIMARY KEY(`hostName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Fixed id 42 with INSERT OR REPLACE keeps exactly one identity row, even if table
                // creation runs more than once.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '16a96ba929f2f7c587f2b503b511b114')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the data table is dropped. Callbacks are told about the destructive
                // migration after the drop, while the handle is still usable.
                _db.execSQL("DROP TABLE IF EXISTS `devices`");
                if (DeviceDataBase_Impl.this.mCallbacks != null) {
                    int size = DeviceDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DeviceDataBase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables, so callbacks see the tables already in place.
                if (DeviceDataBase_Impl.this.mCallbacks != null) {
                    int size = DeviceDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DeviceDataBase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored first so the invalidation tracker and the open callbacks
                // all work against this same open database.
                DeviceDataBase_Impl.this.mDatabase = _db;
                DeviceDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (DeviceDataBase_Impl.this.mCallbacks != null) {
                    int size = DeviceDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DeviceDataBase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before any migration steps alter tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of `devices`: each column has a type and notNull=true. Its
                // primary-key position is 1 for hostName and 0 for the rest, and none has a
                // default value.
                HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<>(6);
                _columnsDevices.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
                _columnsDevices.put("hostName", new TableInfo.Column("hostName", "TEXT", true, 1, null, 1));
                _columnsDevices.put("ipAddress", new TableInfo.Column("ipAddress", "TEXT", true, 0, null, 1));
                _columnsDevices.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsDevices.put("connected", new TableInfo.Column("connected", "TEXT", true, 0, null, 1));
                _columnsDevices.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDevices = new HashSet<>(0);
                TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
                TableInfo _existingDevices = TableInfo.read(_db, "devices");
                // Equality compares the columns, foreign keys and indices read back from disk, so
                // any extra, missing or retyped column fails validation.
                if (_infoDevices.equals(_existingDevices)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message prints both the expected and the found table info so a schema
                // mismatch can be diagnosed.
                return new RoomOpenHelper.ValidationResult(false, "devices(com.gardatix.airmedialib.db.DeviceEntity).\n Expected:\n" + _infoDevices + "\n Found:\n" + _existingDevices);
            }
        }, "16a96ba929f2f7c587f2b503b511b114", "a651271c9c7efd443459ce511937a567");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only `devices`
        // is tracked.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "devices");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws if called on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, so either all rows go or none do.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `devices`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if the delete throws. A full WAL checkpoint then writes the
            // log back into the main file before compacting.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped if the caller still
            // holds an outer transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.gardatix.airmedialib.db.DeviceDataBase
    public DeviceDao deviceDao() {
        DeviceDao deviceDao;
        // Fast path without locking once the DAO exists.
        if (this.deviceDao != null) {
            return this.deviceDao;
        }
        // The second check under the lock ensures two racing threads still create only one
        // DeviceDao_Impl.
        synchronized (this) {
            if (this.deviceDao == null) {
                this.deviceDao = new DeviceDao_Impl(this);
            }
            deviceDao = this.deviceDao;
        }
        return deviceDao;
    }
}
