/*
 * Holds the PIN screen's settings (title, code length, a new-code validation flag with its own
 * title, and create or auth mode), filled through a chained Builder that starts at auth mode and
 * length 4 and ignores its Context.
 */
package com.beautycoder.pflockscreen;

import android.content.Context;

/**
 * Stand-in for the PFLockScreen library's configuration: what the PIN screen shows and whether
 * it creates a code or asks for one.
 */
public class PFFLockScreenConfiguration {
    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;

    private final String title;
    private final int codeLength;
    private final boolean newCodeValidation;
    private final String newCodeValidationTitle;
    private final int mode;

    private PFFLockScreenConfiguration(Builder builder) {
        title = builder.title;
        codeLength = builder.codeLength;
        newCodeValidation = builder.newCodeValidation;
        newCodeValidationTitle = builder.newCodeValidationTitle;
        mode = builder.mode;
    }

    public String getTitle() {
        return title;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public boolean isNewCodeValidation() {
        return newCodeValidation;
    }

    public String getNewCodeValidationTitle() {
        return newCodeValidationTitle;
    }

    public int getMode() {
        return mode;
    }

    public static class Builder {
        private String title = "";
        private int codeLength = 4;
        private boolean newCodeValidation;
        private String newCodeValidationTitle = "";
        private int mode = MODE_AUTH;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public Builder setNewCodeValidation(boolean newCodeValidation) {
            this.newCodeValidation = newCodeValidation;
            return this;
        }

        public Builder setNewCodeValidationTitle(String newCodeValidationTitle) {
            this.newCodeValidationTitle = newCodeValidationTitle;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public PFFLockScreenConfiguration build() {
            return new PFFLockScreenConfiguration(this);
        }
    }
}
