/*
 * Launcher screen with two buttons: one opens ImagePickerActivity with a "max" extra, the other
 * opens SavedHistoryActivity for a result. When the "isAdsDisabled" preference is false, onCreate
 * starts GoogleInter loading and registers this activity as its close listener, so GoogleAdclose
 * opens the picker after the ad. onCreate and onNewIntent both pass their intent to
 * showBatchProgress.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.ads.GoogleAdsListner;
import com.BrireNo.photoresizer.ads.GoogleInter;

/**
 * Launcher: opens the picker or the saved photos. Opened from the batch notification, it shows
 * the running batch. Unless ads are disabled, the picker opens after GoogleInter's interstitial
 * when one has loaded.
 */
public class MainActivity extends Activity implements GoogleAdsListner {

    /**
     * Passed to the picker as the "max" extra.
     */
    private static final int MAX_PHOTOS = 50;
    private static final int OPEN_SAVED_HISTORY = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read once in onCreate and captured by the click listener, so a later change to the
        // preference only applies after the activity is created again.
        final boolean adsEnabled = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAdsDisabled", false);
        if (adsEnabled) {
            GoogleInter.getInstance().GoogleinterLoad(this);
            GoogleInter.getInstance().setOnAdCloseListenr(this);
        }

        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is shown only if it has already loaded; otherwise the picker opens at
                // once, so a click never waits on an ad.
                if (adsEnabled && GoogleInter.getInstance().GoogleinterisLoaded()) {
                    GoogleInter.getInstance().Googleintershow();
                } else {
                    openPicker();
                }
            }
        });

        findViewById(R.id.btn_saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SavedHistoryActivity.class), OPEN_SAVED_HISTORY);
            }
        });

        showBatchProgress(getIntent());
    }

    @Override
    public void GoogleAdclose() {
        openPicker();
        // A new interstitial is requested after each close so a later pick click can show one
        // again.
        GoogleInter.getInstance().GoogleinterLoad(this);
    }

    private void openPicker() {
        Intent intent = new Intent(MainActivity.this, ImagePickerActivity.class);
        intent.putExtra("max", MAX_PHOTOS);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification intent delivered to an existing instance reaches only this method, not
        // onCreate.
        showBatchProgress(intent);
    }

    /**
     * The notification's intent carries "progress"; the batch is then shown as the completion
     * notification shows it.
     */
    private void showBatchProgress(Intent intent) {
        if (intent.getBooleanExtra("progress", false)) {
            Intent resizer = new Intent(this, PhotoResizerActivity.class);
            resizer.putExtra("way", "notification");
            startActivity(resizer);
        }
    }
}
