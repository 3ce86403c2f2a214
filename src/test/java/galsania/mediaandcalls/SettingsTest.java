/*
 * Covers the settings screen, the dialog that asks for notification-policy access, the rate dialog
 * and the move of old default preferences into the app's own file. setAccess fakes both sides of
 * the access check: it registers an activity that answers the access-settings action and sets what
 * the notification manager reports. app and audio are the Robolectric application and its audio
 * manager, so the settings and volumes written here are the ones the app reads.
 */
package galsania.mediaandcalls;

import static galsania.mediaandcalls.AppDriver.card;
import static galsania.mediaandcalls.AppDriver.choose;
import static galsania.mediaandcalls.AppDriver.drag;
import static galsania.mediaandcalls.AppDriver.row;
import static galsania.mediaandcalls.AppDriver.tap;
import static galsania.mediaandcalls.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;

public class SettingsTest extends AppTest {
    /**
     * The action of the system screen that grants notification-policy access, the same string as
     * Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.
     */
    private static final String ACCESS_SETTINGS = "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    private void setAccess(boolean granted) {
        // Registers an activity with a filter for that action and the default category, so an
        // intent for the action resolves to a target in the package manager.
        ComponentName screen = new ComponentName("com.android.settings", "AccessSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
        // The notification manager then reports access as granted or not.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(granted);
    }

    @Test
    public void settingsSwitchesChangeWhatTheAppDoesAndUpReturns() {
        MainActivity activity = AppDriver.launch();
        shadowOf(activity).clickMenuItem(R.id.settingsMenu);
        // Tapping the switch turns minimum volume from its default of on to off, which the assert
        // below reads back.
        tap(activity.getWindow().getDecorView(), "Keep at least 20% volume");
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Volume settings", bar.getTitle().toString());
        // While settings are shown the action bar offers the up arrow.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(AppData.getInstance(app).isMinimumVolumeActivated());

        // The home item returns to the cards, and the title goes back to "Volume locked".
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppDriver.showCards(activity);
        assertEquals("Volume locked", bar.getTitle().toString());
        View music = card(activity, 2);
        // Music starts at 8, so the drag has a level to lower.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        choose(music, 1);
        View seekBar = music.findViewById(R.id.seekBar);
        waitFor(() -> seekBar.getWidth() > 0);
        // Slides the seek bar thumb from 60% of the width to the left edge.
        drag(seekBar, 0.6f, 0f, seekBar.getHeight() / 2f);
        // With the minimum switched off, the locked level reaches 0 both live and in the row. In
        // VolumeRulesTest the default 20% floor of 15 stops it at 3 instead.
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        assertEquals(0, row(AudioManager.STREAM_MUSIC).getCurrentVolume());
    }

    @Test
    public void withoutAccessTheDialogAsksUntilItIsGranted() {
        // With access granted, launching shows no dialog.
        setAccess(true);
        AppDriver.launch();
        assertNull(ShadowDialog.getLatestDialog());

        setAccess(false);
        MainActivity activity = AppDriver.launch();
        // Without access a dialog is shown, and back does not dismiss it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // OK starts the access screen for a result, using the action above.
        tap(dialog.getWindow().getDecorView(), "OK");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ACCESS_SETTINGS, request.getAction());
        // Access is granted before the result comes back, so the dialog closes when the result
        // arrives.
        setAccess(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheDialogFinishesTheApp() {
        setAccess(false);
        MainActivity activity = AppDriver.launch();
        // Cancel shows a toast and finishes the activity.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        assertEquals("Media and Calls Cannot run without permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateShowsItsDialogUntilDeclined() {
        MainActivity activity = AppDriver.launch();
        // The rate item is visible at first, and clicking it shows the rate dialog.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.rateMenu).isVisible());
        shadowOf(activity).clickMenuItem(R.id.rateMenu);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Declining closes that dialog.
        tap(rate.getWindow().getDecorView(), "No, thanks");
        assertFalse(rate.isShowing());

        // After the menu is rebuilt the item is hidden. Clicking it anyway shows no new dialog,
        // because the latest dialog is still the declined one.
        activity.invalidateOptionsMenu();
        waitFor(() -> !shadowOf(activity).getOptionsMenu().findItem(R.id.rateMenu).isVisible());
        shadowOf(activity).clickMenuItem(R.id.rateMenu);
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedSettingsMoveOnceIntoTheAppFile() {
        // Writes a value of every preference type into the default file, as older settings were
        // stored.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putBoolean("IS_MINIMUM_VOLUME_ACTIVATED", false).putInt("count", 3).putString("name", "x")
                .putLong("when", 9L).putFloat("ratio", 0.5f).putStringSet("set", Collections.singleton("a")).commit();
        AppDriver.launch();
        // The stored false was moved, so it wins over the default of true.
        assertFalse(AppData.getInstance(app).isMinimumVolumeActivated());
        SharedPreferences moved = app.getSharedPreferences(AppData.APP_DATA_PREFS, Context.MODE_PRIVATE);
        // Int, string, long and float values are copied under their own keys.
        assertEquals(3, moved.getInt("count", 0));
        assertEquals("x", moved.getString("name", null));
        assertEquals(9L, moved.getLong("when", 0));
        assertEquals(0.5f, moved.getFloat("ratio", 0), 0f);
        // The string set is not carried over.
        assertFalse(moved.contains("set"));
        // After the move the default file is emptied.
        assertTrue(defaults.getAll().isEmpty());
    }

    @Test
    public void aFilledAppFileIsLeftAsItIs() {
        // The app file already holds a key, so no move happens. Minimum volume keeps its default
        // of true even though the default file says false, and that file keeps its entry.
        app.getSharedPreferences(AppData.APP_DATA_PREFS, Context.MODE_PRIVATE).edit().putBoolean("respectDnd", true).commit();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putBoolean("IS_MINIMUM_VOLUME_ACTIVATED", false).commit();
        assertTrue(AppData.getInstance(app).isMinimumVolumeActivated());
        assertTrue(AppData.getInstance(app).isRespectingDnd());
        assertFalse(defaults.getAll().isEmpty());
    }
}
