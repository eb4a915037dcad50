// Stand-in for Play Billing 1.x (com.android.billingclient.api): no store; every purchase flow answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A billing client with no store behind it. Every answer is posted on the main looper:
 * <ul>
 * <li>{@link #startConnection} answers {@code onBillingSetupFinished(BillingResponse.OK)} and
 * {@link #isReady()} is true from then on;</li>
 * <li>{@link #querySkuDetailsAsync} answers OK with one {@link SkuDetails} per asked SKU id;</li>
 * <li>{@link #launchBillingFlow} answers every flow unpaid:
 * {@code onPurchasesUpdated(BillingResponse.USER_CANCELED, null)};</li>
 * <li>{@link #consumeAsync} answers OK with the token it was given (a stand-in has no store to
 * check ownership against; no purchase is ever delivered by this client, so nothing reaches it
 * here).</li>
 * </ul>
 */
public class BillingClient {

    /** Response codes. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponse() {
        }
    }

    /** Kinds of product. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        List<String> skus = params.getSkusList();
        if (skus != null) {
            for (String sku : skus) {
                details.add(new SkuDetails(sku));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSkuDetailsResponse(BillingResponse.OK, Collections.unmodifiableList(details));
                }
            }
        });
    }

    /** Starts a purchase flow; with no store it is always answered unpaid (user canceled). */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int responseCode = purchaseToken == null || purchaseToken.isEmpty()
                ? BillingResponse.DEVELOPER_ERROR
                : BillingResponse.OK;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeResponse(responseCode, purchaseToken);
                }
            }
        });
    }

    /** Builds a {@link BillingClient}. */
    public static final class Builder {

        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
