/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: this project's own small
 * replacement, not the SDK's code. No ad is ever served (see AdView and InterstitialAd).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad request; it carries nothing, since no ad server is ever asked.
 */
public class AdRequest {
    /** The code every load reports: the request went through, but there was no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Reports ERROR_CODE_NO_FILL later on the main thread, never from inside loadAd, to the
     * listener the ad holds by then.
     */
    static void reportNoFill(final Ad ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad.getAdListener() != null) {
                    ad.getAdListener().onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** What reportNoFill needs of an ad. */
    interface Ad {
        AdListener getAdListener();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
