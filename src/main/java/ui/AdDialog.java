/*
 * Base dialog that can show a banner ad inside the frame whose id is adview_holder. When ads are
 * enabled, onCreate initializes the Mobile Ads SDK with the test device list and schedules a load;
 * otherwise the holder is hidden. The delayed load builds the AdView once, sizes it to the holder
 * and requests an ad. The listener then shows the view on success, or schedules another attempt 50
 * seconds after a failure.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public abstract class AdDialog extends Dialog {
    protected Activity activity;
    /**
     * Created on the first scheduled load and reused by every retry.
     */
    protected AdView adView;
    protected FrameLayout adHolder;

    public AdDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(MainApplication.isAdsEnabled()) {
            MobileAds.initialize(activity);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(Utils.getTestDevices()).build();
            MobileAds.setRequestConfiguration(configuration);
            scheduleAdLoad();
        }else{
            adHolder = findViewById(R.id.adview_holder);
            if(adHolder!=null) {
                adHolder.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleAdLoad(){
        // Posted on the decor view with a 150 ms delay, so the holder lookup runs after the
        // current onCreate has finished and a layout set by a subclass can be in place.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                // A non-null holder means an earlier attempt already built the AdView, so a retry
                // only sends a new request. If the layout has no holder, nothing is loaded and no
                // retry happens.
                if(adHolder==null) {
                    adHolder = findViewById(R.id.adview_holder);
                    if(adHolder==null)return;
                    adView = new AdView(getContext());
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    adHolder.addView(adView);
                    AdSize adSize = Utils.getAdSize(activity,adHolder);
                    adView.setAdSize(adSize);
                    adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
                }

                adView.loadAd(adRequest);
                adView.setAdListener(new AdLoadListener());
            }
        },150);
    }

    private class AdLoadListener extends AdListener {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Handler handler = new Handler(getContext().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAdLoad();
                }
            },50000);
            MainApplication.logMessage(loadAdError.getMessage());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }
    }
}
