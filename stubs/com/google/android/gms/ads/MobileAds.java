// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server; requests are served blank ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Entry point of the ad library. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: there is no ad server. */
    public static void initialize(Context context, String applicationId) {
    }

    /** A rewarded video ad that serves blank videos. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new BlankRewardedVideoAd();
    }
}
