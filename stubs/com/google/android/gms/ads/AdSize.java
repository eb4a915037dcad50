// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server; requests are served blank ads.
package com.google.android.gms.ads;

/** The size of a banner. The stand-in only knows the smart banner. */
public final class AdSize {

    /** A banner as wide as its container, of plain banner height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
