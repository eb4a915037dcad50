// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server; requests are served blank ads.
package com.google.android.gms.ads;

/** Told how a banner request went. Every method does nothing unless overridden. */
public abstract class AdListener {

    /** The banner request failed with one of the {@code AdRequest.ERROR_CODE_*} codes. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The banner request was served. */
    public void onAdLoaded() {
    }
}
