// Stand-in for AdMob (not served by any reachable registry): banner ad events; all methods are empty.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
