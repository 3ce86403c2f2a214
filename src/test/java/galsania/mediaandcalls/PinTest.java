/*
 * Exercises the PIN lock through the settings screen and the start screen. Creating a PIN takes
 * two equal entries, and a mismatch stores nothing. A stored PIN is asked for at the next start
 * and keeps back from leaving, and entering it in settings removes it. Digits are entered by
 * tapping the views whose text is the digit. The stored value is read from AppData to see that it
 * is set, cleared, or not kept as the plain digits.
 */
package galsania.mediaandcalls;

import static galsania.mediaandcalls.AppDriver.find;
import static galsania.mediaandcalls.AppDriver.tap;
import static galsania.mediaandcalls.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;

public class PinTest extends AppTest {
    private static View screen(MainActivity activity) {
        // The decor view covers the whole window, including fragments added after launch.
        return activity.getWindow().getDecorView();
    }

    private static void enter(MainActivity activity, String code) {
        // One tap per character; tap waits for each key to be shown.
        for (char digit : code.toCharArray()) tap(screen(activity), String.valueOf(digit));
    }

    private static void openPinSetting(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.settingsMenu);
        tap(screen(activity), "PIN lock");
    }

    private static boolean pinChecked(MainActivity activity) {
        View title = find(screen(activity), "PIN lock");
        // Climbs two parents from the title to the preference row, then reads that row's checkbox,
        // so it depends on the preference layout's nesting.
        return ((CheckBox) ((View) title.getParent().getParent()).findViewById(android.R.id.checkbox)).isChecked();
    }

    private static String storedPin() {
        return AppData.getInstance(RuntimeEnvironment.getApplication()).getPinPassword();
    }

    private static MainActivity createPin(String code) {
        MainActivity activity = AppDriver.launch();
        openPinSetting(activity);
        // The first entry is prompted as "Create code", and a second prompt asks for it again.
        assertNotNull(find(screen(activity), "Create code"));
        enter(activity, code);
        assertNotNull(find(screen(activity), "Please input code again"));
        enter(activity, code);
        return activity;
    }

    @Test
    public void aCreatedPinIsAskedForAtTheNextStart() {
        MainActivity settings = createPin("1234");
        // Waits because the preference is checked only after the PIN screen has closed and
        // settings are shown again.
        waitFor(() -> find(screen(settings), "PIN lock") != null && pinChecked(settings));
        assertNotNull(storedPin());
        // The stored value is set but does not contain the plain code.
        assertFalse(storedPin().contains("1234"));

        // A new activity in the same application opens on the unlock screen.
        MainActivity activity = AppDriver.start().get();
        assertNotNull(find(screen(activity), "Unlock with your PIN"));
        // Back does not finish the activity while the PIN is asked for.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A wrong code shows a toast and leaves the unlock screen in place.
        enter(activity, "0000");
        assertEquals("Pin failed", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(screen(activity), "Unlock with your PIN"));
        enter(activity, "1234");
        // The right code reveals the five cards, after which back finishes normally.
        AppDriver.showCards(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMismatchedConfirmationStoresNoPin() {
        MainActivity activity = AppDriver.launch();
        openPinSetting(activity);
        enter(activity, "1234");
        // A second entry that differs from the first shows an error and returns to the first
        // prompt.
        enter(activity, "9999");
        assertEquals("Code validation error", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(screen(activity), "Create code"));
        // Nothing was stored for the mismatched pair.
        assertNull(storedPin());
    }

    @Test
    public void theRightPinInSettingsRemovesTheLock() {
        MainActivity settings = createPin("1234");
        waitFor(() -> find(screen(settings), "PIN lock") != null && pinChecked(settings));
        // Tapping the checked preference asks for the current PIN before removing it.
        tap(screen(settings), "PIN lock");
        assertNotNull(find(screen(settings), "Unlock with your PIN"));
        enter(settings, "1234");
        // The right code unchecks the preference and clears the stored value.
        waitFor(() -> find(screen(settings), "PIN lock") != null && !pinChecked(settings));
        assertNull(storedPin());

        MainActivity next = AppDriver.launch();
        // With no stored PIN, the next launch goes straight to the cards.
        assertNull(find(screen(next), "Unlock with your PIN"));
    }
}
