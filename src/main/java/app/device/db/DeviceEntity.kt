/*
 * Room entity for one row of the devices table. It is keyed by hostName alone, so a second device
 * with the same host name conflicts with the first.
 */
package app.device.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "devices")
data class DeviceEntity(
    @ColumnInfo(name = "deviceId")
    var deviceId: String,
    @ColumnInfo(name = "hostName")
    @PrimaryKey
    var hostName: String,
    @ColumnInfo(name = "ipAddress")
    var ipAddress: String,
    @ColumnInfo(name = "isFavorite")
    var isFavorite: Boolean,
    @ColumnInfo(name = "connected")
    var connected: String,
    @ColumnInfo(name = "productId")
    var productId: String
)
