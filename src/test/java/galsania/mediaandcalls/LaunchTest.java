/*
 * Checks what a fresh launch shows on each card and that starting the app again does not overwrite
 * stored rows. The expected card texts tie the card order to the order of App.STREAMS.
 */
package galsania.mediaandcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;

public class LaunchTest extends AppTest {
    @Test
    public void launchShowsOneCardPerStream() {
        MainActivity activity = AppDriver.launch();
        assertEquals("Volume locked", activity.getSupportActionBar().getTitle().toString());
        // In the test environment every stream starts at level 0. The maximum is 7 for voice call,
        // ring and alarm, 15 for music and 0 for Bluetooth.
        String[] expected = {"Voice call: None, level 0/7", "Ring: None, level 0/7", "Music: None, level 0/15",
                "Alarm: None, level 0/7", "Bluetooth: None, level 0/0"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], AppDriver.describe(AppDriver.card(activity, i)));
        }
        int[] icons = {R.drawable.phonecalls, R.drawable.ring, R.drawable.speaker, R.drawable.alarm, R.drawable.bluetooth};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) AppDriver.header(AppDriver.card(activity, i)).getChildAt(0);
            // getCreatedFromResId gives the drawable resource each header icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Back on the main screen ends the activity, unlike the PIN screen in PinTest.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondStartKeepsStoredRows() {
        // The ring row is changed before the second start, so the test can tell whether seeding
        // overwrote it.
        VolumeControllerEntity ring = AppDriver.row(AudioManager.STREAM_RING);
        ring.setState(State.LOCKED);
        ring.setCurrentVolume(5);
        App.getInstance().getVolumeDataBase().volumeControllerDao().updateVolume(ring).blockingAwait();

        // Runs App.onCreate again over the same database file, which makes seeding insert ids 1 to
        // 5 a second time.
        RuntimeEnvironment.getApplication().onCreate();

        // Still five rows, so the second seeding added no duplicates.
        assertEquals(5, App.getInstance().getVolumeDataBase().volumeControllerDao().getAllVolumes().blockingGet().size());
        // Card 1 is ring, and its stored lock and level 5 survived the second seeding.
        assertEquals("Ring: Locked, level 5/7", AppDriver.describe(AppDriver.card(AppDriver.launch(), 1)));
    }
}
