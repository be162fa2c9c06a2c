/*
 * Room data-access interface for the devices table. Reads return every row, either once as a list
 * or as a Flow that Room re-emits when the table changes. Writes insert, update or delete single
 * rows, insert lists, or run a transactional favorite upsert.
 */
package app.device.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertDevice(deviceEntity: DeviceEntity): Long

    @Query("update devices SET isFavorite=:isFavorite WHERE hostname=:hostname and deviceId=:deviceId")
    fun updateFavorite(isFavorite: Boolean, deviceId: String, hostname: String): Int

    @Query("select * from devices")
    fun observeDevices(): Flow<List<DeviceEntity>>

    @Insert
    fun insertAll(devices: List<DeviceEntity>)

    @Query("select * from devices")
    fun getAllDevices(): List<DeviceEntity>


    @Update
    fun updateDevice(deviceEntity: DeviceEntity)

    @Delete
    fun deleteDevice(deviceEntity: DeviceEntity)

    // Updates the favorite flag; inserts the device when no existing row was updated.
    @Transaction
    fun upsertDevice(device: DeviceEntity) {
        // The update returns the number of matching rows, not an id, and 0 means no row has both
        // this hostname and deviceId. If the hostname is already stored under another deviceId,
        // the IGNORE insert is also skipped, so nothing changes.
        var id = updateFavorite(device.isFavorite, device.deviceId, device.hostName)
        if (id == 0) {
            insertDevice(device)
        }
    }
}
