// Stand-in for Google Play Billing (not served by any reachable registry): callback of BillingClient.queryPurchasesAsync; the list is never null.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
