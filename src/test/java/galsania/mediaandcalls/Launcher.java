/*
 * Starts the app and prints the action bar title and one describe line per adapter item. It
 * asserts only what AppDriver.launch waits for. It does not extend AppTest, so AppData and the
 * SoundManager listener are not reset before it.
 */
package galsania.mediaandcalls;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galsania.mediaandcalls.activities.MainActivity;

/** Starts the app from its launcher intent and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        MainActivity activity = AppDriver.launch();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("   " + AppDriver.describe(AppDriver.card(activity, i)));
        }
    }
}
