/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: this project's own small
 * replacement, not the SDK's code. No ad is ever served (see AdView and InterstitialAd).
 */
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, since no ad server is ever asked.
 */
public class AdRequest {
    /** The code every load reports: the request went through, but there was no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
