// Stand-in for Play Billing 1.x (com.android.billingclient.api): no store; every purchase flow answers unpaid.
package com.android.billingclient.api;

/** Told the answer to {@code BillingClient.consumeAsync}. */
public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
