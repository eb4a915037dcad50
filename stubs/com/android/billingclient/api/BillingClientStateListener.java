// Stand-in for Play Billing 1.x (com.android.billingclient.api): no store; every purchase flow answers unpaid.
package com.android.billingclient.api;

/** Told when the connection to billing is set up or lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
