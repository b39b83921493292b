package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.widget.FrameLayout;

import com.BrireNo.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads an ad into a frame that is shown later, such as the one in the back dialog. The frame
 * stays empty until an ad arrives.
 */
public class NativeAdsHelper {

    /**
     * With clearFrame, whatever the frame held before is removed when the new ad arrives.
     */
    public void loadNativeAd(Activity activity, final FrameLayout frameLayout, final boolean clearFrame) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (clearFrame) {
                    frameLayout.removeAllViews();
                }
                frameLayout.addView(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
