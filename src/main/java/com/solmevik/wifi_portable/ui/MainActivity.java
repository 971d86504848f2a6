/*
 * Runs the main hotspot screen. It sets up two banner ads and an interstitial, Firebase event
 * logging, a hotspot controller, the app preferences and a toggle image whose look follows the
 * integer valueonoff. onCreate builds these in order, adds the setup fragment only on a fresh
 * start, and then reads the access-point state from WifiApManager to choose the first toggle
 * image. The fragment and the controller report back through onValidate, onWifiStatus,
 * onWifiApStateChanged and onAdEvent, and the state-change callback reaches refreshUi through
 * MainHandler. The toggle, the rate and share menu items, the permission dialog's OK and the exit
 * dialog's No all reload the interstitial, with a listener that shows it once the load completes.
 */
package com.solmevik.wifi_portable.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solmevik.wifi_portable.base.BaseFragment;
import com.solmevik.wifi_portable.base.SetupWifiHotspotFragment;
import com.solmevik.wifi_portable.data.HotspotPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the listener for the setup fragment (ad events and form validation) and for
 * HotspotController (Wi-Fi and access-point state), so these callbacks arrive here rather than
 * being wired separately.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.OnFragmentInteractionListener, HotspotController.StateListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private HotspotPreferences appPrefs;
    /**
     * itemId and itemName are overwritten in onAdEvent just before each log call, because
     * logAdEvent reads them as fields.
     */
    private String itemId;
    private String itemName;
    private FirebaseAnalytics firebaseAnalytics;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SetupWifiHotspotFragment setupFragment;
    private HotspotController wifiHelper;
    private AdRequest adRequest;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private AdView adView_mainhader;
    private boolean adsEnabled = false;
    private boolean isConnected = false;
    private boolean isValid = false;
    /**
     * MainHandler is created during field initialisation, so it is bound to the looper of the
     * thread that builds the activity, and messages sent from any callback are handled there.
     */
    Handler handler = new MainHandler(this);
    boolean isActive = false;

    private ImageView toggleImage;
    /**
     * Toggle state used by onButtonTurnOn and methodONOFF: 2 shows the on image, while 1, 0 or any
     * other value shows the off image. It starts at 0 unless onCreate maps the access-point state
     * onto it.
     */
    private int valueonoff;
    private WifiApManager wifiApManager;
    /**
     * onRequestPermissionsResult matches this code to pick out the storage request that the share
     * menu item sends.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private ShareActionProvider shareActionProvider;

    /**
     * Adds the category (this class's simple name) and the current itemId and itemName to the
     * caller's bundle, then logs it under the given event name.
     */
    private void logAdEvent(Bundle bundle, String event) {
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        firebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void onAdEvent(int event, int adType) {
        Bundle bundle = new Bundle();
        itemId = getResources().getString(R.string.banner_splash_fotter);
        itemName = "native_ad_unit_id";
        switch (event) {
            case 0:
                logAdEvent(bundle, "ad_opened");
                return;
            case 1:
                logAdEvent(bundle, "ad_closed");
                return;
            case 2:
                logAdEvent(bundle, "ad_left_application");
                return;
            case 3:
                logAdEvent(bundle, "ad_failed_to_load");
                return;
            case 4:
                logAdEvent(bundle, "ad_loaded");
                return;
            default:
                return;
        }
    }

    @Override
    public void onValidate(boolean valid) {
        // Enables the toggle when the form is valid. When the form is invalid, the toggle is
        // disabled only if the access point is off, so a running hotspot can still be switched
        // off. Nothing happens before bindViews has set toggleImage.
        Log.d(TAG, "onValidate valid: " + valid);
        isValid = valid;
        if (toggleImage != null) {
            if (valid) {
                toggleImage.setEnabled(true);
            } else if (!wifiHelper.isWifiApEnabled()) {
                toggleImage.setEnabled(false);
            }
            refreshUi();
        }
    }

    @Override
    public void onWifiStatus(boolean enabled, boolean updateShare) {
        isConnected = enabled;
        if (updateShare) {
            // The config check matters because createShareIntent reads SSID and key fields
            // straight from the configuration.
            WifiConfiguration config = wifiHelper.getWifiConfig();
            if (shareActionProvider != null && config != null) {
                shareActionProvider.setShareIntent(createShareIntent());
            } else {
                Log.d(TAG, "Share Action Provider is null or mWifiConfig is null");
            }
        }
        refreshUi();
    }

    @Override
    public void onWifiApStateChanged(boolean enabled) {
        isConnected = enabled;
        // The AP callback updates isConnected at once, but defers the UI refresh to the handler
        // with code 100, the only code MainHandler acts on.
        handler.sendEmptyMessage(100);
    }


    public void toggleHotspot() {
        // Flips the current access-point state, but only when the automatic preference is on;
        // otherwise it does nothing.
        if (appPrefs.isAutomatic()) {
            if (wifiHelper.isWifiApEnabled()) {
                wifiHelper.turnOff();
            } else {
                wifiHelper.turnOn();
            }
        }
    }

    public void setupFragments() {
        Log.d(TAG, "setupFragments");
        // Runs only when onCreate has no saved state, because a recreated activity gets the
        // fragment back from the fragment manager and adding it again would give two copies.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        setupFragment = SetupWifiHotspotFragment.newInstance();
        fragmentTransaction.add(R.id.fragment_container, setupFragment);
        fragmentTransaction.commit();
    }

    // Currently does nothing; called wherever the hotspot state changes.
    public void refreshUi() {
    }


    /**
     * Assumes bindViews has already set toggleImage. Only the value 2 selects the on image, so
     * every other value, including out-of-range ones, falls through to the off image.
     */
    public void methodONOFF() {
        if (valueonoff == 2) {
            toggleImage.setBackgroundResource(R.mipmap.dc_toggle_on);
        } else if (valueonoff == 1) {
            toggleImage.setBackgroundResource(R.mipmap.dc_toggle_off);
        } else if (valueonoff == 0) {
            toggleImage.setBackgroundResource(R.mipmap.dc_toggle_off);
        } else {
            toggleImage.setBackgroundResource(R.mipmap.dc_toggle_off);
        }
    }


    /**
     * This is a three-state cycle. 0 and 1 go to 2 and enable the hotspot, and 2 goes to 1 and
     * disables it, so the image always matches the last switch.
     */
    public void onButtonTurnOn(View view) {
        if (valueonoff == 0) {
            // Posting the reload and then attaching InterstitialListener means the interstitial
            // shows as soon as this load finishes, on each toggle press.
            runOnUiThread(new ReloadInterstitialTask());
            mInterstitialAd.setAdListener(new InterstitialListener());
            valueonoff = 2;
            methodONOFF();
            // The image and valueonoff are updated before the call and do not depend on its
            // result, so a failed switch leaves the toggle showing the requested state.
            wifiApManager.setWifiApEnabled(null, true);
            Toast.makeText(this, "Turn On Portable Wi-Fi Hotspot.", Toast.LENGTH_SHORT).show();

        } else if (valueonoff == 1) {
            runOnUiThread(new ReloadInterstitialTask());
            mInterstitialAd.setAdListener(new InterstitialListener());
            valueonoff = 2;
            methodONOFF();
            wifiApManager.setWifiApEnabled(null, true);
            Toast.makeText(this, "Turn On Portable Wi-Fi Hotspot.", Toast.LENGTH_SHORT).show();
        } else if (valueonoff == 2) {
            runOnUiThread(new ReloadInterstitialTask());
            mInterstitialAd.setAdListener(new InterstitialListener());
            valueonoff = 1;
            methodONOFF();
            wifiApManager.setWifiApEnabled(null, false);
            Toast.makeText(this, "Turn Off Portable Wi-Fi Hotspot.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forces the off state whatever valueonoff was, with the same image, call and toast as the off
     * branch of onButtonTurnOn.
     */
    public void setoffWIFI() {
        valueonoff = 1;
        methodONOFF();
        wifiApManager.setWifiApEnabled(null, false);
        Toast.makeText(this, "Turn Off Portable Wi-Fi Hotspot.", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("WrongConstant")
    public Intent createShareIntent() {
        WifiConfiguration config = wifiHelper.getWifiConfig();
        String text = "Portable Wi-Fi hotspot \n\nSSID: " + config.SSID + " \n";
        int securityType = 0;
        String security;
        // Key management bit 4 is WPA2_PSK, which the public SDK leaves unnamed. Only WPA_PSK and
        // WPA2_PSK add the password line, and any other key management is labelled Open.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            securityType = 1;
            security = "WPA PSK \n";
        } else if (config.allowedKeyManagement.get(4)) {
            securityType = 2;
            security = "WPA2 PSK \n";
        } else {
            security = "Open \n";
        }
        if (securityType == 1 || securityType == 2) {
            text = text + "Password: " + config.preSharedKey + " \n";
        }
        text = text + "Security: " + security + " \nGet it on Google Play \nhttp://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Marks the chosen share target to be cleared from this task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Must run before methodONOFF or onValidate touch toggleImage, which is why onCreate calls it
     * before reading the access-point state.
     */
    void bindViews() {
        toggleImage = (ImageView) findViewById(R.id.image_play);
        refreshUi();
    }

    /**
     * Does the same reload-and-attach as the toggle, so an interstitial shows when this load
     * completes; timertime is not read.
     */
    public void interstitialAdFragment(int timertime) {
        runOnUiThread(new ReloadInterstitialTask());
        mInterstitialAd.setAdListener(new InterstitialListener());
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Stored before super.onCreate, which is where a recreated activity's saved fragments are
        // restored.
        Constants.sdkVersion = Build.VERSION.SDK_INT;
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        RateThisApp.init(new RateThisApp.Config(3, 5));
        mAdView = (AdView) findViewById(R.id.adView_mainfooter);
        // One request object is reused for the footer banner, the header banner and the first
        // interstitial load.
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        adView_mainhader = (AdView) findViewById(R.id.adView_mainhader);
        adView_mainhader.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_main));
        mInterstitialAd.loadAd(adRequest);
        // The listener is attached right after the first load starts. That load completes
        // asynchronously, so it still reaches InterstitialListener and shows the ad.
        mInterstitialAd.setAdListener(new InterstitialListener());

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appPrefs = new HotspotPreferences(this);
        adsEnabled = !appPrefs.isPremium();
        wifiHelper = new HotspotController(this, this);
        // Seeds isConnected from the controller before any status callback arrives.
        isConnected = wifiHelper.isWifiApEnabled();
        bindViews();
        // A recreated activity (after a rotation, say) gets its form back from the fragment manager
        // and must not flip the hotspot again.
        if (bundle == null) {
            setupFragments();
            toggleHotspot();
        }
        wifiApManager = new WifiApManager(this);
        wifiApManager.showWritePermissionSettings(true);
        Log.v("WifiApState >>>>>>", "WifiApState: " + wifiApManager.getWifiApState() + "\n\n");
        // States 13, 11 and 14 map onto valueonoff values 2, 1 and 0. Any other state leaves
        // valueonoff at 0 and skips methodONOFF, so the toggle keeps its layout background.
        if (wifiApManager.getWifiApState() == 13) {
            valueonoff = 2;
            methodONOFF();
        } else if (wifiApManager.getWifiApState() == 11) {
            valueonoff = 1;
            methodONOFF();
        } else if (wifiApManager.getWifiApState() == 14) {
            valueonoff = 0;
            methodONOFF();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rate and share reload the interstitial before the network check, so the ad load starts
        // even when offline. "More apps" does not reload it.
        int id = item.getItemId();
        if (id == R.id.action_rateus) {
            runOnUiThread(new ReloadInterstitialTask());
            mInterstitialAd.setAdListener(new InterstitialListener());
            if (WiFIUtils.isNetAvailable(this)) {
                RateThisApp.showRateDialog(this);
            } else {
                WiFIUtils.displayToast(this, "Network not available. Please check your network settings and try again.");
            }
            return true;
        } else if (id == R.id.action_share) {
            runOnUiThread(new ReloadInterstitialTask());
            mInterstitialAd.setAdListener(new InterstitialListener());
            if (!WiFIUtils.isNetAvailable(this)) {
                WiFIUtils.displayToast(this, "Network not available. Please check your network settings and try again.");
            } else if (checkPermission()) {
                shareApp();
            } else {
                requestPermission();
            }
            return true;
        } else if (id == R.id.action_more) {
            if (WiFIUtils.isNetAvailable(this)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.moreapp_url)));
                startActivity(intent);
            } else {
                WiFIUtils.displayToast(this, "Network not available. Please check your network settings and try again.");
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Checks the network again because this is also reached from the permission result. If copying
     * the icon throws, the trace is printed and sharing still goes ahead.
     */
    private void shareApp() {
        if (WiFIUtils.isNetAvailable(this)) {
            try {
                WiFIUtils.copyAppIconFromAssetsToSdcard(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            WiFIUtils.shareTheApp(this);
            return;
        }
        WiFIUtils.displayToast(this, "Network not available. Please check your network settings and try again.");
    }

    /**
     * Returns true only when both external-storage permissions are granted.
     */
    private boolean checkPermission() {
        boolean writeGranted = false;
        boolean readGranted = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            writeGranted = true;
        }
        if (!readGranted || !writeGranted) {
            return false;
        }
        return true;
    }

    private void requestPermission() {
        // The order here fixes the order of grantResults: read comes first, then write.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the request: index 0 is read and index 1 is write.
        // The request always asks for two permissions, so index 1 exists whenever the array is
        // non-empty.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean writeAccepted = false;
            boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                writeAccepted = true;
            }
            if (readAccepted && writeAccepted) {
                WiFIUtils.displayToast(this, "Permission Granted, Now you can access storage and camera.");
                shareApp();
            } else {
                WiFIUtils.displayToast(this, "Permission Denied, You cannot access storage and camera.");
                // The explanation dialog appears only on API 23 and up, and only when the system
                // asks for a rationale for the read permission. Its OK button reloads the
                // interstitial and sends the same two-permission request again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    showMessageOKCancel("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runOnUiThread(new ReloadInterstitialTask());
                            mInterstitialAd.setAdListener(new InterstitialListener());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
                            }
                        }
                    });
                }
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public void onPause() {
        // Both banners are found together in onCreate, so the null check on the footer covers the
        // header as well.
        if (this.mAdView != null) {
            this.mAdView.pause();
            this.adView_mainhader.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
        if (this.mAdView != null) {
            this.mAdView.resume();
            this.adView_mainhader.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
            this.adView_mainhader.destroy();
        }
        // The listener is detached, so neither this reload nor one still in flight shows an ad once
        // the activity is destroyed.
        runOnUiThread(new ReloadInterstitialTask());
        mInterstitialAd.setAdListener(null);
        // Deletes hdassets.png from the external storage root, then asks the media scanner to
        // rescan that path so the media index drops the deleted file.
        File file = new File(Environment.getExternalStorageDirectory(), "hdassets.png");
        if (file.exists()) {
            file.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backToPrevious();
    }

    /**
     * Back opens a confirmation dialog instead of leaving. Yes finishes the activity, and No
     * reloads the interstitial, so an ad shows when that load completes.
     */
    private void backToPrevious() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you want to close this application?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.this.finish();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                runOnUiThread(new ReloadInterstitialTask());
                mInterstitialAd.setAdListener(new InterstitialListener());
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps a reference to the activity and refreshes its UI only for message code 100. Any other
     * code is passed to the base handler.
     */
    class MainHandler extends Handler {
        final MainActivity activity;

        MainHandler(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 100) {
                activity.refreshUi();
            }
            super.handleMessage(message);
        }
    }

    /**
     * This shows the interstitial as soon as any load finishes. Each reload while it is attached
     * therefore ends in an ad display, and a failed load does nothing.
     */
    class InterstitialListener extends AdListener {
        @Override
        public void onAdLoaded() {
            // Checks isLoaded before show, because this listener stays attached across reloads.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }
    }

    /**
     * Each run builds a new AdRequest and starts a fresh interstitial load on the shared ad
     * object.
     */
    private class ReloadInterstitialTask implements Runnable {
        @Override
        public void run() {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
