/*
 * Drives the hotspot setup form inside MainActivity. It covers loading the stored configuration,
 * the rules that enable Save, and saving through the shadowed WifiManager, including a refusal. It
 * also covers the password mask and the automatic checkbox carried into the next launch. The
 * shadow's static fields are reset before each test. launch idles the main looper, so the form's
 * posted work is done before any view is read.
 */
package com.solmevik.wifi_portable.ui;

import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hotspot setup form, as MainActivity shows it in fragment_container. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class SetupWifiHotspotFragmentTest {
    /**
     * Kept so that a test can destroy this activity before it launches another.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void hotspotOff() {
        ShadowHotspotWifiManager.wifiApState = 11;
        ShadowHotspotWifiManager.refuseConfiguration = false;
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    /**
     * An unchecked cast to whatever view type the caller names; a wrong type fails only where the
     * result is used.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private void select(int position) {
        this.<Spinner>view(R.id.security).setSelection(position);
        // Spinner selection callbacks are posted, so idling lets the form react to the new choice
        // before Save is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean saveEnabled() {
        return view(R.id.button_save).isEnabled();
    }

    @Test
    public void formIsFilledFromThePlatformConfiguration() {
        // Key management 4 is expected back as the WPA2 PSK item with its password, and a complete
        // form enables Save.
        MainActivityTest.storeConfiguration("Home", 4, "secret12");
        launch();

        assertEquals("Home", this.<EditText>view(R.id.ssid).getText().toString());
        assertEquals("WPA2 PSK", this.<Spinner>view(R.id.security).getSelectedItem());
        assertEquals("secret12", this.<EditText>view(R.id.password).getText().toString());
        assertTrue(saveEnabled());
    }

    @Test
    public void saveNeedsAnSsidAndForPskAPasswordOfEightCharacters() {
        launch();
        // An empty SSID keeps Save disabled; with the default security choice, any SSID is enough.
        assertFalse(saveEnabled());
        this.<EditText>view(R.id.ssid).setText("Home");
        assertTrue(saveEnabled());

        // Position 1 needs a password of at least eight characters: seven keep Save off, and eight
        // turn it on.
        select(1);
        this.<EditText>view(R.id.password).setText("1234567");
        assertFalse(saveEnabled());
        this.<EditText>view(R.id.password).setText("12345678");
        assertTrue(saveEnabled());
    }

    @Test
    public void saveAppliesTheConfigurationAndToasts() {
        launch();
        this.<EditText>view(R.id.ssid).setText("Cafe");
        // Position 2 is saved as key management 4 together with its password.
        select(2);
        this.<EditText>view(R.id.password).setText("password1");
        view(R.id.button_save).performClick();

        WifiConfiguration saved = new WifiApManager(activity).getWifiApConfiguration();
        assertEquals("Cafe", saved.SSID);
        assertTrue(saved.allowedKeyManagement.get(4));
        assertEquals("password1", saved.preSharedKey);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedConfigurationToastsTheFailure() {
        // The shadow refuses the configuration, and the failure toast appends " Failed..." to the
        // alert_dialog_text_entry string.
        ShadowHotspotWifiManager.refuseConfiguration = true;
        launch();
        this.<EditText>view(R.id.ssid).setText("Cafe");
        view(R.id.button_save).performClick();

        assertEquals(activity.getString(R.string.alert_dialog_text_entry) + " Failed...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showPasswordUnmasksIt() {
        launch();
        view(R.id.show_password).performClick();
        // Each tap flips the input type between a visible and a masked password.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                this.<EditText>view(R.id.password).getInputType());
        view(R.id.show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                this.<EditText>view(R.id.password).getInputType());
    }

    @Test
    public void theAutomaticCheckboxIsWhatTheNextLaunchReads() {
        launch();
        view(R.id.automatic_turn_on).performClick();
        // Destroying and relaunching reads the checkbox back from storage. The checked box then
        // triggers the automatic switch, whose attempt fails in this environment.
        controller.pause().stop().destroy();

        launch();
        assertTrue(this.<CheckBox>view(R.id.automatic_turn_on).isChecked());
        assertEquals(activity.getString(R.string.turn_on_portable_wifi_hotspot_failed), ShadowToast.getTextOfLatestToast());
    }
}
