/*
 * Checks the splash screen: with no ad to show, it starts MainActivity and finishes itself, and a
 * tap on its view shows a Loading toast.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void withoutAnAdTheSplashGoesOnToTheMainScreenAndFinishes() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling runs callbacks posted during setup, such as the no-fill answer that the
        // InterstitialAd here posts for each load, before the next activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = controller.get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Each test tears its activity down, so nothing carries over into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void tappingTheSplashToastsLoading() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().findViewById(R.id.miracast_view).performClick();

        assertEquals("Loading", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
