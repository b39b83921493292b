package com.BrireNo.photoresizer.Riseactivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking photos from the media store, and the selected-photos strip.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /** The media store: one row per image, as the gallery query reads it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that setUp can fill it before the provider is registered and query can read
         * it. It outlives each test, so setUp clears it first.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the path and folder-name columns are served, whatever projection or selection
            // is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "bucket_display_name"});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The picker only queries, so type lookups and writes return nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    File a, b;
    ImagePickerActivity picker;
    ListView folders;
    GridView gallery;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        File camera = TestSupport.dcim("Camera");
        a = TestSupport.image(camera, "a.jpg", 400, 300);
        b = TestSupport.image(camera, "b.jpg", 300, 400);
        File shots = TestSupport.dcim("Screenshots");
        MediaStoreProvider.rows.clear();
        // Two real Camera images and a Screenshots path with no file behind it.
        MediaStoreProvider.rows.addAll(Arrays.asList(
                new String[]{a.getPath(), "Camera"},
                new String[]{b.getPath(), "Camera"},
                new String[]{new File(shots, "missing.png").getPath(), "Screenshots"}));
        // Registered under MediaStore.AUTHORITY, so the picker's media queries resolve to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class).putExtra("max", 10);
        picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        // Idling lets the folder scan finish, so the folder list has its adapter before the tests
        // read it.
        TestSupport.idle();
        folders = picker.findViewById(R.id.folder_grid);
        gallery = picker.findViewById(R.id.gallery_grid);
    }

    private View item(ListAdapter adapter, int position) {
        // Builds a fresh item view for the position, from which the test reads labels or the
        // foreground.
        return adapter.getView(position, null, gallery);
    }

    private void openFolder(String name) {
        ListAdapter adapter = folders.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((TextView) item(adapter, i).findViewById(R.id.grid_text)).getText().toString().equals(name)) {
                // performItemClick fires the list's item listener without a real child view.
                folders.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private void tap(int position) {
        gallery.performItemClick(null, position, 0);
    }

    private String count() {
        TextView txtCount = picker.findViewById(R.id.txtCount);
        // An empty string means the counter is hidden, which is how the picker shows a selection
        // of zero.
        return txtCount.getVisibility() == View.VISIBLE ? txtCount.getText().toString() : "";
    }

    @Test
    public void picksPhotosFolderByFolderAndOpensTheResizer() {
        // Three rows give two folders: Camera holds both real images, and Screenshots holds the
        // missing file.
        assertEquals(2, folders.getAdapter().getCount());
        openFolder("Camera");
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.GONE, folders.getVisibility());
        View thumbnail = item(gallery.getAdapter(), 0);
        // The label starts with width*height in px, followed by the file size ending in "KB)".
        assertEquals("400*300px", ((TextView) thumbnail.findViewById(R.id.txt_Size)).getText().toString().split(" ")[0]);
        assertTrue(((TextView) thumbnail.findViewById(R.id.txt_Size)).getText().toString().endsWith("KB)"));

        picker.findViewById(R.id.btn_done).performClick();
        assertEquals(picker.getString(R.string.min_count_msg), ShadowToast.getTextOfLatestToast());

        tap(0);
        assertEquals("1", count());
        // A selected cell gets a foreground overlay. Tapping it again removes the overlay and
        // hides the counter.
        assertNotNull(((FrameLayout) item(gallery.getAdapter(), 0)).getForeground());
        tap(0);
        assertEquals("", count());
        assertNull(((FrameLayout) item(gallery.getAdapter(), 0)).getForeground());

        // icon_toolbar returns from the gallery to the folder list.
        picker.findViewById(R.id.icon_toolbar).performClick();
        assertEquals(View.VISIBLE, folders.getVisibility());
        openFolder("Camera");
        tap(0);
        tap(1);
        assertEquals("2", count());

        // Done sends the two Uris as "arrayListUri" with way "main" and finishes the picker.
        picker.findViewById(R.id.btn_done).performClick();
        Intent resizer = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoResizerActivity.class.getName(), resizer.getComponent().getClassName());
        assertEquals("main", resizer.getStringExtra("way"));
        ArrayList<Uri> chosen = resizer.getParcelableArrayListExtra("arrayListUri");
        assertEquals(2, chosen.size());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void foldersFoundAfterThePickerIsGoneFillNoList() {
        List<Runnable> scans = new ArrayList<>();
        // Scans are captured rather than run, so the activity can be destroyed before its scan
        // completes.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class, picker.getIntent()).setup();
        ListView list = controller.get().findViewById(R.id.folder_grid);
        controller.destroy();
        scans.get(0).run();
        TestSupport.idle();
        // A scan that completes after destroy sets no adapter on the old list.
        assertNull(list.getAdapter());
    }

    @Test
    public void unreadableImageIsNotSelected() {
        // The Screenshots file does not exist, so tapping it shows error_imageSelection and
        // selects nothing.
        openFolder("Screenshots");
        tap(0);
        assertEquals(picker.getString(R.string.error_imageSelection), ShadowToast.getTextOfLatestToast());
        assertEquals("", count());
    }

    @Test
    public void stripShowsTheSelectionAndItsCloseButtonUnselects() {
        openFolder("Camera");
        RecyclerView strip = picker.findViewById(R.id.selected_photos);
        tap(0);
        // TestSupport.row supplies the strip's row view right after each tap, so the first row's
        // close button can be clicked later.
        View first = TestSupport.row(strip, 0);
        tap(1);
        TestSupport.row(strip, 1);
        assertEquals(2, strip.getChildCount());
        // Closing the first strip row unselects a.jpg in the picker's selection, its gallery cell
        // and the strip, and leaves b.jpg selected.
        first.findViewById(R.id.iv_close).performClick();
        assertEquals("1", count());
        assertFalse(picker.containsImage(Uri.parse(a.getPath())));
        assertTrue(picker.containsImage(Uri.parse(b.getPath())));
        assertNull(((FrameLayout) item(gallery.getAdapter(), 0)).getForeground());
        assertEquals(1, strip.getAdapter().getItemCount());
    }
}
