/*
 * Checks that HotspotPreferences starts with automatic off and keeps the premium, hotspot-state
 * and automatic flags. A second instance on the same context reads them back, as it would after a
 * restart.
 */
package com.solmevik.wifi_portable.data;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HotspotPreferencesTest {
    @Test
    public void settingsAreKeptInTheHotspotGroupAndReadBackByANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        HotspotPreferences preferences = new HotspotPreferences(context);
        assertFalse(preferences.isAutomatic());
        preferences.setPremium(true);
        preferences.setWifiApState(true);
        preferences.setAutomatic(true);

        HotspotPreferences afterRestart = new HotspotPreferences(context);
        assertTrue(afterRestart.isPremium());
        assertTrue(afterRestart.isWifiApState());
        assertTrue(afterRestart.isAutomatic());
        // Reads the raw preferences to pin the file name hotspot and the key automatic that the
        // flag is stored under.
        assertTrue(context.getSharedPreferences("hotspot", Context.MODE_PRIVATE).getBoolean("automatic", false));
    }
}
