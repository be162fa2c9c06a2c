package dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import app.device.db.DeviceDao
import app.device.db.DeviceEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/** DeviceDao over Room, as Room's compiler writes it for the `devices` table of DeviceDataBase. */
class DeviceDao_Impl(private val db: RoomDatabase) : DeviceDao {
    private val insertIgnore = object : EntityInsertionAdapter<DeviceEntity>(db) {
        override fun createQuery() =
            "INSERT OR IGNORE INTO `devices` (`deviceId`,`hostName`,`ipAddress`,`isFavorite`,`connected`,`productId`) VALUES (?,?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: DeviceEntity) = bindEntity(stmt, value)
    }

    private val insertAbort = object : EntityInsertionAdapter<DeviceEntity>(db) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `devices` (`deviceId`,`hostName`,`ipAddress`,`isFavorite`,`connected`,`productId`) VALUES (?,?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: DeviceEntity) = bindEntity(stmt, value)
    }

    private val deletion = object : EntityDeletionOrUpdateAdapter<DeviceEntity>(db) {
        override fun createQuery() = "DELETE FROM `devices` WHERE `hostName` = ?"

        override fun bind(stmt: SupportSQLiteStatement, value: DeviceEntity) = stmt.bindString(1, value.hostName)
    }

    private val update = object : EntityDeletionOrUpdateAdapter<DeviceEntity>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `devices` SET `deviceId` = ?,`hostName` = ?,`ipAddress` = ?,`isFavorite` = ?,`connected` = ?,`productId` = ? WHERE `hostName` = ?"

        override fun bind(stmt: SupportSQLiteStatement, value: DeviceEntity) {
            bindEntity(stmt, value)
            stmt.bindString(7, value.hostName)
        }
    }

    private val updateFavoriteStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "update devices SET isFavorite=? WHERE hostname=? and deviceId=?"
    }

    private fun bindEntity(stmt: SupportSQLiteStatement, value: DeviceEntity) {
        stmt.bindString(1, value.deviceId)
        stmt.bindString(2, value.hostName)
        stmt.bindString(3, value.ipAddress)
        stmt.bindLong(4, if (value.isFavorite) 1 else 0)
        stmt.bindString(5, value.connected)
        stmt.bindString(6, value.productId)
    }

    override fun insertDevice(deviceEntity: DeviceEntity): Long {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val id = insertIgnore.insertAndReturnId(deviceEntity)
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    override fun insertAll(devices: List<DeviceEntity>) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            insertAbort.insert(devices)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun updateDevice(deviceEntity: DeviceEntity) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            update.handle(deviceEntity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun deleteDevice(deviceEntity: DeviceEntity) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            deletion.handle(deviceEntity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun upsertDevice(device: DeviceEntity) {
        db.beginTransaction()
        try {
            super.upsertDevice(device)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun updateFavorite(isFavorite: Boolean, deviceId: String, hostname: String): Int {
        db.assertNotSuspendingTransaction()
        val stmt = updateFavoriteStatement.acquire()
        stmt.bindLong(1, if (isFavorite) 1 else 0)
        stmt.bindString(2, hostname)
        stmt.bindString(3, deviceId)
        db.beginTransaction()
        try {
            val rows = stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
            return rows
        } finally {
            db.endTransaction()
            updateFavoriteStatement.release(stmt)
        }
    }

    override fun getAllDevices(): List<DeviceEntity> {
        val query = RoomSQLiteQuery.acquire("select * from devices", 0)
        db.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(db, query, false, null)
        try {
            val deviceId = cursor.getColumnIndexOrThrow("deviceId")
            val hostName = cursor.getColumnIndexOrThrow("hostName")
            val ipAddress = cursor.getColumnIndexOrThrow("ipAddress")
            val isFavorite = cursor.getColumnIndexOrThrow("isFavorite")
            val connected = cursor.getColumnIndexOrThrow("connected")
            val productId = cursor.getColumnIndexOrThrow("productId")
            val result = ArrayList<DeviceEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    DeviceEntity(
                        cursor.getString(deviceId), cursor.getString(hostName), cursor.getString(ipAddress),
                        cursor.getInt(isFavorite) != 0, cursor.getString(connected), cursor.getString(productId)
                    )
                )
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** Emits the table now and again each time it changes. */
    override fun observeDevices(): Flow<List<DeviceEntity>> = callbackFlow {
        val observer = object : InvalidationTracker.Observer("devices") {
            override fun onInvalidated(tables: MutableSet<String>) {
                trySend(Unit)
            }
        }
        db.invalidationTracker.addObserver(observer)
        trySend(Unit)
        awaitClose { db.invalidationTracker.removeObserver(observer) }
    }.map { getAllDevices() }.flowOn(Dispatchers.IO)
}
