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
    public volatile DeviceDao deviceDao;

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper h(DatabaseConfiguration configuration) {
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void a(SupportSQLiteDatabase _db) {
                _db.Q("CREATE TABLE IF NOT EXISTS `devices` (`deviceId` TEXT NOT NULL, `hostName` TEXT NOT NULL, `ipAddress` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `connected` TEXT NOT NULL, `productId` TEXT NOT NULL, PRIMARY KEY(`hostName`))");
                _db.Q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.Q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '16a96ba929f2f7c587f2b503b511b114')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void b(SupportSQLiteDatabase _db) {
                _db.Q("DROP TABLE IF EXISTS `devices`");
                if (DeviceDataBase_Impl.this.h != null) {
                    int size = DeviceDataBase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DeviceDataBase_Impl.this.h.get(i)).b(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void c(SupportSQLiteDatabase _db) {
                if (DeviceDataBase_Impl.this.h != null) {
                    int size = DeviceDataBase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DeviceDataBase_Impl.this.h.get(i)).a(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void d(SupportSQLiteDatabase _db) {
                DeviceDataBase_Impl.this.a = _db;
                DeviceDataBase_Impl.this.s(_db);
                if (DeviceDataBase_Impl.this.h != null) {
                    int size = DeviceDataBase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DeviceDataBase_Impl.this.h.get(i)).c(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void f(SupportSQLiteDatabase _db) {
                DBUtil.b(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void e(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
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
                TableInfo _existingDevices = TableInfo.a(_db, "devices");
                if (_infoDevices.equals(_existingDevices)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "devices(com.gardatix.airmedialib.db.DeviceEntity).\n Expected:\n" + _infoDevices + "\n Found:\n" + _existingDevices);
            }
        }, "16a96ba929f2f7c587f2b503b511b114", "a651271c9c7efd443459ce511937a567");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.b).c(configuration.c).b(_openHelper).a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker g() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "devices");
    }

    @Override // androidx.room.RoomDatabase
    public void d() {
        super.a();
        SupportSQLiteDatabase _db = super.m().c();
        try {
            super.c();
            _db.Q("DELETE FROM `devices`");
            super.A();
        } finally {
            super.i();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.f2()) {
                _db.Q("VACUUM");
            }
        }
    }

    @Override // com.gardatix.airmedialib.db.DeviceDataBase
    public DeviceDao deviceDao() {
        DeviceDao deviceDao;
        if (this.deviceDao != null) {
            return this.deviceDao;
        }
        synchronized (this) {
            if (this.deviceDao == null) {
                this.deviceDao = new DeviceDao_Impl(this);
            }
            deviceDao = this.deviceDao;
        }
        return deviceDao;
    }
}
