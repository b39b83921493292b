/*
 * Robolectric tests for the fallbacks used when no ad ever loads. They cover
 * SavedHistoryActivity's banner container, InterstitialAdsHelper's loading dialog and the action
 * it defers, and GoogleInter's progress dialog. setUp calls TestSupport.prepare before it builds
 * the activity.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;
import com.BrireNo.photoresizer.ads.GoogleInter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No ad ever comes, and everything behind an ad still runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    SavedHistoryActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
    }

    @Test
    public void bannerContainerHidesWhenNoAdComes() {
        RelativeLayout banner = activity.findViewById(R.id.bannerAdContainer);
        // The AdView is the container's last child, so it was added to the container even though
        // no ad loaded.
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialActionRunsOnceTheLoadFails() {
        InterstitialAdsHelper helper = new InterstitialAdsHelper(activity);
        helper.loadInterstitialAd();
        final boolean[] done = {false};
        // The action is held back while the loading dialog shows. It runs only after the looper
        // idles and the failed load has closed the dialog.
        helper.showInterstitialAd(() -> done[0] = true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(done[0]);
        TestSupport.idle();
        assertFalse(loading.isShowing());
        assertTrue(done[0]);
    }

    @Test
    public void googleInterShowsItsProgressThenGivesUp() {
        // Building MainActivity starts GoogleInter's load, and idling lets that load fail, so
        // isLoaded is false.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        assertFalse(GoogleInter.getInstance().GoogleinterisLoaded());
        GoogleInter.getInstance().Googleintershow();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // Two seconds of main-looper time is enough for GoogleInter to close its progress dialog
        // when no ad has arrived.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(hud.isShowing());
    }
}
