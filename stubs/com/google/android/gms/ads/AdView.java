// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server; requests are served blank ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view. With no ad server, every request is served a blank banner: a plain grey strip
 * as wide as its container and 50dp high. {@link #loadAd} reports {@link AdListener#onAdLoaded()}
 * on the main looper; {@link #isLoading()} is true from the request until then.
 */
public class AdView extends View {

    private static final int BANNER_HEIGHT_DP = 50;
    private static final int BLANK_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(BLANK_COLOR);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** True from {@link #loadAd} until its result has been reported. */
    public boolean isLoading() {
        return loading;
    }

    /** Requests a banner; a blank one is served and reported on the main looper. */
    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Drops the listener and any result not yet reported: a destroyed banner reports nothing. */
    public void destroy() {
        adListener = null;
        loading = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Width as the parent allows, height always a plain banner height of 50dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        int height = Math.round(BANNER_HEIGHT_DP * density);
        setMeasuredDimension(width, height);
    }
}
