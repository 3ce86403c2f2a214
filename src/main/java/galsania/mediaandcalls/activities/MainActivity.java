/*
 * Hosts the main screen, blocks back navigation behind a PIN lock screen, asks for
 * notification-policy access, and sets up the rating prompt and ads. Each onStart shows the access
 * dialog while access is missing, then asks the PIN helper whether an encryption key exists. If a
 * key exists, the lock screen is shown in check mode or create mode, depending on whether AppData
 * holds a PIN. The lock screen replaces the nav host fragment and is pushed on the back stack. The
 * login and create listeners call backToNavFragment, which sets pinAccepted and then pops that
 * entry.
 */
package galsania.mediaandcalls.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;
import com.beautycoder.pflockscreen.security.PFFingerprintPinCodeHelper;
import com.kobakei.ratethisapp.RateThisApp;

import galsania.mediaandcalls.AdsHelper;
import galsania.mediaandcalls.R;
import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.tools.Tools;
import galsania.mediaandcalls.view.RequestNotifDialog;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the settings screen opened by requestNotificationAccess, matched again in
     * onActivityResult.
     */
    private static final int REQUEST_NOTIFICATION_ACCESS = 0x10;
    /**
     * Shown from onStart while access is missing, and closed in onActivityResult once access is
     * granted.
     */
    RequestNotifDialog requestNotifDialog = new RequestNotifDialog();
    /**
     * Gate for onBackPressed. It starts false and is set from onStart, showLockScreenFragment and
     * backToNavFragment.
     */
    private boolean pinAccepted = false;
    /**
     * Used in create mode. It pops the lock screen and then saves the encoded code, so the next
     * onStart finds a stored PIN and opens the lock screen in check mode.
     */
    private final PFLockScreenFragment.OnPFLockScreenCodeCreateListener mCodeCreateListener = new PFLockScreenFragment.OnPFLockScreenCodeCreateListener() {
        @Override
        public void onCodeCreated(String encodedCode) {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Code created", Toast.LENGTH_SHORT).show();
            backToNavFragment();
            AppData.getInstance(MainActivity.this.getApplicationContext()).setPinPassword(encodedCode);
        }

        @Override
        public void onNewCodeValidationFailed() {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Code validation error", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Success pops the lock screen. Failures only show a toast and leave pinAccepted false, so
     * back stays blocked.
     */
    private final PFLockScreenFragment.OnPFLockScreenLoginListener mLoginListener = new PFLockScreenFragment.OnPFLockScreenLoginListener() {

        @Override
        public void onCodeInputSuccessful() {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Code successfull", Toast.LENGTH_SHORT).show();
            backToNavFragment();
        }

        @Override
        public void onFingerprintSuccessful() {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Fingerprint successfull", Toast.LENGTH_SHORT).show();
            backToNavFragment();
        }

        @Override
        public void onPinLoginFailed() {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Pin failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFingerprintLoginFailed() {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Fingerprint failed", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        RateThisApp.onCreate(this);
        RateThisApp.Config config = new RateThisApp.Config(0, 0);
        RateThisApp.init(config);
        AdsHelper.loadInter(this);
    }

    @Override
    public void onBackPressed() {
        // While the flag is false the press is swallowed and the lock screen can't be dismissed.
        if (pinAccepted) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Tools.isNotificationAccessGranted(this))
            requestNotifDialog.showDialog(this);

        // Once pinAccepted is true, later onStart calls on this activity never show the lock
        // screen again.
        PFFingerprintPinCodeHelper.getInstance().isPinCodeEncryptionKeyExist(result ->
        {
            // Without a key no PIN is set, so back is let through.
            if (!result.getResult())
                pinAccepted = true;
            else if (!pinAccepted) showLockScreenFragment(AppData.getInstance(getApplicationContext()).getPinPassword() != null, mLoginListener, mCodeCreateListener);
        });
    }

    public void showLockScreenFragment(boolean pinSet, PFLockScreenFragment.OnPFLockScreenLoginListener loginListener,
                                       PFLockScreenFragment.OnPFLockScreenCodeCreateListener codeCreateListener) {
        // In create mode back is allowed, so the user can leave PIN creation. In check mode back
        // stays blocked until login succeeds.
        pinAccepted = !pinSet;
        final PFFLockScreenConfiguration.Builder builder = new PFFLockScreenConfiguration.Builder(this)
                .setTitle(pinSet ? getString(R.string.unlock_with_your_pin) : getString(R.string.create_code))
                .setCodeLength(4)
                .setNewCodeValidation(true)
                .setNewCodeValidationTitle(getString(R.string.please_input_code_again));
        final PFLockScreenFragment fragment = new PFLockScreenFragment();

        fragment.setOnLeftButtonClickListener(view ->
                Toast.makeText(MainActivity.this, "Left button pressed", Toast.LENGTH_LONG).show()
        );

        // The login listener is attached only in check mode, where the stored encoded PIN is what
        // input is compared against. The create listener is set in both modes.
        builder.setMode(pinSet ? PFFLockScreenConfiguration.MODE_AUTH : PFFLockScreenConfiguration.MODE_CREATE);
        if (pinSet) {
            fragment.setEncodedPinCode(AppData.getInstance(this).getPinPassword());
            fragment.setLoginListener(loginListener);
        }
        // Hides the up arrow and the title while the lock screen covers the content.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");


        fragment.setConfiguration(builder.build());
        fragment.setCodeCreateListener(codeCreateListener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.nav_host_fragment, fragment);
        // The back-stack entry is what onBackPressed pops to bring back the nav host fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void backToNavFragment() {
        // The flag must be set first, or the onBackPressed override would swallow the press.
        pinAccepted=true;
        onBackPressed();
    }

    public void showRateDialog() {
        RateThisApp.showRateDialogIfNeeded(this);
    }

    public boolean shouldShowRateDialog() {
        return RateThisApp.shouldShowRateDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The dialog closes only if access was actually granted on return; otherwise it stays
        // open.
        switch (requestCode) {
            case REQUEST_NOTIFICATION_ACCESS:
                if (Tools.isNotificationAccessGranted(this))
                    requestNotifDialog.closeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system settings screen for notification-policy access; the result comes back to
     * onActivityResult.
     */
    public void requestNotificationAccess() {
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), REQUEST_NOTIFICATION_ACCESS);
    }
}
