/*
 * Room DAO for the volume table, returning RxJava types so reads and writes can be subscribed off
 * the main thread.
 */
package galsania.mediaandcalls.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface VolumeListDao {

    @Query("SELECT * FROM ${VolumeControllerEntity.TABLE_NAME}")
    fun getAllVolumes(): Single<List<VolumeControllerEntity>>


    /**
     * This is a blocking call with no Rx wrapper, so it runs on the caller's thread and returns a
     * single row.
     */
    @Query("SELECT * FROM ${VolumeControllerEntity.TABLE_NAME} where streamType=:streamType")
    fun getVolumesByStreamType(streamType: Int): VolumeControllerEntity

    /**
     * Rows whose id already exists are skipped, so inserting defaults again leaves saved levels
     * unchanged.
     */
    @Insert(onConflict = IGNORE)
    fun insertAllVolumes(volumes: List<VolumeControllerEntity>): Completable

    @Update
    fun updateVolume(volume: VolumeControllerEntity): Completable
}
