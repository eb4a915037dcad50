// Stand-in for Play Billing 1.x (com.android.billingclient.api): no store; every purchase flow answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: its original JSON and signature. This client never creates one (it never sells);
 * a test may build one with the public constructor, e.g.
 * {@code new Purchase("{\"purchaseToken\":\"t\"}", "")}.
 */
public final class Purchase {

    private final String originalJson;
    private final String signature;
    private final String purchaseToken;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = json.has("purchaseToken") ? json.getString("purchaseToken") : null;
    }

    /** The token from the JSON's "purchaseToken", or null if it has none. */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
