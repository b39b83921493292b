/*
 * Wraps one interstitial ad and a banner helper behind a lazily created singleton whose ad,
 * progress HUD and close listener are static, so all callers share them and each load replaces
 * them. GoogleinterLoad must run first, since it creates the interstitial and HUD that
 * GoogleinterisLoaded and Googleintershow use. A close listener must be set before an ad closes,
 * because onAdClosed calls it without a null check. Googleintershow shows the HUD, waits two
 * seconds, then shows the ad if loaded or just dismisses the HUD.
 */
package com.BrireNo.photoresizer.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.BrireNo.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;

public class GoogleInter {

    public static InterstitialAd mInterstitialAd;
    static GoogleAdsListner adsListner;
    public static KProgressHUD hud;
    public static GoogleInter instance;

    /**
     * The synchronized recheck stops two threads that both saw null from each creating an
     * instance.
     */
    public static GoogleInter getInstance() {
        if (instance == null) {
            synchronized (GoogleInter.class) {
                if (instance == null) {
                    instance = new GoogleInter();
                }
            }
        }
        return instance;
    }

    private GoogleInter() {
    }

    public void setOnAdCloseListenr(GoogleAdsListner adlistner) {
        adsListner = adlistner;
    }

    /**
     * Each call replaces the shared HUD and interstitial, binds the HUD to the given context and
     * starts an asynchronous load.
     */
    public void GoogleinterLoad(Context context) {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Showing Ads...");
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void CloseDialog() {
        if (hud != null) {
            hud.dismiss();
        }
    }

    /**
     * Throws if GoogleinterLoad has not run, because the ad field is still null.
     */
    public boolean GoogleinterisLoaded() {
        if (mInterstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    public void Googleintershow() {
        hud.show();
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    hud.dismiss();
                    mInterstitialAd.show();
                } else {
                    hud.dismiss();
                }
            }
        }, 2000);

        // Set on every show, replacing any earlier listener; a load failure only dismisses the HUD
        // and does not call the close listener.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                hud.dismiss();
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClicked() {
            }

            public void onAdClosed() {
                adsListner.GoogleAdclose();
            }
        });
    }

    /**
     * Each call adds another AdView to the layout; the layout becomes visible when the banner
     * loads and is hidden if loading fails.
     */
    public void Banner(final RelativeLayout Ad_Layout, final Context context) {
        AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        Ad_Layout.addView(mAdView);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                Ad_Layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            public void onAdFailedToLoad(int errorCode) {
                Ad_Layout.setVisibility(View.GONE);
            }
        });
    }
}
