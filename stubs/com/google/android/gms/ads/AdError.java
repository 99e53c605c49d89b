// Stand-in for AdMob (not served by any reachable registry): an error reported by the ads SDK.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
