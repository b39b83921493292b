/*
 * Wraps one Google Mobile Ads interstitial and acts as its own AdListener. loadInterstitialAd
 * starts a load and sets isInterstitialAdLoading. showInterstitialAd shows a waiting dialog that
 * closes when the load callback arrives or, when no load is running, after 1000 ms. Closing the
 * dialog runs the caller's action and then shows the ad if it has loaded. With setReloadAd(true),
 * each closed ad triggers a new load.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.BrireNo.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdsHelper extends AdListener {

    private boolean isInterstitialAdLoading = false;
    private InterstitialAd mInterstitialAd;
    private boolean reloadAd = false;
    private Context mContext;
    /**
     * The waiting dialog currently shown, or null; the load callbacks and the timer dismiss it and
     * clear it.
     */
    private ProgressDialog dialog = null;

    public interface ActionListener {
        void performAction();
    }

    public InterstitialAdsHelper(Context context){
        this.mContext = context ;
         /*
        Creating an Interstitial AD object
         */
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(this);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (reloadAd) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        // Both load outcomes end the wait the same way, so a failed load still runs the pending
        // action through the dismiss listener.
        isInterstitialAdLoading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        isInterstitialAdLoading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void destroy(){

    }

    public void loadInterstitialAd() {
        //request ad to load in background
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        isInterstitialAdLoading = true;
    }

    public void showInterstitialAd(final ActionListener actionListener) {
        loadingAdsDialog(mContext, actionListener);
    }

    /*
    SetReloadAd property
    When Ad is closed and value is true
    reloads the Ad for next request
     */
    public void setReloadAd(boolean value){
        this.reloadAd = value;
    }

    private void loadingAdsDialog(Context context, final ActionListener actionListener) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.loadingads_));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The action runs before the ad is shown, and it runs even when no ad loaded.
                actionListener.performAction();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        // While a load is in flight no timer is set, so the dialog stays until onAdLoaded or
        // onAdFailedToLoad dismisses it.
        if (!isInterstitialAdLoading) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }, 1000);
        }
    }
}
