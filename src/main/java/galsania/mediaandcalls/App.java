/*
 * On start, the application stores itself in a static field, builds the Room database and then
 * seeds it, blocking until the insert completes. On Android O and later it also registers the
 * notification channel. Other code reaches both objects through getInstance and getVolumeDataBase,
 * so they are null until onCreate has run. Calling onCreate again, as LaunchTest does, builds a
 * new database object over the same file and seeds it a second time.
 */
package galsania.mediaandcalls;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;

import galsania.mediaandcalls.db.base.VolumeDataBase;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;
import galsania.mediaandcalls.db.dataSource.RoomVolumeListDataSource;
import galsania.mediaandcalls.tools.NotificationTools;

/**
 * Opens the volume database, seeds one row per managed stream and creates the notification
 * channel of the ongoing notification.
 */
public class App extends Application {

    /**
     * The position in this array fixes each stream's row id, since seedVolumes assigns index plus
     * one: voice call gets id 1 and Bluetooth SCO gets id 5.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_RING,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_BLUETOOTH_SCO};

    /**
     * Assigned in onCreate and read by every later caller. It holds null before the application
     * has been created.
     */
    private static App instance;
    private VolumeDataBase volumeDataBase;

    public static App getInstance() {
        return instance;
    }

    public VolumeDataBase getVolumeDataBase() {
        return volumeDataBase;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SoundManager.VolumeReceiver reads rows on the main thread.
        volumeDataBase = Room.databaseBuilder(this, VolumeDataBase.class, "volume_database")
                .allowMainThreadQueries()
                .build();
        // Seeding happens before the channel is registered and blocks, so the five rows exist by
        // the time onCreate returns.
        seedVolumes();
        // NotificationChannel exists only from API 26, so on older versions no channel is created
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NotificationTools.CHANNEL_ID,
                    getString(R.string.volume_locked), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Fixed ids 1 to 5 let the insert skip the rows stored by an earlier start.
     */
    private void seedVolumes() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        List<VolumeControllerEntity> volumes = new ArrayList<>();
        for (int i = 0; i < STREAMS.length; i++) {
            // The maximum is read once and passed twice, together with the stream's present level,
            // a 0 and State.NONE. A new row therefore starts with no rule.
            int max = audioManager.getStreamMaxVolume(STREAMS[i]);
            VolumeControllerEntity volume = new VolumeControllerEntity(audioManager.getStreamVolume(STREAMS[i]),
                    max, max, 0, State.NONE, STREAMS[i]);
            // Maps index 0 to id 1 and index 4 to id 5.
            volume.setId(i + 1);
            volumes.add(volume);
        }
        // Blocks the calling thread until the insert has finished.
        new RoomVolumeListDataSource(volumeDataBase.volumeControllerDao()).insertAllVolumes(volumes).blockingSubscribe();
    }
}
