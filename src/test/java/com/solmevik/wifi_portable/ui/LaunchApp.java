/*
 * Drives the real start-up path under Robolectric. The splash is built from a launcher intent, and
 * its next intent is used to build MainActivity. The main screen's state is printed, and then its
 * window is drawn into a PNG. Nothing is asserted, so a problem shows only as an exception, such
 * as a null next intent at the print.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as a phone's launcher would (`mvn -B test -Dtest=LaunchApp`), follows
 * the splash to the main screen, prints what it shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Runs tasks posted during setup, so any start the splash schedules has happened before
        // its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = controller.get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", next: " + next.getComponent().getShortClassName());
        // The splash is torn down before MainActivity is built, as on a phone after it finishes.
        controller.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView toggle = (ImageView) main.findViewById(R.id.image_play);
        // The shadow records which drawable resource the toggle's background was created from, so
        // the on and off pictures can be told apart.
        int picture = shadowOf(toggle.getBackground()).getCreatedFromResId();
        System.out.println("Toggle image: " + (picture == R.mipmap.dc_toggle_on ? "on" : "off"));
        System.out.println("SSID: " + ((EditText) main.findViewById(R.id.ssid)).getText());
        System.out.println("Security: " + ((Spinner) main.findViewById(R.id.security)).getSelectedItem());
        System.out.println("Automatic: " + ((CheckBox) main.findViewById(R.id.automatic_turn_on)).isChecked());
        System.out.println("Save enabled: " + main.findViewById(R.id.button_save).isEnabled());

        View screen = main.getWindow().getDecorView();
        // The decor view has a size only because setup ran layout; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; try-with-resources closes the
        // stream.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
