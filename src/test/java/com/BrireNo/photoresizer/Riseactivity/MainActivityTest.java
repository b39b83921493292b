/*
 * Robolectric tests of the start screen. A fresh launch creates a new interstitial and registers
 * the activity as its close listener. The pick button starts the image picker, and the ad-close
 * callback starts the picker again with a replaced interstitial. The saved button starts the
 * history screen for a result. A stored ads-off preference skips the interstitial entirely, and an
 * intent carrying the "progress" extra forwards to the resizer marked as coming from a
 * notification.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;
import com.BrireNo.photoresizer.ads.GoogleInter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared test state before each test, so preferences and files from one test do not
        // leak into the next.
        TestSupport.prepare();
    }

    @Test
    public void buttonsOpenThePickerAndTheSavedPhotos() throws Exception {
        // The interstitial is a static field that outlives each activity, so it is cleared first;
        // otherwise the assertNotNull below could pass on an ad left by another test.
        GoogleInter.mInterstitialAd = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        InterstitialAd interstitial = GoogleInter.mInterstitialAd;
        assertNotNull(interstitial);
        // The listener field is private and static, so it is read by reflection with a null
        // receiver; the launched activity must have registered itself there to get the close
        // callback.
        Field closeListener = GoogleInter.class.getDeclaredField("adsListner");
        closeListener.setAccessible(true);
        assertSame(main, closeListener.get(null));
        // Even after queued work runs, the interstitial reports not loaded, so the pick click
        // below goes straight to the picker without showing an ad.
        TestSupport.idle();
        assertFalse(GoogleInter.getInstance().GoogleinterisLoaded());

        main.findViewById(R.id.btn_pick).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is built from the exact intent the button sent, to prove that intent is
        // enough to open a working picker.
        assertTrue(Robolectric.buildActivity(ImagePickerActivity.class, picker).setup().get().findViewById(R.id.btn_done).isShown());

        // Calling the close callback directly stands in for the user dismissing an ad; it must
        // start the picker and also swap in a new interstitial object, checked with assertNotSame.
        main.GoogleAdclose();
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotSame(interstitial, GoogleInter.mInterstitialAd);

        main.findViewById(R.id.btn_saved).performClick();
        // The history screen is started for a result, so its home button is expected to report
        // RESULT_OK and finish rather than launch the start screen again.
        ShadowActivity.IntentForResult saved = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SavedHistoryActivity.class.getName(), saved.intent.getComponent().getClassName());
        SavedHistoryActivity history = Robolectric.buildActivity(SavedHistoryActivity.class, saved.intent).setup().get();
        history.findViewById(R.id.btn_home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertTrue(history.isFinishing());
    }

    @Test
    public void withAdsDisabledThePickerOpensWithNoInterstitial() {
        GoogleInter.mInterstitialAd = null;
        // commit() writes the flag synchronously before the activity is built, so its creation
        // already sees ads as disabled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isAdsDisabled", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_pick).performClick();
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With ads off, no interstitial object is created at all, not merely left unshown.
        assertNull(GoogleInter.mInterstitialAd);
    }

    @Test
    public void notificationIntentOpensTheRunningBatch() {
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("progress", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        Intent batch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PhotoResizerActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals("notification", batch.getStringExtra("way"));

        // Delivering the same intent to the running activity checks that the new-intent path
        // forwards to the batch too, not only creation.
        controller.newIntent(fromNotification);
        assertEquals("notification", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("way"));
    }
}
