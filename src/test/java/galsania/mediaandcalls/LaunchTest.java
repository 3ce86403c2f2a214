package galsania.mediaandcalls;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import galsania.mediaandcalls.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsFiveStreams() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        list.measure(0, 0); list.layout(0, 0, 1080, 5000);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Volume locked", activity.getSupportActionBar().getTitle().toString());
        TextView name = list.getChildAt(0).findViewById(R.id.textViewItemName);
        assertEquals("Voice call", name.getText().toString());
    }
}
