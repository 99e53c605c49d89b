/*
 * Base activity that manages a banner ad, the ad-removal purchase and a rate link, and joins the
 * event bus. onCreate reads the shared views and either starts the ad pipeline or hides the ad
 * views. loadAdWithDelay builds the banner on its first run and reloads it on the retries that
 * AdLoadListener schedules through retryHandler. The activity listens on the bus from onResume
 * until onDestroy, and finish broadcasts eventData so other listening screens can react;
 * subclasses override onActivityFinished to receive those events.
 */
package com.minedor.reminderslite.interceptors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minedor.reminderslite.MainActivity;
import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.utils.BillingHelper;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.TextViewFont;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class ActivityInterceptor extends AppCompatActivity implements ActivityEventBus.ActivityListener {
    protected TextViewFont disableAdsButton;
    protected FrameLayout adViewHolder;
    protected ViewGroup remindersAdsHolder;
    protected ViewGroup contentHolder;
    protected AdView adView;
    /**
     * Left null here; whatever it holds when finish runs goes out with the finish event.
     */
    protected Object eventData;
    /**
     * Main-thread handler kept as a field so onDestroy can remove every pending ad retry in one
     * call.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty by default; a subclass overrides it to react when another screen or a receiver posts a
     * finish event.
     */
    @Override
    public void onActivityFinished(Class act, Object data) {
    }

    @Override
    public void finish() {
        // super.finish runs first, and the event then carries getClass(), the runtime subclass, so
        // listeners can tell which screen closed.
        super.finish();
        ActivityEventBus.getInstance().notifyActivityFinished(getClass(), eventData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups may return null when a subclass layout lacks the view, which is why each
        // later use checks for null.
        disableAdsButton = findViewById(R.id.disable_ads_button);
        remindersAdsHolder = findViewById(R.id.reminders_ads_holder);
        contentHolder = findViewById(R.id.content_holder);
        // With ads on, the SDK is initialised and the test device ids are applied before the first
        // request. With ads off, the holder and the disable button are hidden and no load is
        // scheduled.
        if (MainApplication.isAdsEnabled()) {
            MobileAds.initialize(this);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(Utils.getTestDevices()).build();
            MobileAds.setRequestConfiguration(configuration);
            loadAdWithDelay();
            if (disableAdsButton != null) {
                disableAdsButton.setOnClickListener(new PurchaseClickListener());
            }
            if (remindersAdsHolder != null) {
                remindersAdsHolder.setOnClickListener(new RateClickListener());
            }
        } else {
            adViewHolder = findViewById(R.id.adview_holder);
            if (adViewHolder != null) {
                adViewHolder.setVisibility(View.GONE);
            }
            if (disableAdsButton != null) {
                disableAdsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the runnable 150 ms later on the decor view, which gives the layout time to size
     * adViewHolder before Utils.getAdSize reads it.
     */
    private void loadAdWithDelay() {
        final Runnable r = new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                // adViewHolder is null only on the first run, so the banner is built and attached
                // once and retries only reload the existing adView. If the layout has no holder,
                // nothing loads and no listener is set.
                if (adViewHolder == null) {
                    adViewHolder = findViewById(R.id.adview_holder);
                    if (adViewHolder == null) {
                        return;
                    }
                    adView = new AdView(ActivityInterceptor.this);
                    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    adViewHolder.addView(adView);
                    AdSize adSize = Utils.getAdSize(ActivityInterceptor.this, adViewHolder);
                    adView.setAdSize(adSize);
                    adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

                }
                adView.loadAd(adRequest);
                adView.setAdListener(new AdLoadListener());
            }
        };
        getWindow().getDecorView().postDelayed(r, 150);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume adds no duplicates, because the bus keeps a set and stores
        // the same activity once.
        ActivityEventBus.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen leaves the bus, drops its pending ad retry and releases its banner.
        ActivityEventBus.getInstance().removeListener(this);
        retryHandler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Both scale methods animate contentHolder over 300 ms: up returns it to full size, and down
     * shrinks it to MainApplication.SCALE_SIZE.
     */
    public void scaleContentUp() {
        if (this.contentHolder != null) {
            this.contentHolder.animate().setDuration(300).scaleY(1).scaleX(1).start();
        }
    }

    public void scaleContentDown() {
        if (this.contentHolder != null) {
            this.contentHolder.animate().setDuration(300).scaleY(MainApplication.SCALE_SIZE).scaleX(MainApplication.SCALE_SIZE).start();
        }
    }

    /**
     * Finishes this screen, then starts MainActivity 200 ms later in a fresh task. CLEAR_TASK with
     * NEW_TASK drops the old back stack, and NEW_TASK is also required because the start uses the
     * application context.
     */
    private void relaunchMainActivity() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        }, 200);
    }

    private class PurchaseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new BillingHelper().purchaseSku(ActivityInterceptor.this, new BillingHelper.SkuPurchaseListener() {
                @Override
                public void onPurchase(boolean result) {
                    // Only a successful purchase stores ads_enabled as false and restarts. The
                    // rebuilt screens pass through onCreate and check MainApplication.isAdsEnabled
                    // again. A false result does nothing.
                    if (result) {
                        SharedPreferences sp = MainApplication.getPreferences();
                        sp.edit().putBoolean("ads_enabled", false).apply();
                        relaunchMainActivity();
                    }
                }

                @Override
                public void onError(String message) {
                    MainApplication.logMessage(message);
                    Toast.makeText(MainApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the store listing, built from this app's own package name, with a plain view
            // intent.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private class AdLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The banner is made visible only after a load succeeds.
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Every failed load schedules one more attempt 50 s later, so attempts continue for as
            // long as loads fail and the screen is not destroyed.
            super.onAdFailedToLoad(loadAdError);
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAdWithDelay();
                }
            }, 50000);
            MainApplication.logMessage(loadAdError.getMessage());
        }
    }


}
