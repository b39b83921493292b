/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: this project's own small
 * replacement, not the SDK's code. No ad is ever served (see AdView and InterstitialAd).
 */
package com.google.android.gms.ads;

/**
 * Size of a banner; the stand-in shows no banner, so it holds nothing.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
