/*
 * Calls SoundManager.VolumeReceiver directly with volume and ringer-mode intents, after first
 * setting the audio manager the way the system would before broadcasting. Rules are written with
 * AppDriver.save, and the audio manager, AppData or the recorded service starts are read back to
 * see what the receiver did. One test instead sends a real broadcast with VolumeWatchService
 * created, to follow a level up to its card.
 */
package galsania.mediaandcalls;

import static galsania.mediaandcalls.AppDriver.card;
import static galsania.mediaandcalls.AppDriver.row;
import static galsania.mediaandcalls.AppDriver.save;
import static galsania.mediaandcalls.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.service.VolumeWatchService;
import galsania.mediaandcalls.tools.SoundManager;

public class VolumeReceiverTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * A new receiver per test, since JUnit creates a new test-class instance for each test.
     */
    private final SoundManager.VolumeReceiver receiver = new SoundManager.VolumeReceiver();

    /**
     * Sets the live level first, so the volume the receiver finds and the value in the intent
     * agree.
     */
    private void volumeMovedTo(int streamType, int value) {
        audio.setStreamVolume(streamType, value, 0);
        receiver.onReceive(app, AppDriver.volumeChanged(streamType, value));
    }

    private void ringerModeChangedTo(int mode) {
        audio.setRingerMode(mode);
        receiver.onReceive(app, new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    @Test
    public void aRangedStreamIsClampedAndALevelInsideIsReported() {
        // Music gets the range 4 to 10.
        save(AudioManager.STREAM_MUSIC, State.RANGE, 0, 4, 10);
        // A one-element array lets the lambda record the last reported level. -1 means nothing has
        // been reported.
        int[] reported = {-1};
        SoundManager.getInstance().setOnVolumeLevelChangedListener((stream, level) -> reported[0] = level);
        // 2 lies below the range and is raised to 4; 12 lies above it and is lowered to 10.
        volumeMovedTo(AudioManager.STREAM_MUSIC, 2);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeMovedTo(AudioManager.STREAM_MUSIC, 12);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Neither clamped level was passed to the listener.
        assertEquals(-1, reported[0]);
        // 7 and the edge value 10 lie inside the range and are reported unchanged.
        volumeMovedTo(AudioManager.STREAM_MUSIC, 7);
        assertEquals(7, reported[0]);
        volumeMovedTo(AudioManager.STREAM_MUSIC, 10);
        assertEquals(10, reported[0]);
    }

    @Test
    public void aLevelOfAStreamWithoutRuleReachesItsCard() {
        MainActivity activity = AppDriver.launch();
        // The service is created so that a broadcast sent through the application, not a direct
        // call to onReceive, drives the card.
        Robolectric.buildService(VolumeWatchService.class).create();
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        app.sendBroadcast(AppDriver.volumeChanged(AudioManager.STREAM_VOICE_CALL, 4));
        // Voice call has no rule, so its card's seek bar follows the new level 4.
        waitFor(() -> ((SeekBar) card(activity, 0).findViewById(R.id.seekBar)).getProgress() == 4);
    }

    @Test
    public void broadcastsAreIgnoredWhileRespectedDndIsOn() {
        // Music is locked at 5, and do-not-disturb is both respected and on.
        save(AudioManager.STREAM_MUSIC, State.LOCKED, 5, 0, 15);
        AppDriver.setSetting("respectDnd", true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        app.getSystemService(NotificationManager.class).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // While do-not-disturb is respected, the move to 9 is left alone.
        volumeMovedTo(AudioManager.STREAM_MUSIC, 9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the setting off, the same broadcast returns music to 5.
        AppDriver.setSetting("respectDnd", false);
        volumeMovedTo(AudioManager.STREAM_MUSIC, 9);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void vibrateIsUndoneOnlyWhileTheRingerModeIsRespected() {
        // The ringer mode is respected by default, so vibrate is turned back to normal.
        save(AudioManager.STREAM_RING, State.LOCKED, 5, 0, 7);
        ringerModeChangedTo(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The locked ring level 5 is restored after a move to 2.
        volumeMovedTo(AudioManager.STREAM_RING, 2);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        // With the ringer mode no longer respected, vibrate stays.
        AppDriver.setSetting("IS_RINGER_MODE_RESPECTED", false);
        ringerModeChangedTo(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void normalRingerModeClearsMuteOrRestoresTheLockedRingLevel() {
        // With mute set, a change to the normal ringer mode clears the mute flag and starts
        // VolumeWatchService with the outside-change action.
        save(AudioManager.STREAM_RING, State.LOCKED, 5, 0, 7);
        AppData.getInstance(app).setMuted(true);
        ringerModeChangedTo(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(AppData.getInstance(app).isVolumeMuted());
        assertEquals(VolumeWatchService.ACTION_VOLUME_CHANGED_FROM_OUTSIDE, shadowOf(app).getNextStartedService().getAction());

        // With the ringer mode not respected, a change to normal puts the locked ring level back
        // from 2 to 5.
        AppDriver.setSetting("IS_RINGER_MODE_RESPECTED", false);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        ringerModeChangedTo(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

}
