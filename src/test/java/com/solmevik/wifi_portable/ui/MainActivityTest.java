/*
 * Exercises MainActivity under Robolectric with the hotspot shadow. It covers the launch screen,
 * the hotspot toggle and its toasts, the automatic switch at start and fragment callbacks. It also
 * covers the rate, share, more-apps and back flows and the text shared for a configuration. The
 * shadow keeps its state in static fields, so each test starts from a reset off state. launch also
 * takes the write-settings intent that the activity starts when it is created.
 */
package com.solmevik.wifi_portable.ui;

import android.Manifest.permission;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.solmevik.wifi_portable.base.SetupWifiHotspotFragment;
import com.solmevik.wifi_portable.data.HotspotPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class MainActivityTest {
    /**
     * Package-visible toast text that is asserted when the network is gone.
     */
    static final String NO_NETWORK = "Network not available. Please check your network settings and try again.";
    /**
     * Order matters: assertArrayEquals compares this element by element with what the activity
     * requests.
     */
    private static final String[] STORAGE = {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent settingsIntent;

    @Before
    public void hotspotOff() {
        // The shadow's fields are static and outlive a test, so each test resets them; 11 is the
        // off state that the shadow reports by default.
        ShadowHotspotWifiManager.wifiApState = 11;
        ShadowHotspotWifiManager.refuseConfiguration = false;
    }

    /** Starts MainActivity as the splash does; the write-settings screen it opens is kept aside. */
    MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work posted during creation before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after launch.
        settingsIntent = shadowOf(app).getNextStartedActivity();
        return activity;
    }

    static int togglePicture(MainActivity activity) {
        // Reads which drawable resource the toggle's background came from; tests compare it with
        // the on and off pictures.
        return shadowOf(activity.findViewById(R.id.image_play).getBackground()).getCreatedFromResId();
    }

    static void storeConfiguration(String ssid, int keyManagement, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(keyManagement);
        config.preSharedKey = password;
        // Called before launch when the form should show this configuration; createShareIntent
        // reads whatever is stored when it is called.
        new WifiApManager(RuntimeEnvironment.getApplication()).setApConfiguration(config);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(int button) {
        // Clicking the button runs its listener, and idling then lets posted work, such as a
        // dismiss or a finish, run before the assertions.
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void mainScreenShowsMenuToggleAndSetupFormAndAsksToWriteSettings() {
        MainActivity activity = launch();

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu();
        assertNotNull(menu.findItem(R.id.action_rateus));
        assertNotNull(menu.findItem(R.id.action_share));
        assertNotNull(menu.findItem(R.id.action_more));
        // With the state reset to off, the toggle starts on the off picture.
        assertEquals(R.mipmap.dc_toggle_off, togglePicture(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SetupWifiHotspotFragment);
        // The activity asks for the write-settings screen for its own package; launch keeps that
        // intent.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settingsIntent.getAction());
        assertEquals("package:" + app.getPackageName(), settingsIntent.getDataString());
    }

    @Test
    public void hotspotThatIsOnStartsOnTheOnPicture() {
        // 13 is the state this test treats as a running hotspot, so launch must show the on
        // picture.
        ShadowHotspotWifiManager.wifiApState = 13;
        assertEquals(R.mipmap.dc_toggle_on, togglePicture(launch()));
    }

    @Test
    public void tappingTheToggleSwitchesOnAndOff() {
        MainActivity activity = launch();
        View toggle = activity.findViewById(R.id.image_play);

        // Each tap flips both the picture and the toast text, and two taps return to off.
        toggle.performClick();
        assertEquals(R.mipmap.dc_toggle_on, togglePicture(activity));
        assertEquals("Turn On Portable Wi-Fi Hotspot.", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        assertEquals(R.mipmap.dc_toggle_off, togglePicture(activity));
        assertEquals("Turn Off Portable Wi-Fi Hotspot.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAFailureTheFirstTapShowsOn() {
        // 14 is this test's failure state: the toggle starts off, and the first tap turns it on
        // rather than off.
        ShadowHotspotWifiManager.wifiApState = 14;
        MainActivity activity = launch();
        assertEquals(R.mipmap.dc_toggle_off, togglePicture(activity));

        activity.findViewById(R.id.image_play).performClick();
        assertEquals(R.mipmap.dc_toggle_on, togglePicture(activity));
        assertEquals("Turn On Portable Wi-Fi Hotspot.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticPreferenceTurnsAnOffHotspotOnAtLaunchButNotOnARotation() {
        new HotspotPreferences(app).setAutomatic(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Android 15 has no setWifiApEnabled, so the attempt reports failure.
        assertEquals(app.getString(R.string.turn_on_portable_wifi_hotspot_failed), ShadowToast.getTextOfLatestToast());

        // recreate acts like a rotation. The toast count stays at 1, so the automatic switch did
        // not run again. Only one fragment is held, so the setup form was not added a second time.
        controller.recreate();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void automaticPreferenceTurnsARunningHotspotOffAtLaunch() {
        new HotspotPreferences(app).setAutomatic(true);
        ShadowHotspotWifiManager.wifiApState = 13;
        MainActivity activity = launch();
        // With the hotspot on, the automatic switch tries to turn it off, and that attempt fails
        // as well.
        assertEquals(activity.getString(R.string.turn_off_portable_wifi_hotspot_failed), ShadowToast.getTextOfLatestToast());
        // The hotspot is still on, so an invalid setup must not lock its toggle.
        activity.onValidate(false);
        assertTrue(activity.findViewById(R.id.image_play).isEnabled());
    }

    @Test
    public void withoutTheAutomaticPreferenceNothingIsSwitchedAtLaunch() {
        launch();
        // Without the preference there is no switch attempt, so no toast is shown at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fragmentCallbacksReachTheActivity() {
        MainActivity activity = launch();
        // The setup fragment is attached to this activity, which is the one its callbacks reach.
        assertSame(activity, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getActivity());
        View toggle = activity.findViewById(R.id.image_play);

        activity.onValidate(false);
        // onValidate(false) disables the toggle of an off hotspot, and onValidate(true) enables it
        // again.
        assertFalse(toggle.isEnabled());
        activity.onValidate(true);
        assertTrue(toggle.isEnabled());
        activity.onAdEvent(4, 0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Only the newest entry under that log tag is checked, and it must mention ad_loaded after
        // the ad event.
        assertTrue(logs.get(logs.size() - 1).msg.contains("ad_loaded"));
    }

    @Test
    public void invalidSetupKeepsTheToggleOfARunningHotspot() {
        ShadowHotspotWifiManager.wifiApState = 13;
        MainActivity activity = launch();
        // With the hotspot running the toggle stays enabled, so it can still be turned off.
        activity.onValidate(false);
        assertTrue(activity.findViewById(R.id.image_play).isEnabled());
    }

    @Test
    public void rateUsShowsTheDialogWithANetworkAndAToastWithout() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_rateus);
        // Robolectric's default network counts as connected, so the rate item shows the dialog.
        assertTrue(latestDialog().isShowing());
        assertTrue(message(latestDialog()).contains("rate"));
        latestDialog().dismiss();

        // With no active network, isNetAvailable returns false and the item only shows a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_rateus);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogComesByItselfOnceDaysAndLaunchesAreReachedUntilNoThanks() {
        // Seeds a first start 3 days ago with 3 launches. commit writes synchronously, so the
        // values are in place before launch.
        app.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L)
                .putInt("launch_times", 3).commit();
        launch();
        // The first launch does not yet meet the thresholds; the second one does and shows the
        // dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        launch();
        assertTrue(latestDialog().isShowing());
        // No, thanks sets the opt-out, so the third launch adds no dialog. The shown list keeps
        // every dialog of the test, so it stays at one.
        tap(DialogInterface.BUTTON_NEGATIVE);
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareAsksForStorageAndOnAGrantSharesTheIcon() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing first asks for both storage permissions, in this order.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        // Simulates the user granting both (0 is PERMISSION_GRANTED); the grant above lets the
        // activity's own permission checks pass.
        activity.onRequestPermissionsResult(200, STORAGE, new int[]{0, 0});
        File icon = new File(Environment.getExternalStorageDirectory(), "hdassets.png");
        // A non-empty icon file shows that the asset was copied before the share started.
        assertTrue(icon.length() > 0);
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(icon), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void deniedStorageToastsAndOffersToAskAgain() {
        MainActivity activity = launch();
        // With a rationale to show, a denial leads to the toast and to a dialog that offers to ask
        // again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission.READ_EXTERNAL_STORAGE, true);
        // -1 is PERMISSION_DENIED for both permissions.
        activity.onRequestPermissionsResult(200, STORAGE, new int[]{-1, -1});
        assertEquals("Permission Denied, You cannot access storage and camera.", ShadowToast.getTextOfLatestToast());

        tap(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button requests the same two permissions again.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void moreAppsOpensTheStorePage() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_more);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The more-apps item opens the URL kept in the moreapp_url string resource.
        assertEquals(activity.getString(R.string.moreapp_url), intent.getDataString());
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Are you want to close this application?", message(latestDialog()));
        // The negative button keeps the activity open; the positive one finishes it.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareIntentGivesThePasswordOnlyForPsk() {
        // Key management 4 is shown as WPA2 PSK and the password is included. An open network's
        // share text leaves the password out even though one is stored.
        storeConfiguration("Home", 4, "secret12");
        MainActivity activity = launch();
        String text = activity.createShareIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("SSID: Home"));
        assertTrue(text.contains("Password: secret12"));
        assertTrue(text.contains("Security: WPA2 PSK"));

        storeConfiguration("Cafe", WifiConfiguration.KeyMgmt.NONE, "secret12");
        text = activity.createShareIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(text.contains("Password"));
        assertTrue(text.contains("Security: Open"));
    }
}
