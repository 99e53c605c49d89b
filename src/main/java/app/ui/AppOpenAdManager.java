package app.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.minedor.reminderslite.MainApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds at most one loaded app open ad. loadAd() does nothing while one is held, so the ad is only
 * replaced after it has been shown and dismissed.
 */
public class AppOpenAdManager {

    private AppOpenAd appOpenAd = null;


    /**
     * Static, so the flag is shared by every instance. No manager shows an ad while any instance's
     * ad is on screen.
     */
    private static boolean isShowingAd = false;

    public AppOpenAdManager() {
        loadAd();
    }

    /**
     * Builds a default ad request.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // Keeps a loaded but not yet shown ad from being replaced by another request.
        if (isAdAvailable())
            return;

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    /** Called when an app open ad has loaded. */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // The ad becomes available only here. A failed load leaves appOpenAd null,
                        // so the next loadAd() call requests again.
                        appOpenAd = ad;
                    }

                    /** Called when an app open ad has failed to load. */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = createAdRequest();
        // ad orientation: 1 = portrait, 2 = landscape
        int orientation = MainApplication.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 1 : 2;
        AppOpenAd.load(MainApplication.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, orientation
                , loadCallback);
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /** Shows the ad if one isn't already showing, otherwise requests a new one. */
    public void showAdIfAvailable(final Activity activity) {
        // If an ad is on screen or none is loaded, this requests one instead. loadAd() returns
        // early if an ad is already held.
        if (isShowingAd || !isAdAvailable()) {
            loadAd();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback(){

            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null;
                isShowingAd = false;

                // Requests the next ad right away so one can be ready for the next
                // showAdIfAvailable call.
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The broken ad is dropped and a new one requested.
                appOpenAd = null;
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Set only when the ad is reported as shown, not when show() is called.
                isShowingAd = true;
            }
        };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

        // Exceptions from show() are printed and swallowed. The ad stays held and can be tried
        // again.
        try {
            appOpenAd.show(activity);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
