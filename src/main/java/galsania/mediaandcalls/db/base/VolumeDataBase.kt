/*
 * Room database for the volume controller table, with StateConverter registered so the State
 * column is saved as an Int; the DAO is exposed through volumeControllerDao.
 */
package galsania.mediaandcalls.db.base

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import galsania.mediaandcalls.db.StateConverter
import galsania.mediaandcalls.db.dao.VolumeControllerEntity
import galsania.mediaandcalls.db.dao.VolumeListDao

/**
 * The schema is not exported, so any change to VolumeControllerEntity needs a version bump and a
 * migration before Room will open the existing file.
 */
@Database(entities = [VolumeControllerEntity::class], version = 1, exportSchema = false)
@TypeConverters(StateConverter::class)
abstract class VolumeDataBase : RoomDatabase() {
    abstract fun volumeControllerDao(): VolumeListDao
}
