/*
 * Room row holding one audio stream's volume settings, keyed by an Int id. The streamType column
 * is also mapped to a label string and an icon through AudioManager stream constants.
 */
package galsania.mediaandcalls.db.dao

import android.media.AudioManager
import android.provider.BaseColumns
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import galsania.mediaandcalls.R

@Entity(tableName = VolumeControllerEntity.TABLE_NAME)
data class VolumeControllerEntity(

    var currentVolume: Int = 0,
    var maxLevel: Int = 0,
    var rangeMax: Int = 0,
    var rangeMin: Int = 0,
    var state: State = State.NONE,
    var streamType: Int = 0

) {
    companion object {
        const val TABLE_NAME = "volume_controller_entity"
    }

    @PrimaryKey
    @ColumnInfo(name = BaseColumns._ID)
    var id: Int = 0

    /**
     * Only voice call, ring, music, alarm and Bluetooth SCO streams have labels, and any other
     * streamType throws IllegalArgumentException.
     */
    fun getNameResId(): Int {
        return when (streamType) {
            AudioManager.STREAM_VOICE_CALL -> R.string.voice_call
            AudioManager.STREAM_RING -> R.string.ring
            AudioManager.STREAM_MUSIC -> R.string.music
            AudioManager.STREAM_ALARM -> R.string.alarm
            AudioManager.STREAM_BLUETOOTH_SCO -> R.string.bluetooth
            else -> throw IllegalArgumentException("Cannot find name for StreamType $streamType")
        }
    }

    /**
     * This uses the same five streams as getNameResId, so a stream added to one mapping must be
     * added to the other.
     */
    fun getIconResId(): Int {
        return when (streamType) {
            AudioManager.STREAM_VOICE_CALL -> R.drawable.phonecalls
            AudioManager.STREAM_RING -> R.drawable.ring
            AudioManager.STREAM_MUSIC -> R.drawable.speaker
            AudioManager.STREAM_ALARM -> R.drawable.alarm
            AudioManager.STREAM_BLUETOOTH_SCO -> R.drawable.bluetooth
            else -> throw IllegalArgumentException("Cannot find name for StreamType $streamType")
        }
    }
}
