/*
 * Shows a splash screen with header and footer banners while a splash interstitial loads, then
 * hands over to MainActivity and finishes. An 8-second Timer races the ad listener: a load before
 * the timeout cancels the timer and shows the ad, and a failed load starts MainActivity. When the
 * timeout fires, it sets interstitialCanceled and starts MainActivity, and after that a late load
 * no longer shows the ad. onPause also sets the flag and cancels the timer, so onResume either
 * shows an ad that has already loaded or moves straight on.
 */
package com.solmevik.wifi_portable.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private InterstitialAd interstitial;
    private Timer waitTimer;
    /**
     * Volatile because the Timer thread writes it while the UI thread reads it in onResume and the
     * ad listener.
     */
    private volatile boolean interstitialCanceled = false;
    private AdView mAdView;

    private AdView mAdViewfooter;
    private AdRequest adRequest;

    TextView miracast_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        miracast_view = (TextView)findViewById(R.id.miracast_view);
        miracast_view.setOnClickListener(this);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.full_splash));
        interstitial.setAdListener(new SplashAdListener());
        interstitial.loadAd(new AdRequest.Builder().build());

        // move on to the main screen if no interstitial has shown after 8 seconds
        waitTimer = new Timer();
        waitTimer.schedule(new SplashTimeoutTask(), 8000);

        mAdView = (AdView) findViewById(R.id.adView_splashheader);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdViewfooter = (AdView) findViewById(R.id.adView_splashfooter);
        mAdViewfooter.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
            mAdViewfooter.pause();
        }
        // Cancelling here stops the timeout from starting MainActivity while the splash is in the
        // background. onResume decides what happens next.
        waitTimer.cancel();
        interstitialCanceled = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
            mAdViewfooter.resume();
        }

        // When the interstitial closes, isLoaded is false after the show, and onPause has already
        // set interstitialCanceled, so this branch moves on to MainActivity.
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else if (interstitialCanceled){
            startMainActivity();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdViewfooter.destroy();
        }
        File file = new File(Environment.getExternalStorageDirectory(), "hdassets.png");
        if (file.exists()) {
            file.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        super.onDestroy();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    class SplashAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!interstitialCanceled) {
                waitTimer.cancel();
                interstitial.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load starts MainActivity without cancelling the timer.
            startMainActivity();
        }
    }


    class SplashTimeoutTask extends TimerTask {

        @Override
        public void run() {
            interstitialCanceled = true;
            // TimerTask runs on the Timer's thread, so starting the activity is posted to the UI
            // thread.
            runOnUiThread(new StartMainActivityTask());
        }

        class StartMainActivityTask implements Runnable {
            @Override
            public void run() {
                startMainActivity();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only miracast_view is registered with this listener, and a tap on it only shows a toast.
        switch (v.getId())
        {
            case R.id.miracast_view:
                Toast.makeText(this, "Loading", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
