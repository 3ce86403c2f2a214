/*
 * Keeps a foreground service alive that listens for volume and ringer mode broadcasts through
 * SoundManager's receiver. It also handles a mute toggle action and an outside volume change
 * action, refreshing the ongoing notification for both.
 */
package galsania.mediaandcalls.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import androidx.annotation.Nullable;

import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.tools.NotificationTools;
import galsania.mediaandcalls.tools.SoundManager;

public class VolumeWatchService extends Service {

    public static final String ACTION_MUTE_VOLUME = "VolumeWatchService.ACTION_MUTE_VOLUME";
    public static final String ACTION_VOLUME_CHANGED_FROM_OUTSIDE = "VolumeWatchService.ACTION_VOLUME_CHANGED_FROM_OUTSIDE";

    public static final String EXTRA_MUTE = "VolumeWatchService.EXTRA_MUTE";

    /**
     * Registered in onCreate and unregistered in onDestroy, so the same instance is held for the
     * service's whole life.
     */
    private BroadcastReceiver broadcastReceiver = new SoundManager.VolumeReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SoundManager.ACTION_VOLUME_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);
        startForeground();
    }

    private void startForeground() {
        // Calling startForeground again with the same id replaces the shown notification, which is
        // how mute toggles and outside volume changes refresh it.
        startForeground(555, NotificationTools.getOngoingNotification(this));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts this sticky service.
        if (intent != null) {
            if (ACTION_MUTE_VOLUME.equals(intent.getAction())) {
                // Flips the saved flag, e.g. stored false becomes true, saves it, and mutes, then
                // refreshes the notification.
                boolean mute = !AppData.getInstance(getApplicationContext()).isVolumeMuted();
                AppData.getInstance(getApplicationContext()).setMuted(mute);
                SoundManager.getInstance().muteVolume(this, mute);
                startForeground();
            } else if (ACTION_VOLUME_CHANGED_FROM_OUTSIDE.equals(intent.getAction())) {
                startForeground();
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * On destroy, unregister broadcaster
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
