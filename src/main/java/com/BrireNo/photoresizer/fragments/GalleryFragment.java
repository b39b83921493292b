/*
 * Lists the device's PNG and JPEG images grouped by folder and lets the user toggle images in or
 * out of the hosting picker activity's selection. Creating the view starts LoadFoldersAsync, which
 * queries the media store off the main thread into a folder-name-to-URIs map and then fills the
 * folder list. Tapping a folder swaps in a grid of that folder's images. Tapping an image checks
 * that its dimensions can be read, then adds or removes it in the activity. Static fields let the
 * listeners and the task share the adapters and activity, and refreshGallery switches back to the
 * folder list.
 */
package com.BrireNo.photoresizer.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;
import com.BrireNo.photoresizer.Riseactivity.ImagePickerActivity;
import com.BrireNo.photoresizer.adepter.GalleryFolderAdapter;
import com.BrireNo.photoresizer.adepter.ImageGalleryAdapter;
import com.BrireNo.photoresizer.view.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryFragment extends Fragment {
    GridView galleryGridView;
    ListView folderGridView;
    /**
     * Static, so every instance of this fragment shares these; the listeners and the load task
     * reach them through the class name.
     */
    public static ImageGalleryAdapter mGalleryAdapter;
    public static ImagePickerActivity mActivity;
    public static GalleryFolderAdapter mFolderAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ImagePickerActivity, or this cast throws ClassCastException.
        mActivity = (ImagePickerActivity) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.picker_fragment_gallery, container, false);
        this.galleryGridView = rootView.findViewById(R.id.gallery_grid);
        this.folderGridView = rootView.findViewById(R.id.folder_grid);
        mActivity = (ImagePickerActivity) getActivity();
        // The folder list stays without an adapter until the task's onPostExecute runs, so no
        // folder can be tapped before loading ends.
        new LoadFoldersAsync().execute("");
        this.folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The folder adapter's item at the tapped position is used as that folder's list
                // of image URIs.
                GalleryFragment.mGalleryAdapter = new ImageGalleryAdapter(GalleryFragment.this.getActivity(), (List) GalleryFragment.mFolderAdapter.getItem(position));
                GalleryFragment.this.galleryGridView.setAdapter(GalleryFragment.mGalleryAdapter);
                // needRefreshing reports true from here on, because it checks whether the folder
                // list is GONE.
                GalleryFragment.this.galleryGridView.setVisibility(View.VISIBLE);
                GalleryFragment.this.folderGridView.setVisibility(View.GONE);
            }
        });
        this.galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = GalleryFragment.mGalleryAdapter.getItem(position);
                // Only the bounds are read; a width or height of zero or less means the image
                // could not be decoded, so it is rejected with a toast.
                BitmapFactory.Options options = ImageUtils.getBitmapDims(uri, GalleryFragment.this.getActivity());
                float imageWidth = options.outWidth;
                float imagetHeight = options.outHeight;
                if (imageWidth <= 0.0f || imagetHeight <= 0.0f) {
                    Toast.makeText(GalleryFragment.this.getActivity(), GalleryFragment.this.getActivity().getResources().getString(R.string.error_imageSelection), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A second tap on a selected image removes it again.
                if (GalleryFragment.mActivity.containsImage(uri)) {
                    GalleryFragment.mActivity.removeUri(uri);
                } else {
                    GalleryFragment.mActivity.addImage(uri);
                    GalleryFragment.mGalleryAdapter.getItem(position);
                }
                // Rebinds the visible cells after the selection changes.
                GalleryFragment.mGalleryAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    public void refreshGallery() {
        // The gallery adapter is left as it is; the next folder tap replaces it.
        this.galleryGridView.setVisibility(View.GONE);
        this.folderGridView.setVisibility(View.VISIBLE);
    }

    // Groups PNG and JPEG images from the media store by their bucket (folder) name.
    public HashMap<String, List<Uri>> getImagesData(Context context) {
        HashMap<String, List<Uri>> hashMap = new HashMap<>();
        // Only the file path and bucket name columns are read, filtered to the two MIME types and
        // sorted by title descending; each folder's list keeps that order, since rows are appended
        // as read. For example, titles "b" and "a" in bucket Camera give {Camera: [b, a]}.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "bucket_display_name"}, "mime_type IN(?,?)", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")}, "title DESC");
        try {
            // A null or empty cursor yields an empty map.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    if (hashMap.containsKey(bucketName)) {
                        // The stored path is parsed as a URI as it stands, with no scheme added; a
                        // null bucket name becomes a null HashMap key.
                        hashMap.get(bucketName).add(Uri.parse(path));
                    } else {
                        List<Uri> arrayList = new ArrayList<>();
                        arrayList.add(Uri.parse(path));
                        hashMap.put(bucketName, arrayList);
                    }
                }
            }
        } finally {
            // Runs even if reading a row throws, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }

    public boolean needRefreshing() {
        // True while a folder's images are shown.
        return View.GONE == this.folderGridView.getVisibility();
    }

    public class LoadFoldersAsync extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        /**
         * Starts empty, so if the query fails or no activity is available, onPostExecute sees size
         * zero.
         */
        HashMap<String, List<Uri>> hashMap = new HashMap<>();

        public void onPreExecute() {
            progressDialog = new ProgressDialog(GalleryFragment.this.getActivity());
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be dismissed by the user; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public String doInBackground(String... strings) {
            // getActivity is null once detached; the static mActivity from an earlier attach is
            // then used instead.
            if (GalleryFragment.this.getActivity() != null) {
                mActivity = (ImagePickerActivity) GalleryFragment.this.getActivity();
            }
            if (GalleryFragment.mActivity != null)
                try {
                    this.hashMap = GalleryFragment.this.getImagesData(GalleryFragment.mActivity);
                } catch (Exception e) {
                    CrashlyticsTracker.report(e, "Exception");
                    e.printStackTrace();
                }
            return "yes";
        }

        public void onPostExecute(String str) {
            // Detached (its activity destroyed, e.g. on rotation): the dialog's window is gone
            // with that activity and there is no list to fill.
            if (GalleryFragment.this.getActivity() == null)
                return;
            progressDialog.dismiss();
            // With no images, no adapter is set and the folder list stays blank.
            if (this.hashMap.size() != 0) {
                GalleryFragment.mFolderAdapter = new GalleryFolderAdapter(GalleryFragment.this.getActivity(), this.hashMap);
                GalleryFragment.this.folderGridView.setAdapter(GalleryFragment.mFolderAdapter);
            }
        }
    }
}
