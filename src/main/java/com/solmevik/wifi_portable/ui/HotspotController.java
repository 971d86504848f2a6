/*
 * Turns the portable hotspot on and off through WifiApManager, toasts the outcome and reports the
 * resulting state to a StateListener. turnOn saves in HotspotPreferences whether Wi‑Fi was on
 * before starting the AP, and turnOff restores Wi‑Fi to that saved value after stopping it.
 * wifiApEnabled is read from the device at construction and afterwards changes only in turnOn and
 * turnOff, so isWifiApEnabled can lag behind changes made elsewhere. Both calls also copy the raw
 * AP state into Constants.wifiApState.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.widget.Toast;

import com.solmevik.wifi_portable.data.HotspotPreferences;

public class HotspotController {
    private static final String TAG = HotspotController.class.getSimpleName();
    protected StateListener listener;
    private Context context;
    private WifiConfiguration wifiConfig;
    private WifiApManager wifiApManager;
    private boolean wifiApEnabled = false;
    private HotspotPreferences preferences;

    public HotspotController(Context context, StateListener listener) {
        wifiApManager = new WifiApManager(context);
        wifiApEnabled = wifiApManager.isWifiApOn();
        wifiConfig = wifiApManager.getWifiApConfiguration();
        preferences = new HotspotPreferences(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Refreshes the cached configuration from the device on every call; the result is null when it
     * cannot be read.
     */
    public WifiConfiguration getWifiConfig() {
        wifiConfig = wifiApManager.getWifiApConfiguration();
        return wifiConfig;
    }

    public void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    public boolean isWifiApEnabled() {
        return wifiApEnabled;
    }

    public int getWifiApState() {
        return wifiApManager.getWifiApState();
    }

    /**
     * If the AP is already on, nothing is changed or saved, but the listener is still notified
     * with the cached flag.
     */
    public void turnOn() {
        Log.d(TAG, "turnOn");
        // Read before enabling, because setWifiApEnabled(…, true) switches Wi‑Fi off first.
        boolean wifiWasEnabled = wifiApManager.isWifiEnabled();
        Constants.wifiApState = wifiApManager.getWifiApState();
        Log.d(TAG, "wifi_ap_state=" + Constants.wifiApState);
        if (!wifiApManager.isWifiApOn()) {
            String result;
            if (wifiApManager.setWifiApEnabled(null, true)) {
                result = context.getString(R.string.turn_on_portable_wifi_hotspot);
                preferences.setWifiApState(wifiWasEnabled);
                wifiApEnabled = true;
            } else {
                result = context.getString(R.string.turn_on_portable_wifi_hotspot_failed);
                wifiApEnabled = false;
            }
            Log.e(TAG, "turnOn result: " + result);
            showToast(result);
        }
        Log.e(TAG, "turnOn mIsWifiApEnabled: " + wifiApEnabled);
        listener.onWifiApStateChanged(wifiApEnabled);
    }

    /**
     * The restore uses the flag saved by turnOn. If none was ever saved, the default false leaves
     * Wi‑Fi off.
     */
    public void turnOff() {
        Log.d(TAG, "turnOff");
        Constants.wifiApState = wifiApManager.getWifiApState();
        Log.d(TAG, "wifi_ap_state=" + Constants.wifiApState);
        if (wifiApManager.isWifiApOn()) {
            String result;
            if (wifiApManager.setWifiApEnabled(null, false)) {
                result = context.getString(R.string.turn_off_portable_wifi_hotspot);
                wifiApManager.setWifiEnabled(preferences.isWifiApState());
                wifiApEnabled = false;
            } else {
                result = context.getString(R.string.turn_off_portable_wifi_hotspot_failed);
                wifiApEnabled = true;
            }
            Log.e(TAG, "turnOff result: " + result);
            showToast(result);
        }
        Log.e(TAG, "turnOff mIsWifiApEnabled: " + wifiApEnabled);
        listener.onWifiApStateChanged(wifiApEnabled);
    }

    public interface StateListener {
        void onWifiApStateChanged(boolean wifiApEnabled);
    }
}
