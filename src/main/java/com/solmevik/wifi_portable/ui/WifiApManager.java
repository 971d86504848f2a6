/*
 * Wraps WifiManager and reaches its hotspot methods getWifiApState, setWifiApConfiguration,
 * setWifiApEnabled and getWifiApConfiguration by reflection. Failures in those lookups and calls
 * are logged and turned into fallback results: state 14, false, or a null configuration. AP states
 * below 10 are shifted up by 10, and 13 is the value the code treats as enabled.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApManager {
    private final Context context;
    private final WifiManager wifiManager;
    private WifiConfiguration apConfig = null;

    public WifiApManager(Context context) {
        // Holding the application context avoids keeping a caller's activity alive.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * On Android 6.0 and later, opens the system screen that grants this app the right to write
     * settings, when forced or while it is not granted. It is a new task: context is the
     * application's.
     */
    public void showWritePermissionSettings(boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (force || !Settings.System.canWrite(context))) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public int getWifiApState() {
        try {
            int state = (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);

            // Values under 10 are shifted by 10; for example, a raw 3 becomes 13, which isWifiApOn
            // reads as on.
            if (state < 10) {
                state += 10;
            }

            Log.d("WifiAP", "getWifiAPState.state " + (state == -1 ? "UNKNOWN" : String.valueOf(state)));

            return state;
        } catch (Throwable t) {
            Log.e("WifiApManager", "", t);
            // Any failure, including a missing method, reports 14.
            return 14;
        }
    }

    public boolean setApConfiguration(WifiConfiguration wifiConfig) {
        boolean result = false;
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            result = (Boolean) method.invoke(wifiManager, wifiConfig);
        } catch (Throwable t) {
            Log.e(this.getClass().toString(), "", t);
        }

        return result;
    }

    /**
     * When enabling, Wi‑Fi is switched off first, and a failure there aborts with false. Every
     * caller shown passes a null wifiConfig.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        if (enabled) {
            try {
                wifiManager.setWifiEnabled(false);
            } catch (Throwable t) {
                Log.e(this.getClass().toString(), "", t);
                return false;
            }
        }

        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifiManager, wifiConfig, enabled);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * True only for state 13, so a failed state read, which returns 14, counts as off.
     */
    public boolean isWifiApOn() {
        return getWifiApState() == 13;
    }

    public WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration wifiApConfiguration = null;

        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiApConfiguration = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Throwable t) {
            Log.e(this.getClass().toString(), "", t);
        }

        return wifiApConfiguration;
    }
}
