// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server; requests are served blank ads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * A rewarded video ad with no ad server. {@link #loadAd} reports
 * {@link RewardedVideoAdListener#onRewardedVideoAdLoaded()} on the main looper, after which
 * {@link #isLoaded()} is true. {@link #show()} of a loaded ad plays a blank video: on the main
 * looper it reports opened, started, completed, rewarded, then closed, and the ad is used up.
 */
final class BlankRewardedVideoAd implements RewardedVideoAd {

    private static final String REWARD_TYPE = "reward";
    private static final int REWARD_AMOUNT = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    BlankRewardedVideoAd() {
    }

    @Override
    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                l.onRewardedVideoCompleted();
                l.onRewarded(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
