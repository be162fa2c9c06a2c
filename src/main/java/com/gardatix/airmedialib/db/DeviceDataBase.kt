/*
 * Declares a Room database at version 2 holding DeviceEntity rows behind deviceDao. A file still
 * at version 1 opens only if MIGRATION_1_2 is handed to the Room builder.
 */
package com.gardatix.airmedialib.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.device.db.DeviceDao
import app.device.db.DeviceEntity

@Database(
    entities = [DeviceEntity::class],
    version = 2
)
abstract class DeviceDataBase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // SQLite cannot change a primary key in place, so the table is rebuilt: copy into a
            // new table keyed on hostName, drop the old one, then rename. Two old rows with the
            // same hostName break the key and make the INSERT fail.
            override fun migrate(database: SupportSQLiteDatabase) {
                val tempTableTarget = "devicestemp"

                database.execSQL("CREATE TABLE `${tempTableTarget}` (deviceId TEXT NOT NULL, hostName TEXT NOT NULL, ipAddress TEXT NOT NULL, isFavorite INTEGER NOT NULL, connected TEXT NOT NULL, productId TEXT NOT NULL, PRIMARY KEY(hostName))")
                database.execSQL("INSERT INTO `${tempTableTarget}` (deviceId,hostName,ipAddress,isFavorite,connected,productId) SELECT deviceId,hostName,ipAddress,isFavorite,connected,productId FROM devices")
                database.execSQL("DROP TABLE devices")
                database.execSQL("ALTER TABLE ${tempTableTarget} RENAME TO devices")
            }
        }
    }
}
