/* Stand-in for the Vungle/Liftoff ad SDK (com.vungle.ads), an ad service that no registry serves: called members only. */
package com.vungle.ads;

import android.content.Context;

public class VungleAds {
    private static boolean initialized;

    public static void init(Context context, String appId, InitializationListener listener) {
        initialized = !appId.isEmpty();
        if (initialized) {
            listener.onSuccess();
        } else {
            listener.onError(new VungleError("App id is empty"));
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
