package com.beautycoder.pflockscreen.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the PFLockScreen library's PIN helper. A PIN is stored only as an HMAC under a
 * random key that this helper keeps in the app's private preferences, so it outlives the process;
 * deleting the key makes every earlier encoded PIN fail. There is no fingerprint hardware here,
 * so no fingerprint is offered.
 */
public final class PFFingerprintPinCodeHelper {
    private static final String PREFS = "pf_pin_code_key";
    private static final String KEY = "key";
    private static final PFFingerprintPinCodeHelper INSTANCE = new PFFingerprintPinCodeHelper();

    private PFFingerprintPinCodeHelper() {
    }

    public static PFFingerprintPinCodeHelper getInstance() {
        return INSTANCE;
    }

    public void isPinCodeEncryptionKeyExist(Callback<Boolean> callback) {
        callback.onResult(new Result<>(prefs().contains(KEY)));
    }

    public void delete(Callback<Boolean> callback) {
        prefs().edit().remove(KEY).commit();
        callback.onResult(new Result<>(true));
    }

    /** Encodes the PIN, making the key first when there is none. */
    public String encodePin(String pin) {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(KEY)) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            prefs.edit().putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        }
        return hmac(prefs.getString(KEY, ""), pin);
    }

    public boolean checkPin(String pin, String encodedPin) {
        String key = prefs().getString(KEY, null);
        return key != null && encodedPin != null
                && MessageDigest.isEqual(hmac(key, pin).getBytes(), encodedPin.getBytes());
    }

    private static String hmac(String key, String pin) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(pin.getBytes()), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The callers hand in no Context, so the application's is taken from the running process. */
    @SuppressLint("PrivateApi")
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Callback<T> {
        void onResult(Result<T> result);
    }

    public static class Result<T> {
        private final T result;

        Result(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }
    }
}
