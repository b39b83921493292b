/*
 * Robolectric tests of the screen that shows one saved image. It turns the image by its EXIF
 * orientation, shares it, and returns home by clearing back to the start screen. Without image
 * data it shows an error toast and closes. Its rating panel leads either to a feedback dialog or
 * to the store page, after which it is replaced by a more-apps panel that stays for later visits.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One saved image, shared, and the rating panel of the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /**
     * A 300x200 JPEG written into the default output folder before each test.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        photo = TestSupport.image(TestSupport.dcim("Photo Resizer"), "r.jpg", 300, 200);
    }

    private ShareImageActivity show(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class);
        // A null file leaves the intent without data, which is used to test the error path.
        if (file != null) {
            intent.setData(Uri.parse(file.getPath()));
        }
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageTurnedByItsExifAndSharesIt() throws Exception {
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Saves a rotate-90 EXIF tag into the file so the screen must read it from disk.
        exif.saveAttributes();
        final ShareImageActivity activity = show(photo);
        // The viewer is set to a 90-degree orientation taken from the EXIF tag.
        assertEquals(90, ((SubsamplingScaleImageView) activity.findViewById(R.id.image)).getOrientation());

        activity.findViewById(R.id.btn_share).performClick();
        // Sharing is queued asynchronously, so the test polls for the started intent before
        // reading its stream.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(TestSupport.sharedStream(activity, "image/*").getPath().endsWith("/r.jpg"));

        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts the start screen with CLEAR_TOP and finishes this one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnImageItCloses() {
        ShareImageActivity activity = show(null);
        // With no data, an error toast is shown and the screen finishes at once.
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingLeadsToFeedbackOrTheStoreThenToMoreApps() {
        ShareImageActivity activity = show(photo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        TestSupport.idle();
        View bottom = activity.findViewById(R.id.bottom);
        assertTrue(bottom.getTop() >= activity.findViewById(R.id.header).getBottom());
        // The bottom panel sits below the header and reaches the bottom of its parent.
        assertEquals(((View) bottom.getParent()).getHeight(), bottom.getBottom());
        // Unlike the resizer screen, this layout has no remember row.
        assertNull(activity.findViewById(R.id.lay_remember));
        assertEquals(View.GONE, activity.findViewById(R.id.moreAppAdrel).getVisibility());

        activity.findViewById(R.id.lay_good).performClick();
        // A good rating swaps in the selected icon, colours its label green and leaves the other
        // label black.
        assertEquals(R.drawable.good_2, shadowOf(activity.findViewById(R.id.img_g).getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(activity, R.color.green1), ((TextView) activity.findViewById(R.id.txt_g)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.black), ((TextView) activity.findViewById(R.id.txt_b)).getCurrentTextColor());
        // The good choice shows only its own follow-up panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_UseGood).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_UseBad).getVisibility());
        activity.findViewById(R.id.lay_TabGood).performClick();
        assertTrue(dialog().findViewById(R.id.btn_ok).isShown());
        // Tapping that panel opens a dialog and records "feedBack" as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("feedBack", false));

        activity.findViewById(R.id.lay_excellent).performClick();
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        // An excellent rating opens this app's store listing for a result.
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://play.google.com/store/apps/details?id=com.BrireNo.photoresizer", store.getDataString());
        // Any returned result, even a cancel, hides the rating panel and shows the more-apps
        // panel.
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAppAdrel).getVisibility());

        activity.findViewById(R.id.btn_more).performClick();
        // The more button opens a developer page on the store.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        // A newly opened share screen shows the more-apps panel at once, so the change outlives
        // this screen.
        assertEquals(View.VISIBLE, show(photo).findViewById(R.id.moreAppAdrel).getVisibility());
    }
}
