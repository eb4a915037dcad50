// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server; requests are served blank ads.
package com.google.android.gms.ads;

/** An ad request. The stand-in carries nothing in it. */
public final class AdRequest {

    /** Error code for a failure inside the ad library. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    /** Error code for a failure reaching the network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
