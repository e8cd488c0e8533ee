/*
 * Activity that reads the liftoff_appid kept in default shared preferences, starts the Vungle ad
 * SDK with it and then creates a VungleInterstitialManager on this activity.
 */
package com.vallevel.ghdfontlab;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

/** The screen Wlc opens once the config is kept; it starts the ad SDK and the app-open ad. */
public class Home extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id that was never kept gives an empty string, which is still passed to init.
        String appId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("liftoff_appid", "");
        VungleAds.init(this, appId, new InitializationListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(VungleError vungleError) {
                // An init failure is only logged under the tag "App Vungle"; onCreate goes on and
                // still creates the manager.
                Log.e("App Vungle", vungleError.getErrorMessage());
            }
        });
        new VungleInterstitialManager(this);
    }
}
