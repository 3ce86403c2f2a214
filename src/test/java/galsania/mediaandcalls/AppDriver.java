/*
 * Helpers that drive the app under Robolectric as a user would, and reach around the UI to the
 * database and preferences when a test needs a known starting state. waitFor is the shared way to
 * let asynchronous work settle: it runs the main looper and polls a condition until a ten-second
 * deadline. The launch, find and tap helpers build on it. The card helpers depend on the card
 * layout ids: recycleView, profile, radioGroup, seekBar and textViewItemName.
 */
package galsania.mediaandcalls;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;
import galsania.mediaandcalls.tools.SoundManager;

/** Drives the app as a user would: launches it from its launcher intent and works its cards. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; the database answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured on the wall clock because the database answers on real
        // background threads that the looper's clock does not advance.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Running posted work before checking lets results that were handed back to the main
            // thread count toward the condition.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            // Parks for 10 ms between polls so background threads can progress.
            LockSupport.parkNanos(10_000_000L);
        }
        // Fails the test instead of hanging once ten seconds have passed without the condition
        // holding.
        fail("condition not met");
    }

    public static ActivityController<MainActivity> start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, postCreate, resume and visible in that order, so the returned
        // activity is on screen.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Starts the app and waits for its five cards. */
    public static MainActivity launch() {
        return showCards(start().get());
    }

    public static MainActivity showCards(MainActivity activity) {
        // Counts laid-out children, not adapter items, so the screen must be tall enough to show
        // all five cards. VolumeRulesTest uses start instead on its short screen for this reason.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycleView)).getChildCount() == 5);
        return activity;
    }

    /** Taps the shown view with this text, or the nearest clickable view holding it. */
    public static void tap(View root, String text) {
        // Waits first because the text may belong to a fragment or dialog that is not shown yet.
        waitFor(() -> find(root, text) != null);
        // Climbs the parents until it finds a clickable view, such as the row that holds a
        // preference title that is not clickable itself.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Runs whatever the click posted before the helper returns.
        ShadowLooper.idleMainLooper();
    }

    public static View find(View view, String text) {
        // Only a shown view matches, so text inside a collapsed card or a hidden screen is
        // skipped. The walk is depth first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View card(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // The position must be laid out, because findViewHolderForAdapterPosition returns null for
        // a position with no view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String describe(View card) {
        RadioGroup group = card.findViewById(R.id.radioGroup);
        // The checked radio is found by id inside this card. Its text, such as "None", names the
        // state.
        RadioButton state = card.findViewById(group.getCheckedRadioButtonId());
        SeekBar level = card.findViewById(R.id.seekBar);
        // Gives, for example, "Music: None, level 0/15": the title, the checked state, then the
        // seek bar's progress over its maximum.
        return ((TextView) card.findViewById(R.id.textViewItemName)).getText() + ": " + state.getText()
                + ", level " + level.getProgress() + "/" + level.getMax();
    }

    public static VolumeControllerEntity row(int streamType) {
        // A synchronous DAO read on the calling thread, which App's builder permits with
        // allowMainThreadQueries.
        return App.getInstance().getVolumeDataBase().volumeControllerDao().getVolumesByStreamType(streamType);
    }

    public static void setSetting(String key, boolean value) {
        // commit writes synchronously, so the next read in the test sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppData.APP_DATA_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    /** The broadcast the system sends when a stream's volume changes. */
    public static Intent volumeChanged(int streamType, int value) {
        // The extras are set under the same keys that SoundManager defines, so the receiver reads
        // the stream type and value from them.
        return new Intent(SoundManager.ACTION_VOLUME_CHANGED)
                .putExtra(SoundManager.ACTION_EXTRA_VOLUME_STREAM_TYPE, streamType)
                .putExtra(SoundManager.ACTION_EXTRA_VOLUME_STREAM_VALUE, value);
    }

    /** Stores a stream's rule as the cards would. */
    public static void save(int streamType, State state, int level, int min, int max) {
        // Reads the stored row and changes only its state, level and range bounds. blockingAwait
        // returns once the update has been written.
        VolumeControllerEntity row = row(streamType);
        row.setState(state);
        row.setCurrentVolume(level);
        row.setRangeMin(min);
        row.setRangeMax(max);
        App.getInstance().getVolumeDataBase().volumeControllerDao().updateVolume(row).blockingAwait();
    }

    /** The card's header row: its icon, then its title; a tap opens or closes the card. */
    public static ViewGroup header(View card) {
        // The first child of the profile view is taken as the header, as the card layout arranges
        // it.
        return (ViewGroup) ((ViewGroup) card.findViewById(R.id.profile)).getChildAt(0);
    }

    /** Opens the card and taps one of its state radios (0 None, 1 Locked, 2 Range). */
    public static void choose(View card, int state) {
        View content = card.findViewById(R.id.radioGroup);
        // Opens the card only when its radio group is hidden, since another tap on the header
        // would close it again.
        if (!content.isShown()) header(card).performClick();
        ((RadioGroup) content).getChildAt(state).performClick();
        // Lets the radio's click handler and anything it posted run before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Presses at fraction from, slides step by step to fraction to, and lifts. */
    public static void drag(View view, float from, float to, float y) {
        // Positions are fractions of the full view width. For example, from 0.6 to 0 on a
        // 1000-pixel view gives a press at 600, moves at 570, 540 and so on down to 0, then a lift
        // at 0.
        float width = view.getWidth();
        long time = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, from * width, y, time);
        // Twenty equal steps, where step i is at from + (to - from) * i / 20.
        for (int i = 1; i <= 20; i++) touch(view, MotionEvent.ACTION_MOVE, (from + (to - from) * i / 20) * width, y, time);
        touch(view, MotionEvent.ACTION_UP, to * width, y, time);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Every event carries the press time as its down time, so the view treats them as one
        // gesture. Meta state is 0.
        MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

}
