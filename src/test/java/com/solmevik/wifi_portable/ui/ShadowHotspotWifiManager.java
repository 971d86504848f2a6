package com.solmevik.wifi_portable.ui;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric leaves getWifiApState unshadowed (it reads 0); this shadow reports the hotspot state
 * a phone would, 11 (off) unless a test sets another, and can refuse a hotspot configuration.
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
    public static int wifiApState = 11;
    public static boolean refuseConfiguration = false;

    @Implementation
    protected int getWifiApState() {
        return wifiApState;
    }

    @Implementation
    @Override
    protected boolean setWifiApConfiguration(WifiConfiguration config) {
        // A refusal skips super, so the stored configuration stays as it was.
        return !refuseConfiguration && super.setWifiApConfiguration(config);
    }
}
