/* Stand-in for the Vungle/Liftoff ad SDK (com.vungle.ads), an ad service that no registry serves: called members only. */
package com.vungle.ads;

public class VungleError extends Exception {
    public VungleError(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
