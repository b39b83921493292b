/*
 * Robolectric tests for the resizer's batch flow. PhotoResizerActivity saves the dialog's settings
 * and starts BatchResizeService. runService then plays the system's part in starting the service,
 * and the tests check the output files, the progress and share views, and the rating panel. One
 * test destroys the screen mid-batch and rebuilds it from MainActivity's notification path.
 * Another checks each resize value string that is saved against the output size it gives.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;
import com.BrireNo.photoresizer.service.BatchResizeService;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.dialog;
import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.open;
import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.openController;
import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The batch resize in BatchResizeService, with the resizer's rating panel after it; then the batch
 * value strings.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchResizeTest {

    File a, b;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        File camera = TestSupport.dcim("Camera");
        // a is 400x300 and b is 200x100, so percent and pixel results come out as whole numbers.
        a = TestSupport.image(camera, "a.jpg", 400, 300);
        b = TestSupport.image(camera, "b.png", 200, 100);
    }

    /**
     * Sets the running-service list that the shadow ActivityManager reports, holding
     * BatchResizeService or nothing, so the resizer sees a batch as running or not.
     */
    private void batchRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), BatchResizeService.class);
            services.add(info);
        }
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(services);
    }

    private Dialog openBatchDialog(PhotoResizerActivity activity) {
        activity.findViewById(R.id.lay_BatchResize).performClick();
        return dialog();
    }

    /** Runs the service that the screen started, as the system would. */
    private void runService(PhotoResizerActivity activity) {
        // getNextStartedService removes the intent it returns, so a started service is consumed
        // once; a later null means nothing new was started.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BatchResizeService.class.getName(), started.getComponent().getClassName());
        // create then startCommand follows the order the system uses to start a service; idle then
        // lets the queued work and its callbacks finish.
        Robolectric.buildService(BatchResizeService.class, started).create().startCommand(0, 1);
        TestSupport.idle();
    }

    private int visibility(PhotoResizerActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void resizesEveryImageInTheServiceThenOffersShareAllAndFeedback() {
        PhotoResizerActivity activity = open(a, b);
        Dialog dialog = openBatchDialog(activity);
        // Width 50 in the default mode halves both sides: 400x300 becomes 200x150 and 200x100
        // becomes 100x50.
        type(dialog, R.id.editWidth, "50");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_progressBar));
        assertEquals(View.GONE, visibility(activity, R.id.lay_shareAll));
        // Progress reads 0 of 2 before the service has run.
        assertEquals("0/2", ((TextView) activity.findViewById(R.id.progressbar_txt)).getText().toString());

        runService(activity);
        // Outputs are read at indices 1 and 3. The list holds four entries for two images,
        // matching the restored adapter's count of 4 below.
        assertArrayEquals(new int[]{200, 150}, TestSupport.size(new File(activity.mModifiedImages.get(1))));
        assertArrayEquals(new int[]{100, 50}, TestSupport.size(new File(activity.mModifiedImages.get(3))));
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.progressbar_txt)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.lay_progressBar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_shareAll));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_helpFeedback));

        // Choosing "bad" swaps its icon to bad_2, leaves the good icon as it was, colours txt_b
        // green1, shows lay_UseBad and hides lay_instructions.
        activity.findViewById(R.id.lay_bad).performClick();
        assertEquals(R.drawable.bad_2, shadowOf(activity.findViewById(R.id.img_b).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.good, shadowOf(activity.findViewById(R.id.img_g).getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(activity, R.color.green1), ((TextView) activity.findViewById(R.id.txt_b)).getCurrentTextColor());
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_UseBad));
        assertEquals(View.GONE, visibility(activity, R.id.lay_instructions));
        // lay_TabBad opens a dialog with an OK button and stores "feedBack" as true in the default
        // preferences.
        activity.findViewById(R.id.lay_TabBad).performClick();
        assertTrue(dialog().findViewById(R.id.btn_ok).isShown());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("feedBack", false));

        // Here the back press only closes the feedback panel, and the activity stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.lay_helpFeedback));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void batchIsRestoredFromTheNotificationAndASecondOneIsRefused() {
        ActivityController<PhotoResizerActivity> controller = openController(a, b);
        PhotoResizerActivity first = controller.get();
        Dialog dialog = openBatchDialog(first);
        type(dialog, R.id.editWidth, "50");
        dialog.findViewById(R.id.btn_ok).performClick();
        final List<Runnable> queued = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the batch is still unfinished when the first
        // screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Robolectric.buildService(BatchResizeService.class, shadowOf(first).getNextStartedService()).create().startCommand(0, 1);
        controller.pause().stop().destroy();
        batchRunning(true);

        // Same intent as the notification sends; MainActivity forwards it to PhotoResizerActivity
        // with way "notification".
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("progress", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
        PhotoResizerActivity restored = Robolectric.buildActivity(PhotoResizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The rebuilt screen lists all four entries of the batch started by the destroyed screen,
        // shows lay_app_finish and hides share-all while the batch runs.
        assertEquals(4, ((RecyclerView) restored.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(restored, R.id.lay_app_finish));
        assertEquals(View.GONE, visibility(restored, R.id.lay_shareAll));
        restored.findViewById(R.id.lay_BatchResize).performClick();
        // While the service is listed as running, a second batch gets the allreadyRunning toast
        // and no service is started.
        assertEquals(restored.getString(R.string.allreadyRunning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(restored).getNextStartedService());

        // The running list is cleared and the queued task is then run. Share-all appears and the
        // second image's output file exists.
        batchRunning(false);
        queued.get(0).run();
        TestSupport.idle();
        assertEquals(View.VISIBLE, visibility(restored, R.id.lay_shareAll));
        assertTrue(new File(restored.mModifiedImages.get(3)).exists());

        // In this state, two back presses bring up the exit dialog. Its yes button starts
        // MainActivity and finishes the resizer.
        restored.onBackPressed();
        restored.onBackPressed();
        dialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restored.isFinishing());
    }

    /** Confirms the batch dialog, checks the value string it saved and returns the output's size. */
    private int[] batch(PhotoResizerActivity activity, Dialog dialog, String valueResize) {
        dialog.findViewById(R.id.btn_ok).performClick();
        // The batch settings are stored as Gson JSON under "MyObject", and getValueResize holds
        // the "width * height" string.
        String json = PreferenceManager.getDefaultSharedPreferences(activity).getString("MyObject", "");
        assertEquals(valueResize, new Gson().fromJson(json, BatchProcess.class).getValueResize());
        runService(activity);
        // Only the first image's output, at index 1, is measured.
        return TestSupport.size(new File(activity.mModifiedImages.get(1)));
    }

    /**
     * Pixel mode saves a side left empty as "auto", as the later checks show.
     */
    private Dialog openPixelBatchDialog(PhotoResizerActivity activity) {
        Dialog dialog = openBatchDialog(activity);
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.radioPixel);
        return dialog;
    }

    @Test
    public void valueStringSetsEachSideOrKeepsTheRatio() {
        PhotoResizerActivity activity = open(a);
        // An untouched dialog saves "80 * 80", and 80% of 400x300 is 320x240.
        assertArrayEquals(new int[]{320, 240}, batch(activity, openBatchDialog(activity), "80 * 80"));

        Dialog dialog = openBatchDialog(activity);
        // After the maintain toggle each side is applied on its own: 50% of 400 is 200 and 25% of
        // 300 is 75.
        dialog.findViewById(R.id.checkBoxMaintain).performClick();
        type(dialog, R.id.editWidth, "50");
        type(dialog, R.id.editHeight, "25");
        assertArrayEquals(new int[]{200, 75}, batch(activity, dialog, "50 * 25"));

        dialog = openPixelBatchDialog(activity);
        type(dialog, R.id.editWidth, "100");
        // 100 px wide with auto height keeps 4:3, since 300*100/400 = 75.
        assertArrayEquals(new int[]{100, 75}, batch(activity, dialog, "100 * auto"));

        dialog = openPixelBatchDialog(activity);
        type(dialog, R.id.editHeight, "60");
        // 60 px high with auto width gives 400*60/300 = 80.
        assertArrayEquals(new int[]{80, 60}, batch(activity, dialog, "auto * 60"));

        dialog = openPixelBatchDialog(activity);
        dialog.findViewById(R.id.checkBoxMaintain).performClick();
        type(dialog, R.id.editWidth, "120");
        type(dialog, R.id.editHeight, "90");
        // Both pixel sides are saved as typed; 120x90 also happens to keep 4:3.
        assertArrayEquals(new int[]{120, 90}, batch(activity, dialog, "120 * 90"));
    }
}
