package ads;

import com.vungle.ads.InterstitialAd;

/** Loads the ad that VungleInterstitialManager hands it. */
public class AdLoadHook {
    public static void run(InterstitialAd ad) {
        ad.load(null);
    }
}
