/*
 * Shows a full-screen interstitial ad each time the app process comes to the foreground. The
 * constructor registers the manager with the process lifecycle. It then builds the ad from the
 * liftoff_app_open placement in default preferences and hands the ad to AdLoadHook. On each
 * ON_START the ad plays if the SDK is initialized and the ad can play; otherwise it goes to
 * AdLoadHook again. Load failures are only logged.
 */
package com.vallevel.ghdfontlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import ads.AdLoadHook;

public class VungleInterstitialManager implements LifecycleObserver, BaseAdListener {
    private InterstitialAd interstitialAd;
    Context context;
    SharedPreferences preferences;
    // Constructor to initialize the ad
    public VungleInterstitialManager(Context context) {
        // Register lifecycle observer to show ad on app launch
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The placement is read from the preferences that the config download writes; before any
        // config is stored it is the empty string.
        interstitialAd = new InterstitialAd(context, preferences.getString("liftoff_app_open",""), new AdConfig());
        interstitialAd.setAdListener(this);
        AdLoadHook.run(interstitialAd);
    }

    // Trigger ad if ready when the app is opened
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // ProcessLifecycleOwner sends ON_START when the process's first activity starts, not once
        // per activity.
        showAdIfReady();
    }

    // Show the ad if it's loaded and the SDK is initialized
    private void showAdIfReady() {
        // If the SDK is not initialized yet, nothing happens until the next foreground event.
        if (interstitialAd != null && VungleAds.isInitialized()) {
            if (interstitialAd.canPlayAd()) {
                interstitialAd.play(context);
            } else {
                AdLoadHook.run(interstitialAd);
            }
        }
    }

    /**
     * Every listener callback except onAdFailedToLoad takes no action.
     */
    @Override
    public void onAdLoaded(BaseAd baseAd) {

    }

    @Override
    public void onAdStart(BaseAd baseAd) {

    }

    @Override
    public void onAdImpression(BaseAd baseAd) {

    }

    @Override
    public void onAdEnd(BaseAd baseAd) {

    }

    @Override
    public void onAdClicked(BaseAd baseAd) {

    }

    @Override
    public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {

    }

    @Override
    public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
        // Load failures are only reported to the error log; no retry is started from here.
        Log.e("AAAAAAAAA App Vungle",vungleError.getErrorMessage()+" - "+vungleError.getMessage());
    }

    @Override
    public void onAdLeftApplication(BaseAd baseAd) {

    }
}
