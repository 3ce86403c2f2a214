/*
 * Tests the volume rules end to end. The card radios and seek bars write rows, the rows start and
 * stop VolumeWatchService, and the service and its notification act on the audio manager.
 * startedService takes the service intent the app queued, checks that it targets
 * VolumeWatchService, and runs it through create and one start command, since Robolectric records
 * started services rather than running them.
 */
package galsania.mediaandcalls;

import static galsania.mediaandcalls.AppDriver.card;
import static galsania.mediaandcalls.AppDriver.choose;
import static galsania.mediaandcalls.AppDriver.drag;
import static galsania.mediaandcalls.AppDriver.row;
import static galsania.mediaandcalls.AppDriver.save;
import static galsania.mediaandcalls.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.service.VolumeWatchService;

public class VolumeRulesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    private VolumeWatchService startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VolumeWatchService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers flags 0 and start id 1.
        return Robolectric.buildService(VolumeWatchService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void lockingStartsTheServiceAndTheSeekBarSetsTheLevelAboveTheFloor() {
        View music = card(AppDriver.launch(), 2);
        // Radio 1 is Locked. The row is written asynchronously, hence the wait.
        choose(music, 1);
        waitFor(() -> row(AudioManager.STREAM_MUSIC).getState() == State.LOCKED);
        Notification notification = shadowOf(startedService()).getLastForegroundNotification();
        // The foreground notification posts to a channel that exists, the one App registered.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

        View seekBar = music.findViewById(R.id.seekBar);
        waitFor(() -> seekBar.getWidth() > 0);
        // Dragging to the left edge leaves music at 3, which is 20% of its maximum 15, because the
        // minimum-volume setting is on by default.
        drag(seekBar, 0.6f, 0f, seekBar.getHeight() / 2f);
        waitFor(() -> row(AudioManager.STREAM_MUSIC).getCurrentVolume() == 3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aTapOnTheThumbKeepsTheLockedLevel() {
        // The row is locked at 5 while the live volume is 9.
        save(AudioManager.STREAM_MUSIC, State.LOCKED, 5, 0, 15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        View music = card(AppDriver.launch(), 2);
        choose(music, 1);
        View seekBar = music.findViewById(R.id.seekBar);
        waitFor(() -> seekBar.getWidth() > 0);
        // The thumb position for 5 of 15 as a fraction of the width: the left padding plus a third
        // of the track, over the full width. For example, a 300-pixel view with 15 pixels of
        // padding on each side gives (15 + 270 * 5 / 15) / 300 = 0.35.
        float thumb = (seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 5f / 15) / seekBar.getWidth();
        // A press and lift on the thumb with no travel keeps the lock at 5 instead of taking the
        // live 9.
        drag(seekBar, thumb, thumb, seekBar.getHeight() / 2f);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * On a 200dp-high screen only some cards fit, so scrolling recycles card views for other
     * positions.
     */
    @Test
    @Config(qualifiers = "w400dp-h200dp")
    public void cardsRecycledByScrollingKeepTheirOwnStates() {
        // Uses start rather than launch, since launch waits for five laid-out cards.
        MainActivity activity = AppDriver.start().get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        waitFor(() -> list.getChildCount() > 0);
        // From the last card up, opens cards 4 to 1 while each is on screen, leaving card 0 closed
        // for choose to open.
        for (int i = 4; i >= 0; i--) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            if (i > 0) AppDriver.header(card(activity, i)).performClick();
        }
        // Locks voice call, the first card.
        choose(card(activity, 0), 1);
        // Scrolls 1200 pixels down and back, so card views are reused for other positions in
        // between.
        for (int step : new int[] {20, -20}) {
            for (int i = 0; i < 60; i++) list.scrollBy(0, step);
            ShadowLooper.idleMainLooper();
        }
        // The voice-call card shows Locked again, not a state bound to another card.
        assertEquals("Voice call: Locked, level 0/7", AppDriver.describe(card(activity, 0)));
    }

    @Test
    public void rangeClampsTheLiveVolumeAndKeepsItsMinimumAfterReturning() {
        // Ring stores the range 4 to 7 with no rule, while the live level is 1, below that range.
        save(AudioManager.STREAM_RING, State.NONE, 0, 4, 7);
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        ActivityController<MainActivity> controller = AppDriver.start();
        View ring = card(AppDriver.showCards(controller.get()), 1);
        // Choosing Range applies the stored minimum at once, raising 1 to 4.
        choose(ring, 2);
        waitFor(() -> row(AudioManager.STREAM_RING).getState() == State.RANGE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));

        View bar = ring.findViewById(R.id.rangeSeekBar);
        waitFor(() -> bar.getWidth() > 0);
        float y = bar.getHeight() / 2f;
        // 0.57 is about 4/7 of the width, where the minimum thumb sits. Ending at 0.75, about 5.25
        // sevenths, sets the minimum to 5, and the live level follows.
        drag(bar, 0.57f, 0.75f, y);
        waitFor(() -> row(AudioManager.STREAM_RING).getRangeMin() == 5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Stopping and restarting the activity rebinds the cards; the minimum must stay 5.
        controller.pause().stop().start().resume();
        View rebound = card(AppDriver.showCards(controller.get()), 1).findViewById(R.id.rangeSeekBar);
        // From the right edge to 90% of the width, about 6.3 sevenths, the maximum drops from 7 to
        // 6 while the minimum stays 5.
        drag(rebound, 1f, 0.9f, y);
        waitFor(() -> row(AudioManager.STREAM_RING).getRangeMax() == 6);
        assertEquals(5, row(AudioManager.STREAM_RING).getRangeMin());

        // Dragging the minimum thumb to the left edge sets the minimum to 1.
        drag(rebound, 0.75f, 0f, y);
        waitFor(() -> row(AudioManager.STREAM_RING).getRangeMin() == 1);
    }

    @Test
    public void settingEveryCardBackToNoneStopsTheService() {
        // Locking music starts the service and stops nothing.
        View music = card(AppDriver.launch(), 2);
        choose(music, 1);
        assertNull(shadowOf(app).getNextStoppedService());
        // Returning music to None, with no other rule left, stops the service.
        choose(music, 0);
        waitFor(() -> row(AudioManager.STREAM_MUSIC).getState() == State.NONE);
        assertEquals(VolumeWatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theRunningServiceSetsALockedStreamBack() {
        // With the service created, a broadcast that moves locked music to 9 ends with music back
        // at 5.
        save(AudioManager.STREAM_MUSIC, State.LOCKED, 5, 0, 15);
        Robolectric.buildService(VolumeWatchService.class).create();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        app.sendBroadcast(AppDriver.volumeChanged(AudioManager.STREAM_MUSIC, 9));
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
    }

    @Test
    public void theNotificationTogglesMuteAndOpensTheApp() {
        // Creating the service posts a foreground notification whose tap opens MainActivity and
        // whose first action toggles mute.
        VolumeWatchService service = Robolectric.buildService(VolumeWatchService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The first round mutes, setting the ringer to silent and the mute flag, and relabels the
        // action "Unmute". The second round reverses both.
        String[][] steps = {{"Mute", "Unmute"}, {"Unmute", "Mute"}};
        int[] ringerModes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int i = 0; i < steps.length; i++) {
            Notification.Action action = notification.actions[0];
            assertEquals(steps[i][0], action.title);
            // The action's saved intent is passed to onStartCommand, as a tap on the action would
            // deliver it.
            service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
            assertEquals(ringerModes[i], audio.getRingerMode());
            assertEquals(i == 0, AppData.getInstance(app).isVolumeMuted());
            notification = shadowOf(service).getLastForegroundNotification();
            assertEquals(steps[i][1], notification.actions[0].title);
        }
    }

    @Test
    public void bootStartsTheServiceOnlyWhileNotificationsAreOn() {
        // Boot completion starts VolumeWatchService while notifications are on, which is the
        // default.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(VolumeWatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With notifications turned off, boot starts nothing. Idling the looper lets the receiver
        // run before the check.
        AppDriver.setSetting("notificationPrefs", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
