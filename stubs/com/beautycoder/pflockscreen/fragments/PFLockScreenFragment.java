package com.beautycoder.pflockscreen.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.security.PFFingerprintPinCodeHelper;

/**
 * Stand-in for the PFLockScreen library's PIN screen: a title, the entered digits as dots, a
 * keypad, a delete key and a left button. In create mode it takes a new code (twice when
 * validation is on) and hands it on encoded; in auth mode it checks the code against the encoded
 * PIN. No fingerprint is offered.
 */
public class PFLockScreenFragment extends Fragment {
    private PFFLockScreenConfiguration configuration;
    private OnPFLockScreenCodeCreateListener codeCreateListener;
    private OnPFLockScreenLoginListener loginListener;
    private View.OnClickListener leftButtonListener;
    private String encodedPinCode;
    private final StringBuilder code = new StringBuilder();
    private String firstCode;
    private TextView titleView;
    private TextView dotsView;

    public void setConfiguration(PFFLockScreenConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener listener) {
        codeCreateListener = listener;
    }

    public void setLoginListener(OnPFLockScreenLoginListener listener) {
        loginListener = listener;
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        leftButtonListener = listener;
    }

    public void setEncodedPinCode(String encodedPinCode) {
        this.encodedPinCode = encodedPinCode;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        titleView = addText(root, 22);
        dotsView = addText(root, 28);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Left", "0", "Delete"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(requireContext());
                root.addView(row);
            }
            Button key = new Button(requireContext());
            key.setText(keys[i]);
            key.setOnClickListener(this::onKey);
            row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        showState();
        return root;
    }

    private TextView addText(LinearLayout root, int size) {
        TextView text = new TextView(requireContext());
        text.setTextSize(size);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 24);
        root.addView(text);
        return text;
    }

    private void onKey(View view) {
        String key = ((Button) view).getText().toString();
        if (key.equals("Left")) {
            if (leftButtonListener != null) leftButtonListener.onClick(view);
        } else if (key.equals("Delete")) {
            if (code.length() > 0) code.setLength(code.length() - 1);
        } else if (code.length() < configuration.getCodeLength()) {
            code.append(key);
            if (code.length() == configuration.getCodeLength()) onCodeComplete(code.toString());
        }
        showState();
    }

    private void onCodeComplete(String entered) {
        code.setLength(0);
        PFFingerprintPinCodeHelper helper = PFFingerprintPinCodeHelper.getInstance();
        if (configuration.getMode() == PFFLockScreenConfiguration.MODE_AUTH) {
            if (loginListener == null) return;
            if (helper.checkPin(entered, encodedPinCode)) loginListener.onCodeInputSuccessful();
            else loginListener.onPinLoginFailed();
        } else if (configuration.isNewCodeValidation() && firstCode == null) {
            firstCode = entered;
        } else if (!configuration.isNewCodeValidation() || firstCode.equals(entered)) {
            firstCode = null;
            if (codeCreateListener != null) codeCreateListener.onCodeCreated(helper.encodePin(entered));
        } else {
            firstCode = null;
            if (codeCreateListener != null) codeCreateListener.onNewCodeValidationFailed();
        }
    }

    private void showState() {
        if (titleView == null) return;
        titleView.setText(firstCode == null ? configuration.getTitle() : configuration.getNewCodeValidationTitle());
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < configuration.getCodeLength(); i++) dots.append(i < code.length() ? '\u25CF' : '\u25CB');
        dotsView.setText(dots);
    }

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String encodedCode);

        void onNewCodeValidationFailed();
    }

    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();

        /**
         * Never called by this stub, while the library calls it after a successful fingerprint
         * scan when fingerprint use is turned on in the configuration.
         */
        void onFingerprintSuccessful();

        void onPinLoginFailed();

        /**
         * Never called by this stub, while the library calls it when a fingerprint scan does not
         * match.
         */
        void onFingerprintLoginFailed();
    }
}
