// Stand-in for Google Play Billing (not served by any reachable registry): a client backed by a
// process-wide purchase store that starts empty. Nothing here ever buys anything: the billing flow
// always ends as USER_CANCELED unless test code has put a purchase for the sku into STORE. Every
// result is delivered by a post to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {}
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {}
    }

    /** Owned purchases of this process. Starts empty; only test code adds to it. */
    public static final List<Purchase> STORE = new ArrayList<>();

    /** Test hook: when non-null, startConnection reports this result instead of OK. */
    public static BillingResult setupError = null;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult error = setupError;
        mainHandler.post(() -> {
            ready = error == null;
            listener.onBillingSetupFinished(error != null ? error : ok());
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = storeCopy();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, "Remove ads", "$0.99"));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    /** The flow "launches" (OK is returned); its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails() == null ? null : params.getSkuDetails().getSku();
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : storeCopy()) {
            if (purchase.getSkus().contains(sku)) owned.add(purchase);
        }
        BillingResult result = owned.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled")
                : new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        List<Purchase> purchases = owned.isEmpty() ? null : owned;
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase found = null;
        for (Purchase purchase : storeCopy()) {
            if (Objects.equals(purchase.getPurchaseToken(), params.getPurchaseToken())) found = purchase;
        }
        Purchase purchase = found;
        mainHandler.post(() -> {
            if (purchase != null) purchase.setAcknowledged();
            listener.onAcknowledgePurchaseResponse(purchase != null ? ok()
                    : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token"));
        });
    }

    private static List<Purchase> storeCopy() {
        synchronized (STORE) {
            return new ArrayList<>(STORE);
        }
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }
}
