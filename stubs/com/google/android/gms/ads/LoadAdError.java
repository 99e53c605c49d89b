// Stand-in for AdMob (not served by any reachable registry): the error of a failed ad load (the stand-in never fails).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) { super(message); }
}
