// Stand-in for Google Play Billing (not served by any reachable registry): receives the outcome of launchBillingFlow; purchases may be null.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
