// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): no ad server; blank videos only.
package com.google.android.gms.ads.reward;

/** The reward given for watching a video: a type and an amount. */
public final class RewardItem {

    final String type;
    final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
