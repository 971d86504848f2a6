/*
 * Process-wide mutable settings and values shared as static fields.
 */
package com.solmevik.wifi_portable.ui;

public class Constants {
    public static final String TAG = Constants.class.getSimpleName();
    public static boolean debugMode = false;
    public static boolean testMode = false;
    public static boolean adsEnabled = false;
    public static int sdkVersion;
    /**
     * HotspotController overwrites this with the live AP state at each turnOn and turnOff.
     */
    public static int wifiApState = 14;
}
