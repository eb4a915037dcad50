// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): no ad server; blank videos only.
package com.google.android.gms.ads.reward;

/** Told what happens to a rewarded video ad. */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLeftApplication();
}
