/*
 * Keeps the app's settings in a private SharedPreferences file reached through one shared
 * instance. getInstance opens the preference files on first use. Before anything reads them, it
 * moves any values found in the default preferences into the app file. The accessors then read
 * flags with fixed fallback values and write with apply(), so a setter returns before the value
 * reaches disk.
 */
package galsania.mediaandcalls.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class AppData {

    /**
     * Guards the null check and init together, so two threads calling getInstance at first use
     * cannot both open the files and run the migration.
     */
    private static final Object mLock = new Object();
    private static final String IS_MUTED = "is_muted";
    private static final String IS_LOCKED = "is_locked";
    private static final String IS_DND_SET = "respectDnd";
    private static final String IS_MINIMUM_VOLUME_ACTIVATED = "IS_MINIMUM_VOLUME_ACTIVATED";
    private static final String IS_RINGER_MODE_RESPECTED = "IS_RINGER_MODE_RESPECTED";
    private static final String NOTIFICATIONS_PREFS = "notificationPrefs";
    public static final String PIN_PASSWORD_PASS = "pinpasswordpass";
    public static final String APP_DATA_PREFS = "app_data_prefs";
    private static final String STREAM_VOLUME = "stream_volume#";
    private static final String STREAM_VOLUME_PREFS_NAME = "stream_volume";

    private SharedPreferences sp;
    private SharedPreferences vcSp;

    private AppData() {}

    /**
     * Both fields stay null only until the first init; later calls find them set and just return
     * the instance. The files are opened from the application context, not from the context passed
     * in.
     */
    public static AppData getInstance(Context context) {
        synchronized (mLock) {
            if (InstanceHolder.INSTANCE.sp == null || InstanceHolder.INSTANCE.vcSp == null) {
                init(context.getApplicationContext());
            }
        }

        return InstanceHolder.INSTANCE;
    }

    private static void init(Context context) {
        // sp must be assigned before migrate runs, because migrate reads and writes it; vcSp is
        // opened only afterwards.
        InstanceHolder.INSTANCE.sp = context.getSharedPreferences(APP_DATA_PREFS, Context.MODE_PRIVATE);
        InstanceHolder.INSTANCE.migrate(context);
        InstanceHolder.INSTANCE.vcSp = context.getSharedPreferences(STREAM_VOLUME_PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Copies values from the default preferences into the app preferences once, then clears the defaults
    private void migrate(Context context) {
        // Any key already in sp counts as done, so the copy runs at most once while sp holds data.
        // Example: sp is empty and the defaults hold is_muted=true, so is_muted is copied and the
        // defaults are wiped.
        if (!sp.getAll().isEmpty()) {
            return;
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultPrefs == null) {
            return;
        }

        Map<String, ?> allDefaultPrefs = defaultPrefs.getAll();
        if (allDefaultPrefs.isEmpty()) {
            return;
        }

        Set<String> keys = allDefaultPrefs.keySet();
        SharedPreferences.Editor editor = sp.edit();

        for (String key : keys) {
            Object value = allDefaultPrefs.get(key);
            if (value == null) {
                continue;
            }

            // Only Integer, String, Boolean, Long and Float values are copied; a value of any
            // other type falls through this chain unwritten.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            }
        }

        editor.apply();

        // The defaults are cleared after the copy is applied, so a later migrate finds them empty
        // even if sp is emptied again.
        defaultPrefs.edit().clear().apply();
    }

    /**
     * Gives the same result as isNotificationsEnabled.
     */
    public boolean shouldShowNotification() {
        if (!isNotificationsEnabled() ){
            return false;
        }
        return true;
    }

    public boolean isNotificationsEnabled() {
        // A missing key reads as true, so notifications count as enabled until something stores
        // false.
        return sp.getBoolean(NOTIFICATIONS_PREFS, true);
    }

    public boolean isVolumeMuted() {
        return sp.getBoolean(IS_MUTED, false);
    }

    public void setMuted(boolean muted) {
        sp.edit().putBoolean(IS_MUTED, muted).apply();
    }

    public boolean isLockDone() {
        return sp.getBoolean(IS_LOCKED, false);
    }

    public void markLockedDone(){
        // Only ever stores true; no method here sets the flag back to false.
        sp.edit().putBoolean(IS_LOCKED, true).apply();
    }

    public boolean isRespectingDnd() {
        return sp.getBoolean(IS_DND_SET, false);
    }

    public String getPinPassword() {
        // Returns null while no PIN has been stored.
        return sp.getString(PIN_PASSWORD_PASS, null);
    }

    public void setPinPassword(String pinPassword) {
        sp.edit().putString(PIN_PASSWORD_PASS, pinPassword).apply();
    }

    public boolean isRingerModeRespected() {
        // Like isMinimumVolumeActivated, this reads true when the key has never been written.
        return sp.getBoolean(IS_RINGER_MODE_RESPECTED, true);
    }

    public boolean isMinimumVolumeActivated() {
        return sp.getBoolean(IS_MINIMUM_VOLUME_ACTIVATED, true);
    }


    private static final class InstanceHolder {
        static final AppData INSTANCE = new AppData();
    }
}
