/*
 * Counts launches and keeps the first launch time in private preferences on each onCreate; the
 * dialog shows only after onCreate, until Rate or No sets the opt-out flag, once config's whole
 * days and launches are both reached, so Later lets it return next check.
 */
package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the RateThisApp library: it keeps the first launch date and the launch count, and
 * asks for a rating once both criteria are met, until the user rates or declines.
 */
public final class RateThisApp {
    private static final String PREFS = "rate_this_app";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String LAUNCHES = "launches";
    private static final String OPT_OUT = "opt_out";

    private static Config config = new Config(7, 10);
    private static SharedPreferences prefs;

    private RateThisApp() {
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void onCreate(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(FIRST_LAUNCH)) editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    public static boolean shouldShowRateDialog() {
        if (prefs == null || prefs.getBoolean(OPT_OUT, false)) return false;
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - prefs.getLong(FIRST_LAUNCH, 0));
        return days >= config.days && prefs.getInt(LAUNCHES, 0) >= config.launches;
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        if (!shouldShowRateDialog()) return false;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", (dialog, which) -> prefs.edit().putBoolean(OPT_OUT, true).apply())
                .show();
        return true;
    }

    public static class Config {
        private final int days;
        private final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }
}
