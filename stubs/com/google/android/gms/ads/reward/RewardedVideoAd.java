// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): no ad server; blank videos only.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video ad, got from {@code MobileAds.getRewardedVideoAdInstance}. */
public interface RewardedVideoAd {

    RewardedVideoAdListener getRewardedVideoAdListener();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    /** True once a load has been reported and until the ad is shown. */
    boolean isLoaded();

    /** Loads an ad; the result is reported to the listener on the main looper. */
    void loadAd(String adUnitId, AdRequest request);

    /** Shows a loaded ad; does nothing if none is loaded. */
    void show();
}
