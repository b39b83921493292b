/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: this project's own small
 * replacement, not the SDK's code. No ad is ever served (see AdView and InterstitialAd).
 */
package com.google.android.gms.ads;

/**
 * Callbacks of an ad; every one does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
