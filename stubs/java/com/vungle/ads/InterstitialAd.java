/* Stand-in for the Vungle/Liftoff ad SDK (com.vungle.ads), an ad service that no registry serves: called members only. */
package com.vungle.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd extends BaseAd {
    private final String placementId;
    private BaseAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the outcome at once without fetching anything, unlike the real SDK, which loads the
     * ad over the network and reports later.
     */
    public void load(String adMarkup) {
        if (!VungleAds.isInitialized()) {
            listener.onAdFailedToLoad(this, new VungleError("SDK is not initialized"));
        } else if (placementId.isEmpty()) {
            listener.onAdFailedToLoad(this, new VungleError("Placement id is empty"));
        } else {
            loaded = true;
            listener.onAdLoaded(this);
        }
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        loaded = false;
        listener.onAdStart(this);
        listener.onAdImpression(this);
        Log.i("VungleAds", "played ad of placement " + placementId);
        listener.onAdEnd(this);
    }
}
