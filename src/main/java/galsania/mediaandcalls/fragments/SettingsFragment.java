/*
 * Builds the settings screen from an XML resource stored in AppData's shared preferences file and
 * handles the PIN entry by opening MainActivity's lock screen. When no PIN is stored, the lock
 * screen is given the create listener, which saves the encoded code. When a PIN exists, a correct
 * PIN deletes the key and clears the stored code, which turns the PIN off. On each resume the PIN
 * check box is reset to whether the PIN encryption key still exists.
 */
package galsania.mediaandcalls.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;
import com.beautycoder.pflockscreen.security.PFFingerprintPinCodeHelper;

import galsania.mediaandcalls.R;
import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.db.AppData;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Key of the PIN preference in the settings XML; clicks and the check box state are both found
     * by it.
     */
    public static final String PIN_PASSWORD = "pinpassword";

    /**
     * Used when a new PIN is set: a successful create returns to the nav fragment and stores the
     * encoded code that later clicks test for.
     */
    private final PFLockScreenFragment.OnPFLockScreenCodeCreateListener mCodeCreateListener = new PFLockScreenFragment.OnPFLockScreenCodeCreateListener() {
        @Override
        public void onCodeCreated(String encodedCode) {
            Toast.makeText(getContext(), "Code created", Toast.LENGTH_SHORT).show();
            ((MainActivity)getActivity()).backToNavFragment();
            AppData.getInstance(getContext()).setPinPassword(encodedCode);
        }

        @Override
        public void onNewCodeValidationFailed() {
            Toast.makeText(getContext(), "Code validation error", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Used when a PIN already exists; fingerprint success only returns, while a correct PIN also
     * removes the PIN.
     */
    private final PFLockScreenFragment.OnPFLockScreenLoginListener mLoginListener = new PFLockScreenFragment.OnPFLockScreenLoginListener() {

        @Override
        public void onCodeInputSuccessful() {
            Toast.makeText(getContext(), "Code successfull", Toast.LENGTH_SHORT).show();
            // The stored code is cleared only inside the delete callback, so the next click sees
            // no password once the key removal has reported back.
            PFFingerprintPinCodeHelper.getInstance().delete(result -> AppData.getInstance(getContext()).setPinPassword(null));
            ((MainActivity)getActivity()).backToNavFragment();
        }

        @Override
        public void onFingerprintSuccessful() {
            Toast.makeText(getContext(), "Fingerprint successfull", Toast.LENGTH_SHORT).show();
            ((MainActivity)getActivity()).backToNavFragment();
        }

        @Override
        public void onPinLoginFailed() {
            Toast.makeText(getContext(), "Pin failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFingerprintLoginFailed() {
            Toast.makeText(getContext(), "Fingerprint failed", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        verifyPinCheckBox();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.volume_settings);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before setPreferencesFromResource so the screen reads and writes
        // AppData.APP_DATA_PREFS rather than the default preferences file.
        getPreferenceManager().setSharedPreferencesName(AppData.APP_DATA_PREFS);
        setPreferencesFromResource(R.xml.settings_layer, rootKey);
        registerPrefsChange(PIN_PASSWORD);

    }

    private void registerPrefsChange(String key) {
        // A key missing from the XML gives null, and then no listener is set.
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (PIN_PASSWORD.equals(preference.getKey())) {
            // A non-null stored code means a PIN exists, which decides which flow MainActivity's
            // lock screen runs.
            boolean hasPassword = AppData.getInstance(getContext()).getPinPassword() != null;
            ((MainActivity)getActivity()).showLockScreenFragment(hasPassword, mLoginListener, mCodeCreateListener);
            return true;
        }
        return false;
    }

    private void verifyPinCheckBox() {
        TwoStatePreference pinCheckBox = findPreference(PIN_PASSWORD);
        if (pinCheckBox != null) {
            // The check is asynchronous, so the box is set when the callback returns and follows
            // the stored key rather than the last click.
            PFFingerprintPinCodeHelper.getInstance().isPinCodeEncryptionKeyExist(result -> pinCheckBox.setChecked(result.getResult()));

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow, enabled in onResume, pops this screen off the navigation
            // back stack.
            Navigation.findNavController(getView()).popBackStack();
            return true;
        }
        return false;
    }
}
