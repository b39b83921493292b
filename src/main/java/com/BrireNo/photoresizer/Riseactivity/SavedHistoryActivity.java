/*
 * Shows the images found in the folder named by the "folderPath" preference as a two-column grid,
 * or an empty-state view when there are none. onCreate sets up ads unless "isAdsDisabled" is set,
 * then starts GetSaveImagesAsync. Its background step fills the shared listFile array through
 * getFromSdcard, sorted newest first. Its UI-thread step keeps only decodable .jpg, .jpeg and .png
 * paths and hands them, with the interstitial helper, to RecyclerSavePhotoAdapter. onDestroy
 * cancels a task that has not finished before nulling the view fields, and clears Glide's caches.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.adepter.RecyclerSavePhotoAdapter;
import com.BrireNo.photoresizer.ads.GoogleInter;
import com.BrireNo.photoresizer.constant.ResizerConstant;
import com.BrireNo.photoresizer.view.CustomTextView;
import com.BrireNo.photoresizer.view.ImageUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SavedHistoryActivity extends Activity {

    SharedPreferences prefs;
    RecyclerSavePhotoAdapter uriInfoListAdapter;
    RecyclerView mRecyclerView;
    /**
     * Written on the background thread by getFromSdcard and read on the UI thread in
     * onPostExecute. Stays null when the chosen path is not a directory; listFile.length then
     * throws, and the catch in onPostExecute shows the empty state.
     */
    File[] listFile;
    RelativeLayout rel_text, bannerAdContainer;
    TextView toolbar_title;
    TextView txt_loading;
    int screenWidth;
    /**
     * Kept so onDestroy can cancel a listing that is still pending or running.
     */
    GetSaveImagesAsync getImagesAsync = null;
    int widthMarginGrid = 15;
    /**
     * Stays null when ads are disabled, and is passed to the adapter as it stands.
     */
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or the framework throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_saved_history);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);
        if (prefs.getBoolean("isAdsDisabled", false)) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {
            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            } else {
                GoogleInter.getInstance().Banner(findViewById(R.id.bannerAdContainer), this);
            }
            // Created whenever ads are not disabled, even offline; only the banner depends on
            // connectivity.
            mInterstitialAdsHelper = new InterstitialAdsHelper(this);
            mInterstitialAdsHelper.loadInterstitialAd();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = (metrics.widthPixels - ImageUtils.dpToPx(this, widthMarginGrid));

        rel_text = findViewById(R.id.rel_text);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike btn_back and onBackPressed, which finish without a result
                // (RESULT_CANCELED), home reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(SavedHistoryActivity.this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setHasFixedSize(true);

        // The folder listing runs off the UI thread; doInBackground ignores the "" argument.
        getImagesAsync = new GetSaveImagesAsync();
        getImagesAsync.execute("");

        String folderpath = prefs.getString("folderPath", "");
        // Keeps the last path segment: "/storage/emulated/0/DCIM/Photo Resizer" gives "Photo
        // Resizer". A path with no slash is kept whole, and an unset preference gives "", so the
        // label reads "(  )".
        String foldername = folderpath.substring(folderpath.lastIndexOf("/") + 1);
        ((CustomTextView) findViewById(R.id.txtFolderName)).setText("( " + foldername + " )");
    }

    private boolean isImageFile(String path) {
        // Not case-sensitive, so ".JPG" or ".PNG" files are listed too.
        path = path.toLowerCase();
        return path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg");
    }

    /**
     * Called from doInBackground, so it must not touch views. It only assigns listFile, and leaves
     * it untouched when the folder is not a directory.
     */
    public void getFromSdcard() {
        File file;
        // Takes the DCIM "Photo Resizer" folder only when the key is absent. A stored empty string
        // goes to the else branch as new File("").
        if (prefs.getString("folderPath", null) == null && prefs.getString("folderPath", "").equals("")) {
            file = new File(Environment.
                    getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), "/Photo Resizer");
        } else {
            file = new File(prefs.getString("folderPath", ""));
        }
        if (file.isDirectory()) {
            listFile = file.listFiles();
            // newest first; a folder that cannot be read lists null, which shows the empty state
            if (listFile != null)
                Arrays.sort(listFile, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Sorts by modification time, descending: o1 at 100 and o2 at 200 returns
                        // 1, so o2 comes first. Comparing instead of subtracting keeps the long
                        // difference from being cast to int.
                        return (o2.lastModified() > o1.lastModified()) ? 1 : (o2.lastModified() == o1.lastModified()) ? 0 : -1;
                    }
                });
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {

        try {
            if (mInterstitialAdsHelper != null) {
                // The ad helper is released before super.onDestroy, and nulled so a second call
                // skips it.
                mInterstitialAdsHelper.destroy();
                mInterstitialAdsHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception");
        }
        super.onDestroy();

        try {
            // Glide requires clearDiskCache to run on a background thread. clearMemory below must
            // run on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(SavedHistoryActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e,"Exception");
                    }
                }
            }).start();

            Glide.get(SavedHistoryActivity.this).clearMemory();

            toolbar_title = null;
            // Cancelling a pending or running task means onPostExecute is not called (onCancelled
            // runs instead). So the listing cannot touch rel_text or mRecyclerView after they are
            // nulled below, and a running task's progress dialog is dismissed here.
            if (getImagesAsync != null && getImagesAsync.getStatus() == AsyncTask.Status.PENDING) {
                getImagesAsync.cancel(true);
                getImagesAsync = null;
            }
            if (getImagesAsync != null && getImagesAsync.getStatus() == AsyncTask.Status.RUNNING) {
                getImagesAsync.progressDialog.dismiss();
                getImagesAsync.cancel(true);
                getImagesAsync = null;
            }
            rel_text = null;
            mRecyclerView = null;
            uriInfoListAdapter = null;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception");
        }

        ResizerConstant.freeMemory();
    }

    /**
     * A non-static inner class, so it reads and writes the activity's fields directly.
     */
    public class GetSaveImagesAsync extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        public GetSaveImagesAsync() {
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(SavedHistoryActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            // Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... arg0) {
            getFromSdcard();
            // The returned value is not used by onPostExecute.
            return "yes";
        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed first, so the dialog closes even if the listing below throws.
            progressDialog.dismiss();
            try {
                if (listFile.length == 0) {
                    rel_text.setVisibility(View.VISIBLE);
                } else {
                    rel_text.setVisibility(View.GONE);
                    ArrayList<String> mImageList = new ArrayList<>();
                    BitmapFactory.Options options;
                    for (int i = 0; i < listFile.length; i++) {

                        // Files without an image extension are skipped silently.
                        if (isImageFile(listFile[i].getAbsolutePath())) {

                            // read only the bounds to skip broken or empty images
                            options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;

                            File file = new File(listFile[i].getPath());
                            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;

                            // When decoding fails, BitmapFactory leaves outWidth and outHeight at
                            // -1, so these checks drop such files as well as zero-byte ones.
                            if (file.length() > 0 && imageWidth > 0 && imageHeight > 0) {
                                mImageList.add(listFile[i].getPath());
                            }
                        }
                    }
                    // When files exist but none pass the checks, no adapter is set and the
                    // empty state shows.
                    if (mImageList.size() != 0) {
                        uriInfoListAdapter = new RecyclerSavePhotoAdapter(SavedHistoryActivity.this, mImageList,mInterstitialAdsHelper);
                        // Stable IDs can only be switched on before the adapter has observers, so
                        // this must come before setAdapter.
                        uriInfoListAdapter.setHasStableIds(true);
                        mRecyclerView.setAdapter(uriInfoListAdapter);
                    } else {
                        rel_text.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Also catches the NullPointerException from a null listFile, so a missing folder
                // shows the empty state.
                rel_text.setVisibility(View.VISIBLE);
                CrashlyticsTracker.report(e,"Exception");
            }
        }
    }

}
