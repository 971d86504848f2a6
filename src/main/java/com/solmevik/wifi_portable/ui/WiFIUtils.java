/*
 * Small helpers for the UI: a connectivity check, short toasts and sharing the app. Sharing needs
 * two calls in order. copyAppIconFromAssetsToSdcard writes the bundled launcher icon to a fixed
 * file in external storage, then shareTheApp sends that file's URI with the store link; without
 * the copy the URI points at a missing or stale file.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Network check, toasts and the share of the app with its icon, which is copied to hdassets.png in
 * external storage; both activities delete that file in onDestroy.
 */
public class WiFIUtils {
    private static final String ICON_ASSET = "ic_launcher.png";
    private static final String ICON_FILE = "hdassets.png";
    /**
     * Package-visible so RateThisApp opens the same store page; the app's package name is appended
     * to it.
     */
    static final String STORE_LINK = "http://play.google.com/store/apps/details?id=";

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, which reads as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void copyAppIconFromAssetsToSdcard(Context context) throws IOException {
        InputStream in = context.getAssets().open(ICON_ASSET);
        // Overwrites any earlier copy; the 8 KB buffer moves the asset in chunks until read
        // reports the end.
        OutputStream out = new FileOutputStream(iconFile());
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static File iconFile() {
        return new File(Environment.getExternalStorageDirectory(), ICON_FILE);
    }

    public static void shareTheApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + context.getPackageName());
        // Uri.fromFile gives a file URI to the copy made by copyAppIconFromAssetsToSdcard.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(iconFile()));
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
