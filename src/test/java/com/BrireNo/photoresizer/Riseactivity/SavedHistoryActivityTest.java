/*
 * Robolectric tests of the history screen, which lists images from the folder stored under
 * "folderPath". Setup writes two images there, with the older one dated a minute back, so the
 * newer one is always row 0. The tests check the per-row options dialog (cancel, open in the share
 * screen, delete), filtering out files that are not readable images, ordering by modification
 * time, and the empty state.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.dialog;
import static com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved photos of the output folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedHistoryActivityTest {

    File folder, older, newer;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        folder = TestSupport.dcim("Photo Resizer");
        older = TestSupport.image(folder, "older.jpg", 100, 80);
        newer = TestSupport.image(folder, "newer.png", 120, 90);
        // Dating the older file a minute back fixes the order, so row 0 is newer.png.
        older.setLastModified(System.currentTimeMillis() - 60000);
        // Stored before the screen is opened so it lists this folder.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("folderPath", folder.getPath()).commit();
    }

    private SavedHistoryActivity open() {
        SavedHistoryActivity activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private View row(SavedHistoryActivity activity, int position) {
        return TestSupport.row((RecyclerView) activity.findViewById(R.id.recyclerview), position);
    }

    private int count(SavedHistoryActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void rowOptionsOpenCancelAndDelete() throws Exception {
        final SavedHistoryActivity activity = open();
        // The folder is shown by name only, wrapped in parentheses.
        assertEquals("( Photo Resizer )", text(activity.getWindow().getDecorView(), R.id.txtFolderName));
        // History rows hide the resize controls.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.lay_Resize).getVisibility());

        row(activity, 0).findViewById(R.id.btnViewImage).performClick();
        Dialog options = dialog();
        options.findViewById(R.id.cancel).performClick();
        assertFalse(options.isShowing());

        row(activity, 0).findViewById(R.id.btnViewImage).performClick();
        dialog().findViewById(R.id.open).performClick();
        // Opening runs asynchronously, so the test polls until an intent is queued.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), view.getComponent().getClassName());
        // The share screen receives the chosen file's path as its data.
        assertEquals(newer.getPath(), view.getData().getPath());

        row(activity, 0).findViewById(R.id.btnViewImage).performClick();
        dialog().findViewById(R.id.delete).performClick();
        // Deleting removes the file itself and its row, leaving only older.jpg.
        assertFalse(newer.exists());
        assertEquals(1, count(activity));
        assertTrue(text(row(activity, 0), R.id.txt_size).startsWith("100*80px"));
    }

    @Test
    public void listsOnlyReadableImagesNewestFirst() throws Exception {
        // Adds entries that must be skipped: a zero-byte .jpg, a .jpg holding text, a .txt file
        // and a directory named like an image; upper.JPG is a real image dated 30 seconds back.
        new File(folder, "empty.jpg").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "broken.jpg"))) {
            out.write("not an image".getBytes());
        }
        TestSupport.image(folder, "upper.JPG", 50, 50).setLastModified(System.currentTimeMillis() - 30000);
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "sub.jpg").mkdir();

        SavedHistoryActivity activity = open();
        // Only the three decodable images are listed, newest first: 120x90 now, 50x50 from 30
        // seconds ago, then 100x80 from 60 seconds ago, so an upper-case extension is accepted.
        assertEquals(3, count(activity));
        assertTrue(text(row(activity, 0), R.id.txt_size).startsWith("120*90px"));
        assertTrue(text(row(activity, 1), R.id.txt_size).startsWith("50*50px"));
        assertTrue(text(row(activity, 2), R.id.txt_size).startsWith("100*80px"));
        // With images listed, the empty-state text is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rel_text).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyState() throws Exception {
        older.delete();
        newer.delete();
        assertEquals(View.VISIBLE, open().findViewById(R.id.rel_text).getVisibility());
        new File(folder, "notes.txt").createNewFile();
        // A folder holding only a non-image file still counts as empty.
        assertEquals(View.VISIBLE, open().findViewById(R.id.rel_text).getVisibility());
    }
}
