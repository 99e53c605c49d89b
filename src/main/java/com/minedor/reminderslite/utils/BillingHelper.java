/*
 * Wraps the Play Billing client for a single in-app product. It can check whether the product is
 * owned, fetch its store details, and run the purchase flow. Every public call goes through
 * getBillingClient, which either hands over the shared client while it is ready or connects a new
 * one and passes setup errors back. purchaseSku first looks for an existing purchase, then fetches
 * details and launches the billing flow. The outcome arrives later in PurchaseUpdateController,
 * which reports to the listener stored by the latest purchaseSku call and acknowledges purchases
 * that are not yet acknowledged.
 */
package com.minedor.reminderslite.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.minedor.reminderslite.MainApplication;

import app.ui.ProgressOverlay;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    /**
     * Product id sent to the details query; isOwner and purchaseSku look for it in each purchase's
     * sku list.
     */
    private final String mSku = "disable_ad";
    /**
     * Callback for getBillingClient, carrying either the connected client or the setup result's
     * debug message; each public method forwards onError to its own listener.
     */
    interface ReadyConnectionListener{
        void onConnectionReady(BillingClient billingClient);
        void onError(String error);
    }

    /**
     * onSkyDetail receives null when the query succeeds but returns no details, so callers must
     * check for null.
     */
    public interface SkuDetailsListener{
        void onSkyDetail(SkuDetails skuDetail);
        void onError(String error);
    }
    /**
     * onOwner(false) is also sent when the purchases query returns a non-OK code; onError only
     * reports a failed connection.
     */
    public interface SkuOwnerListener{
        void onOwner(boolean isOwner);
        void onError(String error);
    }
    /**
     * onPurchase(false) means nothing was bought this time: either the activity was null or
     * finishing, or the response code was not handled as success or error.
     */
    public interface SkuPurchaseListener{
        void onPurchase(boolean isPurchase);
        void onError(String error);
    }
    /**
     * Registered on every client that getBillingClient builds, so it receives the result of every
     * billing flow that client launches.
     */
    private class PurchaseUpdateController implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // With no stored listener the whole update is dropped, including the acknowledgement
            // of its purchases.
            if (mSkuPurchaseListener == null)
                return;
            switch(billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    MainApplication.logMessage("Purchase ok");
                    setAcknowledgePurchases(purchases);
                    mSkuPurchaseListener.onPurchase(true);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                    MainApplication.logMessage(billingResult.getDebugMessage());
                    mSkuPurchaseListener.onError(billingResult.getDebugMessage());
                    break;
                // An already owned product counts as a successful purchase, and its purchases are
                // acknowledged like new ones.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    MainApplication.logMessage("Already ok");
                    setAcknowledgePurchases(purchases);
                    mSkuPurchaseListener.onPurchase(true);
                    break;
                // Any other code, for example a user cancel, reports false without an error
                // message.
                default:
                    mSkuPurchaseListener.onPurchase(false);
            }
        }
    }
    /**
     * Shared by all requests; it is reused while isReady() is true and otherwise replaced in
     * getBillingClient.
     */
    private BillingClient mBillingClient;
    /**
     * Set by purchaseSku and overwritten by each call, so purchase updates reach only the latest
     * caller.
     */
    private SkuPurchaseListener mSkuPurchaseListener;

    private void getBillingClient(ReadyConnectionListener listener){
        // A ready client is handed over synchronously, so the listener may run before
        // getBillingClient returns.
        if (mBillingClient != null && mBillingClient.isReady()){
            listener .onConnectionReady(mBillingClient);
            return;
        }
        // A missing or not-ready client is replaced rather than reconnected; the field is assigned
        // before startConnection, so the setup callback hands over this new client.
        mBillingClient = BillingClient.newBuilder(MainApplication.getContext())
                .enablePendingPurchases()
                .setListener(new PurchaseUpdateController())
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    listener.onConnectionReady(mBillingClient);
                }else{
                    listener.onError(billingResult.getDebugMessage());
                }
            }
            // Nothing is done here; the next request sees isReady() as false and builds a new
            // client.
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });
    }
    /**
     * Acknowledges one purchase through the shared client; null or already acknowledged purchases
     * are skipped. The result is only logged, so callers never learn whether acknowledgement
     * failed.
     */
    final void setAcknowledgePurchase(Purchase purchases){
        if (purchases != null) {
            if (!purchases.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,billingResult -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                MainApplication.logMessage("Purchase Acknowledged");
                            }else{
                                MainApplication.logMessage(billingResult.getDebugMessage());
                            }
                        });
            }
        }
    }
    /**
     * A null list is ignored; otherwise each purchase goes through setAcknowledgePurchase.
     */
    private void setAcknowledgePurchases(List<Purchase> purchases){
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                setAcknowledgePurchase(purchase);
            }
        }
    }
    /**
     * Connects, then queries store details for the single product as an in-app item; connection
     * and query errors both reach listener.onError.
     */
    public void getSkuDetails(SkuDetailsListener listener){
        getBillingClient(new ReadyConnectionListener() {
            @Override
            public void onConnectionReady(BillingClient billingClient) {
                List<String> skuList = new ArrayList<>();
                skuList.add(mSku);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(),  (billingResult, skuDetailsList) -> {
                            // Process the result.
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                // A successful query with no entries gives onSkyDetail(null)
                                // rather than an error; otherwise only the first entry is used,
                                // since only one sku was requested.
                                if (skuDetailsList == null || skuDetailsList.size() == 0) {
                                    listener.onSkyDetail(null);
                                }else {
                                    listener.onSkyDetail(skuDetailsList.get(0));
                                }
                            }else{
                                listener.onError(billingResult.getDebugMessage());
                            }
                        }
                );
            }

            @Override
            public void onError(String error) { listener.onError(error); }
        });
    }
    /**
     * Reports true as soon as any in-app purchase lists the product, whatever its purchase state;
     * a non-OK query or no match gives false.
     */
    public void isOwner(SkuOwnerListener listener){
        getBillingClient(new ReadyConnectionListener() {
            @Override
            public void onConnectionReady(BillingClient billingClient) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,  (billingResult, list) -> {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list){
                            if (purchase.getSkus().contains(mSku)) {
                                listener.onOwner(true);
                                return;
                            }
                        }
                    }
                    listener.onOwner(false);
                });
            }
            @Override
            public void onError(String error) { listener.onError(error); }
        });
    }
    /**
     * Needs a live activity because the billing flow is launched on it; a null or finishing
     * activity gets onPurchase(false) at once and the listener is not stored. The progress overlay
     * is shown only while connecting.
     */
    public void purchaseSku(Activity activity, SkuPurchaseListener skuPurchaseListener){
        if (activity == null || activity.isFinishing()) {
            skuPurchaseListener.onPurchase(false);
            return;
        }
        mSkuPurchaseListener = skuPurchaseListener;
        ProgressOverlay.showForActivity(activity);
        getBillingClient(new ReadyConnectionListener() {
            @Override
            public void onConnectionReady(BillingClient billingClient) {
                ProgressOverlay.dismissOverlay();
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,  new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // If a purchase already lists the product, no new flow starts: state 1
                        // acknowledges it and reports true, and any other state returns without
                        // calling the listener.
                        for (Purchase purchase: list){
                            if ( purchase.getSkus().contains(mSku)) {
                                if (purchase.getPurchaseState() == 1) {
                                    setAcknowledgePurchase(purchase);
                                    skuPurchaseListener.onPurchase(true);
                                }
                                return;
                            }
                        }

                        // Reached only when no purchase lists the product; getSkuDetails reuses
                        // the ready client, and its details feed the flow parameters.
                        getSkuDetails(new SkuDetailsListener() {
                            @Override
                            public void onError(String error) { skuPurchaseListener.onError(error); }

                            @Override
                            public void onSkyDetail(SkuDetails skuDetail) {
                                if (skuDetail == null) {
                                    skuPurchaseListener.onError("Bulling error: empty sku details");
                                    return;
                                }
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetail)
                                        .build();

                                // Posted to the main looper so the flow is launched on the UI
                                // thread whichever thread delivers the details callback; the
                                // flow's outcome comes back through PurchaseUpdateController.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // Purchase the item
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                });

                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Dismissed here as on the ready path, so a failed connection does not leave the
                // overlay showing.
                ProgressOverlay.dismissOverlay();
                skuPurchaseListener.onError(error); }
        });
    }
}
