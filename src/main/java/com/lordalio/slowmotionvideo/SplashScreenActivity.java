/*
 * Shows a splash layout for three seconds, then tries to show an interstitial before opening
 * MainScreen. onCreate initialises the SDK kits, stores the application context and starts loading
 * a Facebook and an AdMob interstitial. The delayed Runnable calls showSplashAd, which prefers
 * Facebook and falls back to showAdOrProceed for AdMob, and each path ends in openMainScreen.
 * Pressing back removes the pending Runnable, so neither an ad nor MainScreen follows.
 */
package com.lordalio.slowmotionvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AnalyticsKit;
import unnamed.CrashReportKit;
import unnamed.SdkLoader;

public class SplashScreenActivity extends Activity {

    Handler handler;
    Runnable delayedStart;
    boolean backPressed;
    InterstitialAd adMobInterstitial;

    private com.facebook.ads.InterstitialAd fbInterstitialAd;


    public static Context appContext;
    /**
     * Starts true and is set false only when the AdMob request fails, so true means the ad has
     * loaded or is still pending.
     */
    public boolean adLoaded = true;


    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(delayedStart);
        } catch (Exception ex) {

        }
        backPressed = true;
        super.onBackPressed();
    }

    public void showSplashAd() {
        // If the Facebook ad is loaded, MainScreen opens once it is dismissed; a display error or
        // an unloaded ad hands over to AdMob.
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFbInterstitial();
                    openMainScreen();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    showAdOrProceed();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fbInterstitialAd.show();
        } else {
            showAdOrProceed();
        }

    }

    /**
     * Has three outcomes. A loaded AdMob ad is shown and MainScreen opens when it closes. A
     * pending ad gets a listener that shows it on arrival, or opens MainScreen if it fails. An ad
     * that has already failed opens MainScreen at once. Example: if the request failed at 1 s,
     * adLoaded is false at the 3 s mark and MainScreen opens immediately.
     */
    public void showAdOrProceed() {
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAdMobInterstitial();
                    openMainScreen();
                }
            });

            adMobInterstitial.show();

        } else {
            if (adLoaded) {

                // the ad is still loading: show it once it arrives
                adMobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAdMobInterstitial();
                        openMainScreen();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adMobInterstitial.show();

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);

                        openMainScreen();
                    }

                });
            } else {
                openMainScreen();
            }
        }
    }


    /**
     * finish removes the splash from the back stack, so back from MainScreen does not return here.
     */
    public void openMainScreen() {
        Intent intent = new Intent(this, MainScreen.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {

        if (fbInterstitialAd != null) fbInterstitialAd.destroy();
        super.onDestroy();
    }


    /**
     * The listener set here only tracks adLoaded; the listener that showAdOrProceed sets later
     * replaces it, after which adLoaded stops changing.
     */
    public void loadAdMobInterstitial()
    {

        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.interestial4));

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);

        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLoaded = false;
            }
        });
    }

    public void loadFbInterstitial() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
        fbInterstitialAd.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        SdkLoader.init(this, new CrashReportKit(), new AnalyticsKit());
        // Kept in a static field, so it holds the application context, not this Activity.
        appContext = getApplicationContext();
        AdSettings.addTestDevice("YOUR_ID_HERE");


        loadFbInterstitial();
        loadAdMobInterstitial();

        mApp.setAdPackageName("com.example.videomerger");
        mApp.setAdAppName("Video Merger");
        mApp.setAdIconUrl("https://images.example/video_merger_icon.png");

        handler = new Handler();

        delayedStart = new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        };

        // After 3000 ms, showSplashAd runs on the main thread through this handler.
        handler.postDelayed(delayedStart, 3000);

    }


}
