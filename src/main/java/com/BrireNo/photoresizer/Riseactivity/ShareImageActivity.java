/*
 * Shows one saved image full-screen, with sharing, a three-level rating panel (bad, good,
 * excellent) and store links. initUI reads the image path from the launching Intent's data and
 * applies its EXIF rotation; without data it shows an error toast and finishes. Sharing goes
 * through performShareButtonClick: when ads are enabled and the device is online it shows an
 * interstitial first, and shareImage then sends the file through a FileProvider URI. Choosing a
 * rating highlights one entry across the parallel ImageArr, TextArr and LayArr arrays. Acting on
 * the rating stores "feedBack", which swaps the panel for the more-apps area on later visits.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.ads.GoogleInter;
import com.BrireNo.photoresizer.constant.ResizerConstant;
import com.BrireNo.photoresizer.view.ExifUtils;
import com.BrireNo.photoresizer.view.ImageUtils;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.List;

public class ShareImageActivity extends Activity implements OnClickListener {

    private SubsamplingScaleImageView imageView;
    RelativeLayout bannerAdContainer;
    LinearLayout lay_helpFeedback, lay_instructions;
    /**
     * The three arrays share one index order, 0 bad, 1 good, 2 excellent. They are filled in
     * onCreate, and setTextSelected and setLayoutSelected need them filled before any rating
     * click.
     */
    View[] ImageArr = new View[3];
    RelativeLayout LayArr[] = new RelativeLayout[3];
    TextView TextArr[] = new TextView[3];
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    SharedPreferences.Editor editor;
    /**
     * Both fields hold the default shared preferences, so "isAdsDisabled" and "feedBack" live in
     * the same file.
     */
    SharedPreferences remove_ad_pref, prefs;
    /**
     * Request code matched in onActivityResult when the user returns from the store page.
     */
    private static final int OPEN_HELP_ACITIVITY = 2299;
    /**
     * Set only in initUI from the Intent data; shareImage builds the File from its path.
     */
    private Uri phototUri = null;
    TextView txt_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);

        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);
        // initUI may call finish(), but the rest of onCreate still runs, because finish only
        // schedules the close.
        initUI();

        if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {
            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            } else {
                GoogleInter.getInstance().Banner(findViewById(R.id.bannerAdContainer), this);
            }

            // Non-null whenever ads were enabled here. performShareButtonClick checks the same
            // preference before using it.
            mInterstitialAdsHelper = new InterstitialAdsHelper(this);
            mInterstitialAdsHelper.loadInterstitialAd();
        }

        Typeface.createFromAsset(getAssets(), "segoeui.ttf");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);

        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        ImageArr[0] = findViewById(R.id.img_b);
        ImageArr[1] = findViewById(R.id.img_g);
        ImageArr[2] = findViewById(R.id.img_e);

        TextArr[0] = findViewById(R.id.txt_b);
        TextArr[1] = findViewById(R.id.txt_g);
        TextArr[2] = findViewById(R.id.txt_e);

        LayArr[0] = findViewById(R.id.lay_UseBad);
        LayArr[1] = findViewById(R.id.lay_UseGood);
        LayArr[2] = findViewById(R.id.lay_UseExcellent);

        lay_helpFeedback = findViewById(R.id.lay_helpFeedback);
        lay_instructions = findViewById(R.id.lay_instructions);

        // Once any rating action has stored "feedBack", later visits show the more-apps area
        // instead of the feedback panel.
        if (prefs.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);
        }

    }

    public void initUI() {
        imageView = findViewById(R.id.image);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        if (getIntent().getData() != null) {
            phototUri = getIntent().getData();
            try {
                // Both calls treat the Uri as a plain file path: getPath() for the EXIF rotation,
                // and toString() rebuilt into a file Uri for display. The two agree when the Uri
                // was parsed from an absolute path with no scheme.
                imageView.setOrientation(ExifUtils.getExifRotation(phototUri.getPath()));
                imageView.setImage(ImageSource.uri(Uri.fromFile(new File(phototUri.toString()))));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e,"Exception");
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void performShareButtonClick() {
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false) && isNetworkAvailable()) {
            // Sharing runs from the listener's performAction instead of directly, so it follows
            // the interstitial step.
            mInterstitialAdsHelper.showInterstitialAd(new InterstitialAdsHelper.ActionListener() {
                @Override
                public void performAction() {
                    shareImage();
                }
            });
        } else {
            shareImage();
        }

    }

    private void shareImage() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            File file = new File(phototUri.getPath());

            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String sAux = getResources().getString(R.string.sharetext)
                    + " " + getResources().getString(R.string.app_name)
                    + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority. The catch below logs and reports that, and no chooser
            // opens.
            String authority = getApplicationContext().getPackageName() + ".provider";
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);

            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // let every app that can handle the share read the file
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // The grant adds write access to read, and covers every matching app, not only the
                // one picked in the chooser.
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            CrashlyticsTracker.report(e,"Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task has
                // everything above it cleared and receives the Intent through onNewIntent instead
                // of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                break;

            case R.id.btn_more:
                String url_devlop = "https://play.google.com/store/apps/developer?id="
                        + getResources().getString(R.string.dev_name);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url_devlop));
                startActivity(intent1);
                break;

            case R.id.btn_share:
                performShareButtonClick();
                break;

            // Each rating choice, from either its visible or its "_Hide" view, hides the
            // instructions and shows only the chosen icon in its "_2" drawable. It then colours
            // that choice's text and shows only its matching action layout.
            case R.id.lay_good:
            case R.id.lay_good_Hide:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);
                break;

            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);
                break;

            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent_2);
                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;

            case R.id.lay_TabBad:
                // The flag is committed synchronously before the dialog opens, so it is stored
                // even if the activity is then killed.
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;

            case R.id.lay_TabGood:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;

            // Only the excellent choice opens the store page; bad and good open the email dialog.
            case R.id.lay_TabExcelent:
                editor.putBoolean("feedBack", true);
                editor.commit();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(url));
                // Started for a result only so onActivityResult runs on return; the result code is
                // not used.
                startActivityForResult(intent2, OPEN_HELP_ACITIVITY);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the email layout in a cancelable dialog whose single OK button dismisses it.
     */
    private void sendEmail() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email);
        dialog.setCancelable(true);

        ((Button) dialog.findViewById(R.id.btn_ok)).setTypeface(ResizerConstant.typeface(this));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        // The window layout params are applied after show(), and dimming is added last.
        dialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Colours the TextView whose id matches green and the rest black. With R.id.txt_g, TextArr[1]
     * turns green and indexes 0 and 2 turn black; an id not in the array turns all three black.
     */
    public void setTextSelected(int id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == id) {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            } else {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    /**
     * Shows only the layout whose id matches; an id not in LayArr hides all three.
     */
    public void setLayoutSelected(int id) {
        for (int j = 0; j < LayArr.length; j++) {
            if (LayArr[j].getId() == id) {
                LayArr[j].setVisibility(View.VISIBLE);
            } else {
                LayArr[j].setVisibility(View.GONE);
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any result code, so returning from the store hides the feedback panel even if
        // the user rated nothing.
        if (requestCode == OPEN_HELP_ACITIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mInterstitialAdsHelper != null) {
                mInterstitialAdsHelper.destroy();
                mInterstitialAdsHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception");
        }
        super.onDestroy();

        try {
            // Glide's disk cache must be cleared off the main thread, hence the separate thread;
            // clearMemory below stays on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(ShareImageActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e,"Exception");
                    }
                }
            }).start();

            Glide.get(ShareImageActivity.this).clearMemory();

            phototUri = null;
            imageView = null;
            // Both calls only request a collection; the runtime may ignore them.
            System.gc();
            Runtime.getRuntime().gc();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception");
        }
    }

}
