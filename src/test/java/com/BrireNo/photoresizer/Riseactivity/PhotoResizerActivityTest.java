/*
 * Robolectric tests of the resizer screen, which is opened with a list of source file paths.
 * mModifiedImages holds pairs: each even index is a source path and the next odd index is its
 * planned output, so two sources give four grid rows. Outputs go to DCIM/Photo Resizer as Resizer_
 * plus shared digits, the source index and the source's extension, and are only written once an
 * image is resized or cropped. The tests drive resizing by percentage and by pixels, cropping by
 * ratio or exact size through the crop screen, and share-all zipping of written outputs. They also
 * cover output type and folder settings, clash-free naming and the back dialog, using small
 * helpers for rows, dialogs and typing.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The resizer screen, resizing and cropping one image, share all, the settings, the rating panel
 * and the back dialog; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoResizerActivityTest {

    /**
     * Recreated before each test: a 400x300 JPEG and a 200x100 PNG in DCIM/Camera; several size
     * checks below rely on these exact dimensions.
     */
    File camera, a, b;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        camera = TestSupport.dcim("Camera");
        a = TestSupport.image(camera, "a.jpg", 400, 300);
        b = TestSupport.image(camera, "b.png", 200, 100);
    }

    /**
     * Shorthand for tests that need only the activity and never its lifecycle controller.
     */
    static PhotoResizerActivity open(File... sources) {
        return openController(sources).get();
    }

    /**
     * Sources are passed as plain path Uris with no scheme, under "arrayListUri", with "way" set
     * to "main"; idling after setup lets the grid finish loading before rows are read.
     */
    static ActivityController<PhotoResizerActivity> openController(File... sources) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File source : sources) {
            uris.add(Uri.parse(source.getPath()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoResizerActivity.class);
        intent.putExtra("way", "main");
        intent.putParcelableArrayListExtra("arrayListUri", uris);
        ActivityController<PhotoResizerActivity> controller = Robolectric.buildActivity(PhotoResizerActivity.class, intent).setup();
        // Lets queued work such as row binding finish before any row is read.
        TestSupport.idle();
        return controller;
    }

    /**
     * Rows come from the grid's RecyclerView by adapter position, so even positions are sources
     * and odd positions are outputs.
     */
    static View row(PhotoResizerActivity activity, int position) {
        return TestSupport.row((RecyclerView) activity.findViewById(R.id.recyclerview), position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idles first because dialogs may be shown from posted work; without it, getLatestDialog could
     * return an earlier dialog.
     */
    static Dialog dialog() {
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Requests focus before changing the text, as a user's typing would, so listeners that react
     * to the edited field see the change; the linked width and height updates checked later depend
     * on this.
     */
    static void type(Dialog dialog, int id, String value) {
        EditText field = dialog.findViewById(id);
        field.requestFocus();
        field.setText(value);
    }

    /**
     * Row 0 is the first source's row; its resize control opens the dialog that writes output row
     * 1.
     */
    private Dialog openResizeDialog(PhotoResizerActivity activity) {
        row(activity, 0).findViewById(R.id.lay_resize).performClick();
        return dialog();
    }

    /**
     * The clicked view is passed as null with id 0, so only the list position selects the option.
     */
    private void pick(Dialog listDialog, int position) {
        ((ListView) listDialog.findViewById(R.id.listView)).performItemClick(null, position, 0);
    }

    /**
     * Crops row 0 through the crop dialog's entry, then the crop screen's Done; with leave, the
     * resizer is paused while the crop saves. Waits until row 1 shows the saved crop.
     */
    private File crop(ActivityController<PhotoResizerActivity> controller, Intent cropIntent, boolean leave) throws Exception {
        // Builds the crop screen from the intent the resizer sent and presses Done, which must
        // finish it at once while the crop is saved behind a progress dialog.
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        TestSupport.idle();
        cropActivity.findViewById(R.id.done).performClick();
        assertTrue(cropActivity.isFinishing());
        if (leave) {
            // Pausing between Done and the save simulates the user leaving the resizer while the
            // crop is still being written.
            controller.pause();
        }
        PhotoResizerActivity activity = controller.get();
        // Saving completes asynchronously, so the helper polls until the progress dialog is gone
        // and output row 1 changes from "---" to a pixel size.
        TestSupport.waitFor(() -> !activity.pDialog.isShowing() && text(row(activity, 1), R.id.txt_size).contains("px"));
        // Output row 1 holds the path the crop was written to.
        return new File(activity.mModifiedImages.get(1));
    }

    @Test
    public void selectionBecomesSourceAndOutputPairs() {
        PhotoResizerActivity activity = open(a, b);
        View header = activity.findViewById(R.id.header), grid = activity.findViewById(R.id.recyclerview), footer = activity.findViewById(R.id.footer);
        // The banner ad container is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdContainer).getVisibility());
        // Checks the vertical layout: the grid has height and sits between the header and the
        // footer, and the footer reaches the bottom of its parent.
        assertTrue(grid.getHeight() > 0 && grid.getTop() >= header.getBottom() && footer.getTop() >= grid.getBottom());
        assertEquals(((View) footer.getParent()).getHeight(), footer.getBottom());
        // The remember row must be nested inside the help and feedback layout.
        assertEquals(R.id.lay_helpFeedback, ((View) activity.findViewById(R.id.lay_remember).getParent()).getId());

        // Two sources give four rows, a source row and an output row for each.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(a.getPath(), activity.mModifiedImages.get(0));
        assertEquals(b.getPath(), activity.mModifiedImages.get(2));
        File out0 = new File(activity.mModifiedImages.get(1));
        File out1 = new File(activity.mModifiedImages.get(3));
        assertEquals(TestSupport.dcim("Photo Resizer"), out0.getParentFile());
        // Output names end in the source index plus the source's own extension: index 0 with .jpg
        // for a.jpg, and index 1 with .png for b.png.
        assertTrue(out0.getName(), out0.getName().matches("Resizer_\\d+0\\.jpg"));
        assertTrue(out1.getName(), out1.getName().matches("Resizer_\\d+1\\.png"));
        // Removing each index and extension leaves the same digits, so all outputs of one batch
        // share one prefix.
        assertEquals(out0.getName().replace("0.jpg", ""), out1.getName().replace("1.png", ""));

        assertTrue(text(row(activity, 0), R.id.txt_size).startsWith("400*300px (~"));
        // An output row shows "---" until its file is written.
        assertEquals("---", text(row(activity, 1), R.id.txt_size));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_tutorial).getVisibility());
    }

    @Test
    public void resizesOneImageByPercentage() throws Exception {
        PhotoResizerActivity activity = open(a, b);
        Dialog dialog = openResizeDialog(activity);
        // The dialog opens at 80 percent by default: 400 wide times 0.8 gives 320, and OK writes a
        // 320x240 output.
        assertEquals("320", text(dialog.findViewById(android.R.id.content), R.id.txtWidth));
        dialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertArrayEquals(new int[]{320, 240}, TestSupport.size(new File(activity.mModifiedImages.get(1))));

        dialog = openResizeDialog(activity);
        type(dialog, R.id.editWidth, "50");
        // Percentage mode keeps width and height percentages equal, so typing 50 for width sets
        // height to 50, which gives 400x300 to 200x150.
        assertEquals("50", text(dialog.findViewById(android.R.id.content), R.id.editHeight));
        dialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());

        File out = new File(activity.mModifiedImages.get(1));
        assertArrayEquals(new int[]{200, 150}, TestSupport.size(out));
        assertTrue(text(row(activity, 1), R.id.txt_size).startsWith("200*150px"));
        // After a resize, the output row reports how much smaller the new file is than its source.
        assertTrue(text(row(activity, 1), R.id.txtSaved).endsWith("% saved"));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.txtSaved).getVisibility());
    }

    @Test
    public void resizeDialogRejectsEmptyZeroAndTooSmallSizes() {
        PhotoResizerActivity activity = open(a);
        Dialog dialog = openResizeDialog(activity);
        View content = dialog.findViewById(android.R.id.content);

        type(dialog, R.id.editWidth, "");
        // The empty-input error appears while typing, before OK is pressed, and stays after OK.
        assertEquals(activity.getString(R.string.emptyXratio), text(content, R.id.txtError));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.emptyXratio), text(content, R.id.txtError));

        type(dialog, R.id.editWidth, "0");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.error_persentage), text(content, R.id.txtError));

        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.radioPixel);
        // Switching to pixel mode refills the width with the source's 400 pixels.
        assertEquals("400", text(content, R.id.editWidth));
        type(dialog, R.id.editWidth, "8");
        // Pixel mode keeps the 400:300 aspect ratio, so width 8 gives height 8 * 300 / 400 = 6.
        assertEquals("6", text(content, R.id.editHeight));
        dialog.findViewById(R.id.btn_ok).performClick();
        // An 8x6 target is rejected as too small, so the dialog stays open with its error visible.
        assertEquals(activity.getString(R.string.error_wh), text(content, R.id.txtError));
        assertEquals(View.VISIBLE, content.findViewById(R.id.txtError).getVisibility());
        assertTrue(dialog.isShowing());
        // A rejected size never writes the output file.
        assertFalse(new File(activity.mModifiedImages.get(1)).exists());
    }

    @Test
    public void cropsOneImageToARatio() throws Exception {
        ActivityController<PhotoResizerActivity> controller = openController(a);
        PhotoResizerActivity activity = controller.get();
        row(activity, 0).findViewById(R.id.lay_crop).performClick();
        Dialog options = dialog();
        assertEquals(activity.getString(R.string.crop_title), text(options.findViewById(android.R.id.content), R.id.txt_header));
        // In the crop options list, position 1 leads to the ratio list; in that list, position 0
        // sends "1:1" to the crop screen.
        pick(options, 1);
        Dialog ratios = dialog();
        assertEquals(activity.getString(R.string.ratio_title), text(ratios.findViewById(android.R.id.content), R.id.txt_header));
        pick(ratios, 0);
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1:1", cropIntent.getStringExtra("valueOfPosition"));

        int[] size = TestSupport.size(crop(controller, cropIntent, false));
        // The square crop is checked within one pixel of rounding and must be larger than a
        // sliver.
        assertTrue(Arrays.toString(size), size[0] > 10 && Math.abs(size[0] - size[1]) <= 1);
    }

    @Test
    public void cropSizeDialogChecksTheSourceSizeAndCropsToIt() throws Exception {
        ActivityController<PhotoResizerActivity> controller = openController(a);
        PhotoResizerActivity activity = controller.get();
        row(activity, 0).findViewById(R.id.lay_crop).performClick();
        // Position 2 of the crop options opens the exact-size dialog.
        pick(dialog(), 2);
        Dialog sizes = dialog();
        View content = sizes.findViewById(android.R.id.content);

        sizes.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.emptyWidth), text(content, R.id.txtError));
        type(sizes, R.id.editWidth, "500");
        type(sizes, R.id.editHeight, "30");
        sizes.findViewById(R.id.btn_ok).performClick();
        // Width 500 exceeds the 400-pixel source, so the error names the source width; in the next
        // check, height 301 exceeds 300 and the error names the height.
        assertEquals(activity.getString(R.string.error_size1) + " 400", text(content, R.id.txtError));
        type(sizes, R.id.editWidth, "40");
        type(sizes, R.id.editHeight, "301");
        sizes.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.error_size2) + " 300", text(content, R.id.txtError));
        // No crop screen is started while the size is invalid.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(sizes, R.id.editHeight, "30");
        sizes.findViewById(R.id.btn_ok).performClick();
        // A valid 40x30 request yields an output of exactly 40x30.
        assertArrayEquals(new int[]{40, 30}, TestSupport.size(crop(controller, shadowOf(activity).getNextStartedActivity(), false)));
    }

    @Test
    public void leavingWhileACropSavesKeepsThatCrop() throws Exception {
        // A photo large enough that its PNG takes a while to write.
        Bitmap photo = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        // A solid colour keeps the file easy to create while its 3000x2000 size still makes the
        // save take time.
        photo.eraseColor(Color.rgb(200, 120, 40));
        File big = new File(camera, "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<PhotoResizerActivity> controller = openController(big);
        PhotoResizerActivity activity = controller.get();
        row(activity, 0).findViewById(R.id.lay_crop).performClick();
        pick(dialog(), 2);
        Dialog sizes = dialog();
        type(sizes, R.id.editWidth, "3000");
        type(sizes, R.id.editHeight, "2000");
        sizes.findViewById(R.id.btn_ok).performClick();
        // Cropping to the full 3000x2000 source while the resizer is paused must still produce the
        // full-size output.
        assertArrayEquals(new int[]{3000, 2000}, TestSupport.size(crop(controller, shadowOf(activity).getNextStartedActivity(), true)));
    }

    @Test
    public void cropScreenThatCannotLoadTheImageShowsAnErrorAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(Uri.parse(new File(camera, "gone.jpg").getPath()))
                .putExtra("valueOfPosition", "NoRestriction");
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        Dialog error = dialog();
        assertEquals(cropActivity.getString(R.string.error), text(error.findViewById(android.R.id.content), R.id.txt_header));
        // The error dialog holds the crop screen open until OK is pressed, after which it
        // finishes.
        assertFalse(cropActivity.isFinishing());
        error.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertTrue(cropActivity.isFinishing());
    }

    @Test
    public void shareAllZipsTheWrittenOutputs() throws Exception {
        PhotoResizerActivity activity = open(a, b);
        activity.findViewById(R.id.lay_shareAll).performClick();
        TestSupport.idle();
        // With no outputs written yet, share-all shows an empty-state dialog and sends no intent.
        assertEquals(activity.getString(R.string.empty_title), text(dialog().findViewById(android.R.id.content), R.id.txt_header));
        assertNull(shadowOf(activity).getNextStartedActivity());

        File out1 = new File(activity.mModifiedImages.get(3));
        // Called only for its side effect of making sure the output folder exists before the copy
        // into it.
        TestSupport.dcim("Photo Resizer");
        // Writes only the second output, so the zip must contain just that one entry.
        Files.copy(b.toPath(), out1.toPath());
        activity.findViewById(R.id.lay_shareAll).performClick();
        TestSupport.idle();

        File zip = new File(TestSupport.dcim("Photo Resizer Zip"), "Photo Resizer.zip");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals(out1.getName(), in.getNextEntry().getName());
            assertNull(in.getNextEntry());
        }
        Uri stream = TestSupport.sharedStream(activity, "application/zip");
        // The shared stream path is accepted with the space either encoded or not.
        assertTrue(stream.getPath().endsWith("Photo%20Resizer.zip") || stream.getPath().endsWith("Photo Resizer.zip"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_shareAll).getVisibility());
    }

    @Test
    public void settingsChangeTheOutputTypeAndFolder() {
        PhotoResizerActivity activity = open(a, b);
        activity.findViewById(R.id.btn_setting).performClick();
        // Opening settings hides the tutorial overlay.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_tutorial).getVisibility());
        dialog().findViewById(R.id.radioButton3).performClick();
        // Choosing the third radio button renames every planned output to .png, and the first
        // radio button switches back to .jpg, keeping the index digits.
        assertTrue(activity.mModifiedImages.get(1).endsWith("0.png"));
        assertTrue(activity.mModifiedImages.get(3).endsWith("1.png"));
        activity.findViewById(R.id.btn_setting).performClick();
        dialog().findViewById(R.id.radioButton1).performClick();
        assertTrue(activity.mModifiedImages.get(1).endsWith("0.jpg"));

        activity.findViewById(R.id.btn_setting).performClick();
        dialog().findViewById(R.id.btn_createFolder).performClick();
        Dialog folder = dialog();
        type(folder, R.id.editfolderName, "Holiday");
        folder.findViewById(R.id.btn_confirm).performClick();
        // A valid name closes the folder dialog and moves every planned output into DCIM/Holiday.
        assertFalse(folder.isShowing());
        File holiday = TestSupport.dcim("Holiday");
        assertEquals(holiday, new File(activity.mModifiedImages.get(1)).getParentFile());
        assertEquals(holiday, new File(activity.mModifiedImages.get(3)).getParentFile());
        // The new folder is stored as a full path under "folderPath", while the settings dialog
        // shows only its name.
        assertEquals(holiday.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("folderPath", ""));

        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals("Holiday", text(dialog().findViewById(android.R.id.content), R.id.txtPath));
        // A screen opened afterwards uses the stored folder as well.
        assertEquals(holiday, new File(open(b).mModifiedImages.get(1)).getParentFile());
    }

    @Test
    public void folderNameMustBeGivenAndShort() {
        PhotoResizerActivity activity = open(a);
        activity.findViewById(R.id.btn_setting).performClick();
        dialog().findViewById(R.id.btn_createFolder).performClick();
        Dialog folder = dialog();
        View content = folder.findViewById(android.R.id.content);

        folder.findViewById(R.id.btn_confirm).performClick();
        // Confirming with an empty name shows an error and creates nothing.
        assertEquals(View.VISIBLE, content.findViewById(R.id.txtError).getVisibility());
        assertEquals(activity.getString(R.string.empty_foldername), text(content, R.id.txtError));

        // A 101-character name is rejected as too long, and the dialog stays open.
        char[] longName = new char[101];
        Arrays.fill(longName, 'x');
        type(folder, R.id.editfolderName, new String(longName));
        folder.findViewById(R.id.btn_confirm).performClick();
        assertEquals(activity.getString(R.string.error_foldername), text(content, R.id.txtError));
        assertTrue(folder.isShowing());
        // After both rejections the outputs are still in the default folder.
        assertEquals(TestSupport.dcim("Photo Resizer"), new File(activity.mModifiedImages.get(1)).getParentFile());
    }

    @Test
    public void newNameCountsUpOnAClash() throws Exception {
        PhotoResizerActivity activity = open(a);
        File dir = TestSupport.dcim("Names");
        String name = new File(dir, "x.jpg").getPath();
        // A free path is returned unchanged; each clash appends the next free counter in
        // parentheses before the extension.
        assertEquals(name, activity.getNewName(name));
        new File(name).createNewFile();
        assertEquals(new File(dir, "x(1).jpg").getPath(), activity.getNewName(name));
        new File(dir, "x(1).jpg").createNewFile();
        assertEquals(new File(dir, "x(2).jpg").getPath(), activity.getNewName(name));
        // A name that already carries a counter continues from it, so x(1).jpg becomes x(2).jpg
        // rather than getting a second suffix.
        assertEquals(new File(dir, "x(2).jpg").getPath(), activity.getNewName(new File(dir, "x(1).jpg").getPath()));
    }

    @Test
    public void backAsksFirstAndTheDialogHoldsTheAdFrame() {
        PhotoResizerActivity activity = open(a);
        activity.onBackPressed();
        Dialog back = dialog();
        // The back dialog contains an inner frame for an ad, which is empty here.
        FrameLayout adFrame = (FrameLayout) ((FrameLayout) back.findViewById(R.id.frameLayout)).getChildAt(0);
        assertEquals(0, adFrame.getChildCount());
        back.findViewById(R.id.btn_no).performClick();
        TestSupport.idle();
        assertFalse(back.isShowing());
        // Choosing No only closes the dialog; Yes finishes the screen without starting another
        // activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
