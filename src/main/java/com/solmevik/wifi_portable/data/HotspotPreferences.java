/*
 * Boolean hotspot settings stored in a PreferenceStore under the "hotspot" group: premium,
 * wifi_ap_state and automatic, each defaulting to false when unset. Getters read storage on every
 * call and cache the result in a field, so the fields hold only the last value seen. Setters write
 * to storage immediately.
 */
package com.solmevik.wifi_portable.data;

import android.content.Context;

import com.solmevik.wifi_portable.util.PreferenceStore;

public class HotspotPreferences {
    private int stateVersion = 6;
    private boolean enabledFlag = true;
    private boolean unusedFlag = false;
    private boolean wifiApState = false;
    private boolean automatic = false;
    private boolean premium = false;
    private PreferenceStore storage;

    public HotspotPreferences(Context context) {
        this.storage = new PreferenceStore(context);
    }

    public void setPremium(boolean premium) {
        this.storage.putBoolean("hotspot", "premium", premium);
    }

    public boolean isPremium() {
        this.premium = this.storage.getBoolean("hotspot", "premium", false);
        return this.premium;
    }


    /**
     * HotspotController.turnOn stores here whether Wi‑Fi was on before the hotspot started, and
     * turnOff reads it back to restore Wi‑Fi.
     */
    public void setWifiApState(boolean wifiApState) {
        this.wifiApState = wifiApState;
        this.storage.putBoolean("hotspot", "wifi_ap_state", this.wifiApState);
    }

    public boolean isWifiApState() {
        this.wifiApState = this.storage.getBoolean("hotspot", "wifi_ap_state", false);
        return this.wifiApState;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
        this.storage.putBoolean("hotspot", "automatic", this.automatic);
    }

    public boolean isAutomatic() {
        this.automatic = this.storage.getBoolean("hotspot", "automatic", false);
        return this.automatic;
    }
}
