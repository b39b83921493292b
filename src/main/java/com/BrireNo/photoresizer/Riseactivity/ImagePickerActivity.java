/*
 * Lets the user pick images shown by a gallery fragment and collects them in mSelectedImages,
 * which appears as a horizontal strip. The public addImage, removeUri and containsImage methods
 * let other components change and query the selection. Each change updates the count label and
 * notifies the adapters. The done button requires at least one image and forwards the list to
 * PhotoResizerActivity. A banner ad is shown only when ads are not disabled in preferences and a
 * network is connected.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.adepter.Adapter_SelectedItems;
import com.BrireNo.photoresizer.ads.GoogleInter;
import com.BrireNo.photoresizer.constant.ResizerConstant;
import com.BrireNo.photoresizer.fragments.GalleryFragment;
import com.BrireNo.photoresizer.view.CustomTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    ArrayList<Uri> mSelectedImages;
    private int max = 1, min = 1;
    private GalleryFragment galleryFragment;

    CustomTextView txtCount;
    SharedPreferences remove_ad_pref;
    RelativeLayout bannerAdContainer;
    TextView txt_loading;
    Adapter_SelectedItems selectedItemsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_picker);
        // The launching intent must carry extras; a null getExtras() makes this line throw a
        // NullPointerException.
        max = getIntent().getExtras().getInt("max");
        mSelectedImages = new ArrayList<>();

        txtCount = findViewById(R.id.txtCount);
        remove_ad_pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);

        // isAdsDisabled in the default shared preferences hides the banner regardless of network.
        if (remove_ad_pref.getBoolean("isAdsDisabled", false)){
            bannerAdContainer.setVisibility(View.GONE);
        }else {

            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            }else {

                GoogleInter.getInstance().Banner(findViewById(R.id.bannerAdContainer),ImagePickerActivity.this);
            }
        }

        setSelectedPhotoRecyclerView();
        galleryFragment = new GalleryFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace puts a fresh GalleryFragment in frame_container, and the field keeps the
        // reference used by the back and toolbar handlers.
        fragmentTransaction.replace(R.id.frame_container, galleryFragment);
        fragmentTransaction.commit();


        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast, and the activity stays open.
                if (mSelectedImages.size() == 0) {
                    Toast.makeText(ImagePickerActivity.this, getResources().getString(R.string.min_count_msg), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ImagePickerActivity.this, PhotoResizerActivity.class);
                    // way "main" and arrayListUri are the extras PhotoResizerActivity receives.
                    // This activity finishes, so back does not return to the picker.
                    intent.putExtra("way", "main");
                    intent.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                    startActivity(intent);
                    finish();
                }

            }
        });


        findViewById(R.id.icon_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: when the gallery reports it needs refreshing, a
                // press refreshes it and the activity stays; otherwise it closes.
                if (galleryFragment.needRefreshing()) {
                    galleryFragment.refreshGallery();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (galleryFragment.needRefreshing()) {
            galleryFragment.refreshGallery();
        } else {
            super.onBackPressed();
        }
    }


    private void setSelectedPhotoRecyclerView() {
        LinearLayoutManager selectedPhotoLM = new LinearLayoutManager(ImagePickerActivity.this);
        selectedPhotoLM.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView selectedPhotoRecyclerView = findViewById(R.id.selected_photos);
        selectedPhotoRecyclerView.setLayoutManager(selectedPhotoLM);
        selectedItemsAdapter = new Adapter_SelectedItems(ImagePickerActivity.this);
        // The adapter is given mSelectedImages. Every add or remove below calls
        // notifyDataSetChanged so the strip matches the list.
        selectedItemsAdapter.setItems(mSelectedImages);
        selectedItemsAdapter.setAdapterListener(new Adapter_SelectedItems.AdapterListener() {
            @Override
            public void removeImage(Uri uri) {
                removeUri(uri);
            }
        });
        selectedPhotoRecyclerView.setAdapter(selectedItemsAdapter);
    }

    /**
     * Appends without a duplicate check, so callers use containsImage first if the same URI must
     * not appear twice. The count label becomes visible from the first image.
     */
    public void addImage(Uri uri) {
        try {

            mSelectedImages.add(uri);
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(mSelectedImages.size()));
            selectedItemsAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }

    }

    public void removeUri(Uri uri) {
        try {

            // ArrayList.remove(Object) deletes only the first equal URI and does nothing if it is
            // absent. The label is hidden at zero, and both the strip adapter and the static
            // GalleryFragment.mGalleryAdapter are notified.
            mSelectedImages.remove(uri);
            if (mSelectedImages.size() == 0) {
                txtCount.setVisibility(View.GONE);
            }
            txtCount.setText(String.valueOf(mSelectedImages.size()));
            selectedItemsAdapter.notifyDataSetChanged();
            GalleryFragment.mGalleryAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }

    }


    public boolean containsImage(Uri uri) {
        return mSelectedImages.contains(uri);
    }


    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo!=null && networkInfo.isConnected()){
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Glide's disk cache must be cleared off the main thread, so it runs on a new thread.
            // clearMemory must run on the main thread and is called directly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(ImagePickerActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }
                }
            }).start();
            Glide.get(ImagePickerActivity.this).clearMemory();
            // Dropping these references lets the fragment and label be collected after the
            // activity is gone.
            galleryFragment = null;
            txtCount = null;
            ResizerConstant.freeMemory();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }
}
