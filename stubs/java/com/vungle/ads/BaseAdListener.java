/* Stand-in for the Vungle/Liftoff ad SDK (com.vungle.ads), an ad service that no registry serves: called members only. */
package com.vungle.ads;

public interface BaseAdListener {
    void onAdLoaded(BaseAd baseAd);

    void onAdStart(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);

    void onAdClicked(BaseAd baseAd);

    void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError);

    void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError);

    void onAdLeftApplication(BaseAd baseAd);
}
