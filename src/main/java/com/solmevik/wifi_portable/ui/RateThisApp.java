/*
 * Decides when to ask for a rating and records the answer in a private preferences file. onStart,
 * called on each start, stamps the first-start time once and counts starts. showRateDialogIfNeeded
 * compares those values with the thresholds passed to init, which must run first, and shows the
 * dialog only when all of them hold. Each dialog button writes back to the same file: rating or
 * declining stops the prompts, and Later restarts the wait.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks for a rating once the app has been used for Config's days and launches. The first start,
 * the launch count and a final answer are kept in SharedPreferences.
 */
public class RateThisApp {
    /**
     * Tests seed and read this file and its keys by name, so renaming any of them leaves earlier
     * stored values unread.
     */
    private static final String PREFS_NAME = "rate_this_app";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Stores the date of the first start once and counts every start.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Zero is read as never stored, so the time is written only on the first start and later
        // starts keep it.
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = prefs(context);
        // Integer division truncates to whole days, so a first start 3 days 20 hours ago gives 3.
        // With no stored date the default 0 counts from the epoch, so the day check passes.
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_DATE, 0)) / DAY_MILLIS;
        // All three must hold: not opted out, enough days and enough launches. With Config(3, 5),
        // 3 days and 4 launches show nothing, and the fifth launch shows the dialog.
        if (!prefs.getBoolean(KEY_OPT_OUT, false) && days >= config.days
                && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launches) {
            showRateDialog(context);
        }
    }

    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(WiFIUtils.STORE_LINK + context.getPackageName())));
                        stopAsking(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets both counters instead of opting out, so the full wait of
                        // config.days and config.launches starts over from now.
                        prefs(context).edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAsking(context);
                    }
                })
                .show();
    }

    private static void stopAsking(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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
