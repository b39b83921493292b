/*
 * Screen that lists the chosen photos next to their planned output files, resizes or crops one
 * photo on request, starts a batch resize in BatchResizeService, and zips the outputs for sharing.
 * mModifiedImages holds pairs: index 2k is a source path and index 2k+1 is its output path, and
 * mbooleanList runs in parallel with it. Many methods read or rewrite this layout. Single-image
 * work runs from getResize or getCropBitmap through showResizeDialog, ResizeImageAsync or
 * saveCropBitmap; when a save fails, the shared bitmapIs is shrunk by persantage_fixed percent and
 * the save is tried again, up to outofmemoryCall_Num times. Batch state is stored as Gson JSON
 * under the "MyObject" preference: callService writes it, and the progress receiver or onCreate
 * switch it to VIEW once the batch has finished.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.adepter.RecyclerPhotoAdapter;
import com.BrireNo.photoresizer.ads.GoogleInter;
import com.BrireNo.photoresizer.constant.ResizerConstant;
import com.BrireNo.photoresizer.interfaces.OnGetCropBitmap;
import com.BrireNo.photoresizer.interfaces.OnGetResizeImage;
import com.BrireNo.photoresizer.service.BatchResizeService;
import com.BrireNo.photoresizer.view.CustomTextView;
import com.BrireNo.photoresizer.view.HeaderTextView;
import com.BrireNo.photoresizer.view.ImageUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PhotoResizerActivity extends AppCompatActivity implements View.OnClickListener, OnGetCropBitmap, OnGetResizeImage {
    /**
     * Default shared preferences and one editor that is reused for every write. Each write is
     * committed synchronously, so later reads and the service see the new value at once.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * In all three rating arrays, index 0 is bad, 1 is good and 2 is excellent, matching the ids
     * bound in initilization; setTextSelected and setLayoutSelected walk them by id.
     */
    View[] ImageArr = new View[3];
    RelativeLayout[] LayArr = new RelativeLayout[3];
    TextView[] TextArr = new TextView[3];
    TextView txt_loading;
    RecyclerPhotoAdapter uriInfoListAdapter;
    RecyclerView mRecyclerView;
    /**
     * Both animations are loaded in initilization. Slide-up plays when the feedback panel appears
     * after a batch, and slide-down plays when it is dismissed.
     */
    private Animation animSlideUp;
    private Animation animSlideDown;
    /**
     * Record which size field last took focus. Each text watcher reacts only while its own field
     * is focused, so a value one watcher mirrors into the other field does not echo back.
     */
    boolean focusHorizontal;
    boolean focusVertical;
    Typeface ttf;
    /**
     * Set when the screen was rebuilt from a stored batch rather than a new pick. The exit dialog
     * then opens MainActivity with clear-top instead of only finishing.
     */
    boolean backCall = false;
    public static OnGetCropBitmap context;
    /**
     * Bitmap currently being saved for a single image. The retry paths shrink this same object in
     * place of the field, and getResize and onDestroy recycle it.
     */
    Bitmap bitmapIs = null;
    boolean checkOutOffMemory = false;
    /**
     * Output slot of the current single-image save, always an odd index into mModifiedImages. Grid
     * position 4 maps to 5, and position 5 stays 5.
     */
    int positinIs;
    /**
     * Number of shrink retries spent on the current image. It returns to 0 when a new image
     * starts, after a crop is written, or when the retries run out.
     */
    int countSize = 0;
    // True while saveCropBitmap's worker writes the crop; only the worker's own dismissal counts.
    volatile boolean cropSaving = false;
    /**
     * Grid scroll state, saved before each single save or batch start and restored after a tile
     * update, so refreshing one item leaves the list where it was.
     */
    private Parcelable recyclerViewState;
    /**
     * Header height in dp. onCreate subtracts it from the display height to get screenHeight, and
     * the feedback panel uses half of that result.
     */
    int headerHeight = 50;
    String[] holdWHArr = new String[0];
    /**
     * Target size of the current single-image save. ResizeImageAsync's constructor sets it and
     * getCropBitmap copies the crop size into it. Each retry cuts both values to 80 percent with
     * integer division, so 1000x750 becomes 800x600.
     */
    int widthhold, heighthold;
    /**
     * Screen size in pixels; screenHeight excludes the header and is used to size the feedback
     * panel.
     */
    float screenWidth, screenHeight;
    TextView progressbar_txt, mProgressView;
    EditText editText, editText2;
    TextView textView, textView2, textView3, textView4;
    ProgressBar progress_bar;
    /**
     * keepratio is true in percentage mode and false in pixel mode. keepratioMaintain follows the
     * keep-proportion check box. showResizeDialog resets both to true each time it opens.
     */
    boolean keepratio = true;
    boolean keepratioMaintain = true;
    RelativeLayout lay_BatchResize, lay_progressBar, lay_app_finish, lay_shareAll, lay_progressBar2, bannerAdContainer;
    AdView mAdView;
    /**
     * Stays null when ads are disabled; each new RecyclerPhotoAdapter receives whatever value it
     * holds.
     */
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    /**
     * Paired path list. Index 2k is the k-th source and 2k+1 its output, so in the two-column grid
     * each row shows a source on the left and its output on the right. Zipping, renaming and the
     * batch JSON all depend on this order.
     */
    ArrayList<String> mModifiedImages = new ArrayList<String>();
    ArrayList<Uri> mSelectedImages = new ArrayList<Uri>();
    /**
     * Parallel to mModifiedImages. LoadingImageUriAsync adds true for each source and false for
     * each output, and the batch JSON carries the list to and from the service.
     */
    ArrayList<Boolean> mbooleanList = new ArrayList<Boolean>();
    /**
     * Request code for the store page. When that activity returns, onActivityResult hides the
     * feedback panel.
     */
    private static final int OPEN_HELP_ACITIVITY = 2299;
    RadioGroup radioGroup;
    RelativeLayout lay_tutorial;
    Button button;
    CheckBox checkBox;
    float originalWidth, originalHeight, ratio;
    /**
     * requireWidth and requireHeight are the pixel targets the dialog computes for a single image.
     * min_width_heigth is the smallest side in pixels that the OK button accepts.
     */
    int requireWidth, requireHeight, min_width_heigth = 10;
    LinearLayout lay_instructions;
    LoadingImageUriAsync loadingAsync;
    ResizeImageAsync resizeAsync;
    /**
     * Receives "myBroadcastProgress" broadcasts carrying "progress" and "max" extras. Each one
     * puts the screen in progress mode and refreshes the tile of the photo just counted. When
     * progress reaches max and the stored batch already reads COMPLETED, the stored state is
     * rewritten as VIEW, the result controls return, the feedback panel may slide up, and the
     * batch notification is cancelled. It runs on the main thread, so it can touch views directly.
     */
    private BroadcastReceiver myBroadcast_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            try {
                Bundle bundle = arg1.getExtras();
                if (bundle != null) {
                    int progressBar = bundle.getInt("progress");
                    int maxProgressBar = bundle.getInt("max");
                    progress_bar.setMax(maxProgressBar);
                    progress_bar.setProgress(progressBar);
                    progressbar_txt.setText(progressBar + "" + "/" + maxProgressBar + "");
                    lay_progressBar.setVisibility(View.VISIBLE);
                    lay_BatchResize.setVisibility(View.GONE);
                    if (uriInfoListAdapter != null)
                        uriInfoListAdapter.updateItem(progressBar - 1 + progressBar);
                    // Finish handling runs only when progress equals max and the stored status is
                    // COMPLETED. A final broadcast that arrives before the status changes leaves
                    // the screen in progress mode.
                    if (progressBar == maxProgressBar) {
                        Gson gson = new Gson();
                        String json = prefs.getString("MyObject", "");
                        BatchProcess obj = gson.fromJson(json, BatchProcess.class);
                        if (obj.getProcessStatus().equals(BatchProcess.ProcessStatus.COMPLETED)) {
                            // A fresh object copies the list, flags and profile so that only the
                            // status changes. VIEW is outside the COMPLETED or RUNNING test in
                            // onCreate, so the batch is not restored again.
                            BatchProcess bb = new BatchProcess();
                            bb.setProcessStatus(BatchProcess.ProcessStatus.VIEW);
                            bb.setmUriArr(obj.getmUriArr());
                            bb.setMboolean(obj.getMboolean());
                            bb.setResizeProfile(obj.getResizeProfile());
                            bb.setValueResize(obj.getValueResize());
                            editor.putString("MyObject", gson.toJson(bb));
                            editor.commit();
                            lay_progressBar.setVisibility(View.GONE);
                            lay_BatchResize.setVisibility(View.VISIBLE);
                            // feedBack becomes true once the user taps a rating action. Until then
                            // the panel slides up after every finished batch.
                            if (prefs.getBoolean("feedBack", false)) {
                                lay_helpFeedback.setVisibility(View.GONE);
                            } else {
                                lay_helpFeedback.setVisibility(View.VISIBLE);
                                lay_instructions.setVisibility(View.VISIBLE);
                                lay_helpFeedback.startAnimation(animSlideUp);
                            }
                            lay_app_finish.setVisibility(View.GONE);
                            lay_shareAll.setVisibility(View.VISIBLE);
                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(notification_check_id);
                            // The first false entry in the stored flag list raises the
                            // viewModified notice, and the loop stops there, so the notice appears
                            // at most once.
                            for (int i = 0; i < obj.getMboolean().size(); i++) {
                                if (!obj.getMboolean().get(i)) {
                                    waitRunningDialog("viewModified", "");
                                    break;
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e,"Exception");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e,"Exception");
            }
        }
    };
    LinearLayout lay_helpFeedback;
    FrameLayout nativeFrameLayout = null;
    /**
     * Notification id that is cancelled once batch results are shown on this screen.
     */
    int notification_check_id = 1101;
    /**
     * Maximum number of shrink retries. At 80 percent per retry, five retries bring each side to
     * about a third of its size (0.8^5 is about 0.33) before the Error dialog appears.
     */
    int outofmemoryCall_Num = 5;
    /**
     * Shared by every progress dialog here (loading, resizing, crop saving). Each new task
     * overwrites it, so only the latest dialog is reachable through this field.
     */
    ProgressDialog pDialog = null;
    /**
     * Digit limits for percentage and pixel entry, allowing at most 999 and 9999. persantage_fixed
     * is both the default percentage in the dialog and the shrink factor used on retry.
     */
    int persantage_char_Length = 3, persantage_fixed = 80, widthHeight_char_Length = 4;
    private CompressFiles mCompressFiles;
    /**
     * Set by getOutputZipFile. CompressFiles shares the file at this path, and an empty value
     * skips sharing.
     */
    String zipfilePath = "";


    /**
     * The layout must be bound by initilization before the intent branch below touches
     * lay_progressBar and mRecyclerView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window opens fullscreen; the action bar is hidden as
        // well.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resizer);
        getSupportActionBar().hide();

        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        getApplicationContext().registerReceiver(myBroadcast_update, new IntentFilter("myBroadcastProgress"));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Exposes this activity statically as the OnGetCropBitmap receiver until onDestroy.
        context = this;
        // When ads are on, a native ad is loaded into a detached frame that backShowDialog later
        // places inside the exit dialog.
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            nativeFrameLayout = new FrameLayout(getApplicationContext());
            NativeAdsHelper nativeAdsHelper = new NativeAdsHelper();
            nativeAdsHelper.loadNativeAd(PhotoResizerActivity.this, nativeFrameLayout, true);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The header's dp height is converted to pixels before it is subtracted, so screenHeight
        // is the usable height in pixels.
        screenHeight = metrics.heightPixels - ImageUtils.dpToPx(this, headerHeight);
        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);


        // The banner is shown only when ads are on and a network is connected. The interstitial
        // helper is created whenever ads are on, even offline.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {
            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            } else {

                GoogleInter.getInstance().Banner(findViewById(R.id.bannerAdContainer), PhotoResizerActivity.this);

            }
            mInterstitialAdsHelper = new InterstitialAdsHelper(this);
            mInterstitialAdsHelper.loadInterstitialAd();
        }

        ttf = ImageUtils.getTextTypeface(PhotoResizerActivity.this);
        initilization();
        // The "way" extra picks the source. "main" brings a new Uri list under "arrayListUri"; any
        // other value rebuilds the screen from the stored batch JSON.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("way").equals("main")) {
                mSelectedImages = bundle.getParcelableArrayList("arrayListUri");
                // A missing list shows an error toast and closes the screen. An empty list leaves
                // the grid empty without starting the loader.
                if (mSelectedImages == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (mSelectedImages.size() != 0) {
                    loadingAsync = new LoadingImageUriAsync();
                    loadingAsync.execute();
                }
            } else {
                // Only a COMPLETED or RUNNING batch is restored. Its stored copy is switched to
                // VIEW so that a later launch does not restore it again.
                Gson gson = new Gson();
                String json = prefs.getString("MyObject", "");
                BatchProcess obj = gson.fromJson(json, BatchProcess.class);
                if (obj.getProcessStatus().equals(BatchProcess.ProcessStatus.COMPLETED)
                        || obj.getProcessStatus().equals(BatchProcess.ProcessStatus.RUNNING)) {
                    mModifiedImages = obj.getmUriArr();
                    mbooleanList = obj.getMboolean();
                    BatchProcess bb = new BatchProcess();
                    bb.setProcessStatus(BatchProcess.ProcessStatus.VIEW);
                    bb.setmUriArr(obj.getmUriArr());
                    bb.setMboolean(obj.getMboolean());
                    bb.setResizeProfile(obj.getResizeProfile());
                    bb.setValueResize(obj.getValueResize());
                    editor.putString("MyObject", gson.toJson(bb));
                    editor.commit();
                    lay_progressBar.setVisibility(View.GONE);
                    lay_BatchResize.setVisibility(View.VISIBLE);
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notification_check_id);
                    if (mModifiedImages.size() != 0) {
                        // The adapter is built directly from the stored paths, so the grid shows
                        // every output slot, including ones whose files are not yet written.
                        uriInfoListAdapter = new RecyclerPhotoAdapter(this, mModifiedImages, mInterstitialAdsHelper);
                        uriInfoListAdapter.setHasStableIds(true);
                        mRecyclerView.setAdapter(uriInfoListAdapter);
                    }
                    // If the service has stopped, the result controls appear and any false flag
                    // raises the notice. While the service still runs, only the exit control
                    // shows, and the progress receiver completes the switch later.
                    if (!isBatchServiceRunning(BatchResizeService.class)) {
                        for (int i = 0; i < obj.getMboolean().size(); i++) {
                            if (!obj.getMboolean().get(i)) {
                                waitRunningDialog("viewModified", "");
                                break;
                            }
                        }
                        lay_app_finish.setVisibility(View.GONE);
                        lay_shareAll.setVisibility(View.VISIBLE);
                    } else {
                        lay_app_finish.setVisibility(View.VISIBLE);
                        lay_shareAll.setVisibility(View.GONE);
                    }
                    backCall = true;
                }
            }
        }
    }

    /**
     * Binds views, click handlers, fonts and animations. It reads screenHeight, so onCreate must
     * compute that first, as it does.
     */
    private void initilization() {
        lay_tutorial = findViewById(R.id.lay_tutorial);
        // The tutorial overlay stays up until the settings button is tapped for the first time;
        // that tap stores isViewTutorial.
        if (prefs.getBoolean("isViewTutorial", false)) {
            lay_tutorial.setVisibility(View.GONE);
        } else {
            lay_tutorial.setVisibility(View.VISIBLE);
        }
        lay_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Returning true consumes every touch on the overlay, and the empty click handler above
        // also absorbs taps, so nothing beneath reacts while it is visible.
        lay_tutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.btn_setting).setOnClickListener(this);
        lay_BatchResize = findViewById(R.id.lay_BatchResize);
        lay_shareAll = findViewById(R.id.lay_shareAll);
        lay_app_finish = findViewById(R.id.lay_app_finish);

        lay_BatchResize.setOnClickListener(this);

        lay_shareAll.setOnClickListener(this);

        lay_app_finish.setOnClickListener(this);
        lay_progressBar = findViewById(R.id.lay_progressBar);
        lay_progressBar2 = findViewById(R.id.lay_progressBar2);
        progress_bar = findViewById(R.id.progress_bar);
        progressbar_txt = findViewById(R.id.progressbar_txt);
        mProgressView = findViewById(R.id.mProgressView);
        mRecyclerView = findViewById(R.id.recyclerview);
        // Two columns, so each pair from mModifiedImages fills one row. Fixed size tells the
        // RecyclerView that item changes do not resize the list itself.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setHasFixedSize(true);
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
        // The feedback panel is given half the usable height before layout, and requestLayout
        // applies the new height.
        lay_helpFeedback.getLayoutParams().height = (int) screenHeight / 2;
        lay_helpFeedback.requestLayout();
        findViewById(R.id.lay_remember).setOnClickListener(this);
        ((TextView)
                findViewById(R.id.txt_orignal)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_modify)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_batchresize)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_share)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_exit)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt11)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_g_h)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_b_h)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_e_h)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_remember)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_g)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_b)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt_e)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt1)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt2)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt3)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt4)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt5)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt6)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt7)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt8)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txt9)).setTypeface(ttf);
        ((TextView)
                findViewById(R.id.txtMax)).setTypeface(ttf);
        mProgressView.setTypeface(ttf);
        progressbar_txt.setTypeface(ttf);
        animSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
    }

    /**
     * Dispatches every click registered in initilization.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // The first settings tap marks the tutorial as seen. While the batch service runs,
            // settings is refused with the wait dialog, because the settings choices rewrite the
            // output paths in mModifiedImages.
            case R.id.btn_setting:
                if (!prefs.getBoolean("isViewTutorial", false)) {
                    editor.putBoolean("isViewTutorial", true);
                    editor.commit();
                    lay_tutorial.setVisibility(View.GONE);
                }
                if (isBatchServiceRunning(BatchResizeService.class)) {
                    waitRunningDialog("wait", "");
                } else {
                    showSettingDialog();
                }
                break;
            // Opens the resize dialog in batch mode: position 0 and no Uri, so no pixel preview is
            // read.
            case R.id.lay_BatchResize:
                if (isBatchServiceRunning(BatchResizeService.class)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.allreadyRunning), Toast.LENGTH_SHORT).show();
                } else {
                    showResizeDialog(0, null, false);
                }
                break;
            // Closes this activity and those below it in the task that share its affinity.
            case R.id.lay_app_finish:
                finishAffinity();
                break;
            // The three rating choices only switch which face, label and follow-up layout appear
            // highlighted; nothing is stored until a follow-up tab is tapped.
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

            // Every follow-up action sets feedBack, so the panel is not offered again after later
            // batches.
            case R.id.lay_TabGood:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;
            // Opened for a result so that returning to this screen hides the feedback panel
            // through onActivityResult.
            case R.id.lay_TabExcelent:
                editor.putBoolean("feedBack", true);
                editor.commit();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivityForResult(i, OPEN_HELP_ACITIVITY);
                break;
            case R.id.lay_TabBad:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;
            case R.id.lay_remember:
                lay_helpFeedback.startAnimation(animSlideDown);
                lay_helpFeedback.setVisibility(View.GONE);
                break;
            // Share All is refused while the service runs, because zipping reads output files the
            // batch may still be writing. The zip task runs on the thread pool executor.
            case R.id.lay_shareAll:
                if (isBatchServiceRunning(BatchResizeService.class)) {
                    waitRunningDialog("wait", "");
                } else {
                    mCompressFiles = new CompressFiles();
                    mCompressFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * Receives a cropped bitmap for grid position posion and writes it to that pair's output slot.
     * An even (source) position moves to the next index; an odd position is used as is. The crop
     * size becomes the starting point for any shrink retry.
     */
    @Override
    public void getCropBitmap(Bitmap bitmap, int posion) {
        countSize = 0;
        recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        bitmapIs = bitmap;
        widthhold = bitmap.getWidth();
        heighthold = bitmap.getHeight();
        if ((posion % 2) == 0) {
            positinIs = posion + 1;
            saveCropBitmap(bitmap, positinIs);
        } else {
            positinIs = posion;
            saveCropBitmap(bitmap, posion);
        }
    }

    /**
     * Starts a new single-image resize. Any bitmap held from an earlier save is recycled, the
     * retry count is cleared, and the dialog opens in single-image mode for this Uri.
     */
    @Override
    public void getResize(int position, Uri uri) {
        countSize = 0;
        if (bitmapIs != null) {
            bitmapIs.recycle();
            bitmapIs = null;
        }

        ResizerConstant.freeMemory();
        showResizeDialog(position, uri, true);
    }


    /**
     * Shrinks bitmapIs to 80 percent and retries, either as a crop write or as a resize of the
     * held bitmap. If creating the scaled bitmap fails, the catch calls this method again;
     * countSize has already been incremented, so the recursion ends after outofmemoryCall_Num
     * attempts with the Error dialog.
     */
    private void callAgainResizeBitmap(String validation) {
        if (countSize < outofmemoryCall_Num) {
            countSize++;
            try {
                widthhold = (widthhold * persantage_fixed) / 100;
                heighthold = (heighthold * persantage_fixed) / 100;
                bitmapIs = Bitmap.createScaledBitmap(bitmapIs, widthhold, heighthold, false);
                if (validation.equals("Crop")) {
                    saveCropBitmap(bitmapIs, positinIs);
                } else {
                    // Passing a null Uri makes ResizeImageAsync save bitmapIs as it is, without
                    // decoding the source again.
                    resizeAsync = new ResizeImageAsync(positinIs, null, widthhold, heighthold);
                    resizeAsync.execute();
                }
            } catch (Error | Exception e) {
                callAgainResizeBitmap(validation);
            }
        } else {
            countSize = 0;
            waitRunningDialog("Error", "");
        }
    }

    /**
     * One dialog serves two modes. With callFromResize it reads the Uri's pixel size and previews
     * the computed pixel targets under the fields, and OK starts ResizeImageAsync. Without it, the
     * dialog collects a batch profile string for callService. The dialog's views are kept in
     * activity fields, so only the most recently opened resize dialog is reachable through them.
     */
    private void showResizeDialog(final int position_Num, final Uri uri, final boolean callFromResize) {
        final Dialog dialog = new Dialog(PhotoResizerActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setting dialogview
        dialog.setContentView(R.layout.custom_resize_dialog);
        dialog.setCancelable(true);
        editText = dialog.findViewById(R.id.editWidth);
        editText2 = dialog.findViewById(R.id.editHeight);
        textView = dialog.findViewById(R.id.txtWidth);
        textView2 = dialog.findViewById(R.id.txtHeight);
        textView3 = dialog.findViewById(R.id.txtError);
        textView4 = dialog.findViewById(R.id.txtMax);
        checkBox = dialog.findViewById(R.id.checkBoxMaintain);
        radioGroup = dialog.findViewById(R.id.radioGroup);
        button = dialog.findViewById(R.id.btn_ok); // button
        if (callFromResize) {

            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, so reading the
            // dimensions allocates no pixel memory.
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), mOptions);
            originalWidth = mOptions.outWidth;
            originalHeight = mOptions.outHeight;


            // Height divided by width. A 4000x3000 photo gives 0.75, which the pixel watchers use
            // to derive one side from the other.
            ratio = originalHeight / originalWidth;
            textView.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
            // The starting preview is 80 percent of the original: 4000x3000 shows 3200 and 2400.
            requireWidth = (int) ((originalWidth * persantage_fixed) / 100);
            requireHeight = (int) ((originalHeight * persantage_fixed) / 100);

            textView.setText(String.valueOf(requireWidth));
            textView2.setText(String.valueOf(requireHeight));
        } else {
            textView.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
        }

        // Every opening starts in percentage mode at 80 and 80, with the check box ticked and
        // width treated as the focused field.
        editText.setText(String.valueOf(persantage_fixed));
        editText2.setText(String.valueOf(persantage_fixed));
        keepratio = true;
        keepratioMaintain = true;
        focusHorizontal = true;
        focusVertical = false;
        checkBox.setChecked(true);
        // The dialog starts in percentage mode, so the limit here is three digits.
        setMaxLength(persantage_char_Length, editText, editText2, textView4);
        editText.setTypeface(ttf);
        editText2.setTypeface(ttf);
        ((RadioButton) dialog.findViewById(R.id.radioPersentage)).setTypeface(ttf);
        ((RadioButton) dialog.findViewById(R.id.radioPixel)).setTypeface(ttf);
        editText2.setTypeface(ttf);
        checkBox.setTypeface(ttf);
        // These finals keep the width preview, the digit-limit label and the error label so the
        // listeners below can use them.
        final TextView temptextView = textView;
        final TextView temptextView4 = textView4;
        // from here on the textView4 field refers to the height label
        textView4 = textView2;
        final TextView temptextView2 = textView3;

        // Check box listener. Ticking the box again brings the two fields back into proportion
        // from the larger entry, and an empty field counts as 0. In single percentage mode, 60 and
        // 40 become 60 and 60 and the affected preview is recomputed; for example, the height
        // preview becomes 60 percent of originalHeight. Unticking only changes the flag and, in
        // batch pixel mode, the hints.
        final View.OnClickListener clickListner = new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    keepratioMaintain = true;
                    if (callFromResize) {
                        if (!editText.getText().toString().isEmpty() || !editText2.getText().toString().isEmpty()) {
                            int editText1value = 0, editText2value = 0;
                            if (editText.getText().toString().isEmpty()) {
                                editText2value = Integer.parseInt(editText2.getText().toString());
                            } else if (editText2.getText().toString().isEmpty()) {
                                editText1value = Integer.parseInt(editText.getText().toString());
                            } else {
                                editText1value = Integer.parseInt(editText.getText().toString());
                                editText2value = Integer.parseInt(editText2.getText().toString());
                            }

                            if (editText1value >= editText2value) {
                                if (keepratio) {
                                    requireHeight = (int) (originalHeight * editText1value / 100);
                                    editText2.setText(String.valueOf(editText1value));
                                    textView2.setText(String.valueOf(requireHeight));
                                } else {
                                    // In pixel mode, height follows the stored requireWidth
                                    // through ratio, and the height field shows the width entry
                                    // times ratio; 2000 with ratio 0.75 gives 1500.
                                    requireHeight = (int) (requireWidth * ratio);
                                    editText2.setText(String.valueOf((int) (editText1value * ratio)));
                                }
                            } else {
                                if (keepratio) {
                                    requireWidth = (int) ((originalWidth * editText2value) / 100);
                                    editText.setText(String.valueOf(editText2value));
                                    temptextView.setText(String.valueOf(requireWidth));
                                } else {
                                    requireWidth = (int) (requireHeight / ratio);
                                    editText.setText(String.valueOf((int) (editText2value / ratio)));
                                }
                            }
                        }
                    } else {
                        // Batch mode has no original size. Percentage mode mirrors the larger
                        // value into both fields, while tied pixel mode clears the field that is
                        // not focused, because that side will be sent as "auto".
                        if (keepratio) {
                            if (!editText.getText().toString().isEmpty() || !editText2.getText().toString().isEmpty()) {
                                int editText1value = 0, editText2value = 0;
                                if (editText.getText().toString().isEmpty()) {
                                    editText2value = Integer.parseInt(editText2.getText().toString());
                                } else if (editText2.getText().toString().isEmpty()) {
                                    editText1value = Integer.parseInt(editText.getText().toString());
                                } else {
                                    editText1value = Integer.parseInt(editText.getText().toString());
                                    editText2value = Integer.parseInt(editText2.getText().toString());
                                }
                                if (editText1value >= editText2value) {
                                    editText2.setText(String.valueOf(editText1value));
                                } else {
                                    editText.setText(String.valueOf(editText2value));
                                }
                            }
                        } else {
                            if (focusHorizontal) {
                                editText.setHint(getResources().getString(R.string.txt_Width));
                                editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                editText2.setText("");
                            } else {
                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                editText.setHint(getResources().getString(R.string.txtwidthhint));
                                editText.setText("");
                            }
                        }
                    }
                } else {
                    keepratioMaintain = false;

                    if (!callFromResize) {
                        if (!keepratio) {
                            if (!keepratioMaintain) {
                                editText.setHint(getResources().getString(R.string.txt_Width));
                                editText2.setHint(getResources().getString(R.string.txt_Height));
                            }
                        }
                    }
                }
            }
        };
        checkBox.setOnClickListener(clickListner);
        // Switching units resets the fields. Percentage restores 80 and 80 and the previews.
        // Pixels fill in the original size in single mode; in batch mode they clear both fields
        // and prompt for the side that is needed.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                //evaluate which button is checked using id
                switch (arg1) {
                    case R.id.radioPersentage:
                        keepratio = true;
                        setMaxLength(persantage_char_Length, editText, editText2, temptextView4);
                        if (callFromResize) {
                            temptextView.setVisibility(View.VISIBLE);
                            textView4.setVisibility(View.VISIBLE);

                            requireWidth = (int) ((originalWidth * persantage_fixed) / 100);
                            requireHeight = (int) ((originalHeight * persantage_fixed) / 100);

                            temptextView.setText(String.valueOf(requireWidth));
                            textView4.setText(String.valueOf(requireHeight));
                        }
                        editText.setHint(getResources().getString(R.string.xRatio));
                        editText2.setHint(getResources().getString(R.string.yRatio));
                        editText.setText(String.valueOf(persantage_fixed));
                        editText2.setText(String.valueOf(persantage_fixed));
                        break;
                    case R.id.radioPixel:
                        keepratio = false;
                        setMaxLength(widthHeight_char_Length, editText, editText2, temptextView4);
                        if (callFromResize) {
                            editText.setHint(getResources().getString(R.string.txt_Width));
                            editText2.setHint(getResources().getString(R.string.txt_Height));
                            temptextView.setVisibility(View.GONE);
                            textView4.setVisibility(View.GONE);
                            editText.setText(String.valueOf((int) originalWidth));
                            editText2.setText(String.valueOf((int) originalHeight));
                        } else {
                            if (!keepratioMaintain) {
                                editText.setHint(getResources().getString(R.string.txt_Width));
                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                editText2.setText("");
                                editText.setText("");
                                temptextView2.setVisibility(View.VISIBLE);
                                temptextView2.setText(getResources().getString(R.string.emptyWidth));
                            } else {
                                if (focusHorizontal) {
                                    editText.setHint(getResources().getString(R.string.txt_Width));
                                    editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                    editText2.setText("");
                                    editText.setText("");
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.emptyWidth));
                                } else {
                                    editText2.setHint(getResources().getString(R.string.txt_Height));
                                    editText.setHint(getResources().getString(R.string.txtwidthhint));
                                    editText.setText("");
                                    editText2.setText("");
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.emptyHeight));
                                }
                            }
                        }

                        break;
                }
            }
        });
        // The focus and text listeners are attached through two nested posted runnables, so they
        // exist only after the setup above has run, and the initial 80 values written above do not
        // trigger them.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Focusing a field makes it the driving side. In batch tied-pixel mode,
                        // the other field is cleared and hinted as derived.
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    focusHorizontal = true;
                                    focusVertical = false;
                                    if (!callFromResize) {
                                        if (!keepratio && keepratioMaintain) {
                                            editText.setHint(getResources().getString(R.string.txt_Width));
                                            editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                            editText2.setText("");
                                        } else if (keepratio) {
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));
                                        } else {
                                            editText.setHint(getResources().getString(R.string.txt_Width));
                                            editText2.setHint(getResources().getString(R.string.txt_Height));
                                        }
                                    }
                                }
                            }
                        });

                        editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    focusHorizontal = false;
                                    focusVertical = true;
                                    if (!callFromResize) {
                                        if (!keepratio && keepratioMaintain) {
                                            editText2.setHint(getResources().getString(R.string.txt_Height));
                                            editText.setHint(getResources().getString(R.string.txtwidthhint));
                                            editText.setText("");
                                        } else if (keepratio) {
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));
                                        } else {
                                            editText.setHint(getResources().getString(R.string.txt_Width));
                                            editText2.setHint(getResources().getString(R.string.txt_Height));
                                        }
                                    }
                                }
                            }
                        });
                        // Width watcher. It acts only while the width field has focus, and
                        // setMaxLength caps the text at 3 or 4 digits, so parseInt stays far
                        // inside int range. Empty text shows the empty prompt for the current
                        // unit.
                        editText.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                temptextView2.setVisibility(View.GONE);
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!editText.getText().toString().isEmpty() && focusHorizontal) {
                                    focusVertical = false;
                                    temptextView2.setVisibility(View.GONE);
                                    if (callFromResize) {
                                        // Single percentage example: with a 4000x3000 original,
                                        // typing 50 gives targets of 2000 by 1500 and mirrors 50
                                        // into the height field when tied.
                                        int editText1value = Integer.parseInt(editText.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain) {
                                                requireWidth = (int) ((originalWidth * editText1value) / 100);
                                                requireHeight = (int) ((originalHeight * editText1value) / 100);
                                                editText2.setText(String.valueOf(editText1value));
                                            } else {
                                                requireWidth = (int) ((originalWidth * editText1value) / 100);
                                            }
                                            temptextView.setText(String.valueOf(requireWidth));
                                            textView4.setText(String.valueOf(requireHeight));
                                            if (editText1value <= 0) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_persentage));
                                            }
                                        } else {
                                            if (keepratioMaintain) {
                                                // Tied pixel example: width 2000 with ratio 0.75
                                                // sets the target and the height field to 1500.
                                                // Writing the height field does not re-enter this
                                                // logic, because the height watcher checks
                                                // focusVertical.
                                                requireWidth = editText1value;
                                                requireHeight = (int) (editText1value * ratio);
                                                editText2.setText(String.valueOf(requireHeight));
                                            } else {
                                                requireWidth = editText1value;
                                            }

                                            // The live error appears only when both sides are
                                            // below 10. The OK button is stricter and requires
                                            // each side to be at least 10.
                                            if (requireWidth < min_width_heigth && requireHeight < min_width_heigth) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_wh));
                                            }

                                        }
                                    } else {
                                        // Batch mode has no previews. Percentage mirrors the value
                                        // when tied, and tied pixels clear the height field,
                                        // because the batch profile will carry "auto" for it.
                                        int editText1value = Integer.parseInt(editText.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain) {
                                                editText2.setText(String.valueOf(editText1value));
                                            }
                                            if (editText1value <= 0) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_persentage));
                                            }
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));

                                        } else {

                                            if (keepratioMaintain) {
                                                editText.setHint(getResources().getString(R.string.txt_Width));
                                                editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                                editText2.setText("");
                                            } else {
                                                editText.setHint(getResources().getString(R.string.txt_Width));
                                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                            }

                                            if (editText1value < min_width_heigth) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    }
                                } else if (focusHorizontal) {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    if (keepratio) {
                                        temptextView2.setText(getResources().getString(R.string.emptyXratio));
                                    } else {
                                        temptextView2.setText(getResources().getString(R.string.emptyWidth));
                                    }
                                }
                            }
                        });

                        // Height watcher. It mirrors the width watcher with the roles swapped and
                        // acts only while the height field has focus.
                        editText2.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                temptextView2.setVisibility(View.GONE);

                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!editText2.getText().toString().isEmpty() && focusVertical) {
                                    focusHorizontal = false;
                                    temptextView2.setVisibility(View.GONE);
                                    if (callFromResize) {
                                        int editText1value = Integer.parseInt(editText2.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain) {
                                                requireWidth = (int) ((originalWidth * editText1value) / 100);
                                                requireHeight = (int) ((originalHeight * editText1value) / 100);
                                                editText.setText(String.valueOf(editText1value));
                                            } else {
                                                requireHeight = (int) ((originalHeight * editText1value) / 100);
                                            }
                                            temptextView.setText(String.valueOf(requireWidth));
                                            textView4.setText(String.valueOf(requireHeight));
                                            if (editText1value <= 0) {
                                                // set error in persentage
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_persentage));
                                            }

                                        } else {
                                            if (keepratioMaintain) {
                                                requireHeight = editText1value;
                                                // Tied pixel example: height 1500 with ratio 0.75
                                                // gives a width of 2000.
                                                requireWidth = (int) (editText1value / ratio);
                                                editText.setText(String.valueOf(requireWidth));
                                            } else {
                                                requireHeight = editText1value;
                                            }

                                            if (requireWidth < min_width_heigth && requireHeight < min_width_heigth) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    } else {
                                        int editText2value = Integer.parseInt(editText2.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain) {
                                                editText.setText(String.valueOf(editText2value));
                                            }
                                            if (editText2value <= 0) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_persentage));
                                            }
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));

                                        } else {
                                            if (keepratioMaintain) {
                                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                                editText.setHint(getResources().getString(R.string.txtwidthhint));
                                                editText.setText("");
                                            } else {
                                                editText.setHint(getResources().getString(R.string.txt_Width));
                                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                            }

                                            if (editText2value < min_width_heigth) {
                                                temptextView2.setVisibility(View.VISIBLE);
                                                temptextView2.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    }
                                } else if (focusVertical) {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    if (keepratio) {
                                        temptextView2.setText(getResources().getString(R.string.emptyYratio));
                                    } else {
                                        temptextView2.setText(getResources().getString(R.string.emptyHeight));
                                    }
                                }
                            }

                        });
                    }
                });
            }

        });

        // OK button. In single mode it checks the entries, saves the scroll state and starts
        // ResizeImageAsync with the requireWidth and requireHeight computed by the watchers. In
        // batch mode it hands a profile to callService. The dialog closes only when a job has
        // started; otherwise the error label explains why.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callFromResize) {
                    if (editText.getText().toString().isEmpty()) {
                        temptextView2.setVisibility(View.VISIBLE);
                        if (keepratio) {
                            temptextView2.setText(getResources().getString(R.string.emptyXratio));
                        } else {
                            temptextView2.setText(getResources().getString(R.string.emptyWidth));
                        }
                    } else if (editText2.getText().toString().isEmpty()) {
                        temptextView2.setVisibility(View.VISIBLE);
                        if (keepratio) {
                            temptextView2.setText(getResources().getString(R.string.emptyYratio));
                        } else {
                            temptextView2.setText(getResources().getString(R.string.emptyHeight));
                        }
                    } else {
                        // Percentage needs both fields above 0. The size sent is the preview
                        // target, not the percentage typed.
                        if (keepratio) {
                            int editText1value = Integer.parseInt(editText.getText().toString());
                            int editText2value = Integer.parseInt(editText2.getText().toString());
                            if (editText1value <= 0 || editText2value <= 0) {
                                temptextView2.setVisibility(View.VISIBLE);
                                temptextView2.setText(getResources().getString(R.string.error_persentage));
                            } else {

                                recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
                                resizeAsync = new ResizeImageAsync(position_Num, uri, requireWidth, requireHeight);
                                resizeAsync.execute();
                                dialog.dismiss();
                            }
                        } else {
                            // Pixel mode needs both computed sides to be at least 10 before the
                            // resize starts.
                            if (requireWidth >= min_width_heigth && requireHeight >= min_width_heigth) {
                                recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();

                                resizeAsync = new ResizeImageAsync(position_Num, uri, requireWidth, requireHeight);
                                resizeAsync.execute();

                                dialog.dismiss();
                            } else {
                                temptextView2.setVisibility(View.VISIBLE);
                                temptextView2.setText(getResources().getString(R.string.error_wh));
                            }
                        }
                    }
                } else {
                    if (keepratio) {
                        if (editText.getText().toString().isEmpty()) {
                            temptextView2.setVisibility(View.VISIBLE);
                            temptextView2.setText(getResources().getString(R.string.emptyXratio));
                        } else if (editText2.getText().toString().isEmpty()) {
                            temptextView2.setVisibility(View.VISIBLE);
                            temptextView2.setText(getResources().getString(R.string.emptyYratio));
                        } else {
                            int editText1value = Integer.parseInt(editText.getText().toString());
                            int editText2value = Integer.parseInt(editText2.getText().toString());
                            if (editText1value <= 0 || editText2value <= 0) {
                                temptextView2.setVisibility(View.VISIBLE);
                                temptextView2.setText(getResources().getString(R.string.error_persentage));
                            } else {
                                String widthValue = editText.getText().toString();
                                String heightValue = editText2.getText().toString();
                                // The percentage profile carries both entries joined by " * ", for
                                // example "50 * 50".
                                callService("percentage", widthValue + " * " + heightValue);
                                dialog.dismiss();
                            }
                        }

                    } else {
                        // Tied pixels send only the focused side and mark the other "auto": width
                        // 1200 gives "1200 * auto", and height 900 gives "auto * 900".
                        if (keepratioMaintain) {

                            if (focusHorizontal) {
                                if (editText.getText().toString().isEmpty()) {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.emptyWidth));
                                } else if (Integer.parseInt(editText.getText().toString()) >= min_width_heigth) {

                                    String widthValue = editText.getText().toString();
                                    callService("keepWidthHeight", widthValue + " * " + "auto");
                                    dialog.dismiss();

                                } else {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.error_wh));
                                }
                            } else {
                                if (editText2.getText().toString().isEmpty()) {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.emptyHeight));
                                } else if (Integer.parseInt(editText2.getText().toString()) >= min_width_heigth) {
                                    String heightValue = editText2.getText().toString();
                                    callService("keepWidthHeight", "auto" + " * " + heightValue);
                                    dialog.dismiss();

                                } else {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.error_wh));
                                }
                            }
                        } else {
                            // Untied pixels require both sides, each at least 10, sent as for
                            // example "1200 * 900".
                            if (editText.getText().toString().isEmpty()) {
                                temptextView2.setVisibility(View.VISIBLE);
                                temptextView2.setText(getResources().getString(R.string.emptyWidth));
                            } else if (editText2.getText().toString().isEmpty()) {
                                temptextView2.setVisibility(View.VISIBLE);
                                temptextView2.setText(getResources().getString(R.string.emptyHeight));
                            } else {
                                int editText1value = Integer.parseInt(editText.getText().toString());
                                int editText2value = Integer.parseInt(editText2.getText().toString());
                                if (editText1value < min_width_heigth || editText2value < min_width_heigth) {
                                    temptextView2.setVisibility(View.VISIBLE);
                                    temptextView2.setText(getResources().getString(R.string.error_wh));
                                } else {
                                    String widthValue = editText.getText().toString();
                                    String heightValue = editText2.getText().toString();
                                    callService("keepWidthHeight", widthValue + " * " + heightValue);
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                }
            }
        });
        // The animation style is set before show, and the window layout parameters are applied
        // after show, with the background dimmed.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = ImageUtils.getWindowLayoutparams(dialog);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }


    /**
     * Puts one shared LengthFilter on both fields and shows the limit in the label. A limit of 3
     * allows at most 999, and 4 allows 9999. setFilters replaces any filters the fields had
     * before.
     */
    private void setMaxLength(int max_Length, EditText edit1, EditText edit2, TextView mtextView4) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(max_Length);
        edit1.setFilters(FilterArray);
        edit2.setFilters(FilterArray);
        mtextView4.setText("(" + getResources().getString(R.string.txt_max) + " " + max_Length + " " + getResources().getString(R.string.txt_digits) + ")");
    }

    /**
     * Starts a batch. The bar counts photos, which is half of the paired list (8 entries give
     * 0/4). The screen switches to progress mode, and the whole batch is committed as START JSON
     * under "MyObject" before BatchResizeService is started.
     */
    private void callService(String resizeProfile, String valueResize) {
        progress_bar.setMax(mModifiedImages.size() / 2);
        progress_bar.setProgress(0);
        progressbar_txt.setText(0 + "/" + (mModifiedImages.size() / 2));
        lay_progressBar.setVisibility(View.VISIBLE);
        lay_BatchResize.setVisibility(View.GONE);
        lay_app_finish.setVisibility(View.VISIBLE);
        lay_shareAll.setVisibility(View.GONE);
        BatchProcess bb = new BatchProcess();
        bb.setProcessStatus(BatchProcess.ProcessStatus.START);
        bb.setmUriArr(mModifiedImages);
        bb.setMboolean(mbooleanList);
        bb.setResizeProfile(resizeProfile);
        bb.setValueResize(valueResize);
        Gson gson = new Gson();
        editor.putString("MyObject", gson.toJson(bb));
        editor.commit();
        recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        startService(new Intent(this, BatchResizeService.class));

    }

    /**
     * Writes bmp to the output path at posi. The bitmap is first drawn over a white canvas of the
     * same size, so transparent pixels become white in both JPEG and PNG. Returns the result of
     * compress; any exception or OutOfMemoryError returns false, which sends ResizeImageAsync into
     * its shrink retry.
     */
    private boolean saveResizeImage(Bitmap bmp, int posi) {
        Log.e("saveResizeImage", "saveResizeImage");
        boolean save = false;
        try {
            // The DCIM "Photo Resizer" folder is created even when the output path points to a
            // custom folder.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Photo Resizer");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String filePath = mModifiedImages.get((posi));
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Only an extension of exactly ".png" produces PNG. Any other extension, such as
            // ".jpeg" or ".PNG", is written as JPEG at quality 100.
            String fileType = filePath.substring(filePath.lastIndexOf("."));
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!fileType.equals(".png")) {
                    Bitmap canvasBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                    Canvas canvas = new Canvas(canvasBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bmp, 0, 0, null);
                    save = canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    canvasBitmap.recycle();

                } else {
                    Bitmap canvasBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                    Canvas canvas = new Canvas(canvasBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bmp, 0, 0, null);
                    save = canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    canvasBitmap.recycle();
                }
                Log.e("compress", "=== " + save);

                out.flush();
            }

            // Asks the media scanner to index the written file so galleries can list it.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
            return false;
        }
        return save;
    }

    /**
     * Writes a crop to the output slot on a plain thread, behind a progress dialog that cannot be
     * cancelled. The dialog's dismissal hands control back to the UI: its listener either
     * refreshes the tile or, if compress reported false, shrinks bitmapIs to 80 percent and calls
     * this method again. imageSave is a one-element array so the worker can set a value that the
     * listener reads.
     */
    private void saveCropBitmap(Bitmap bmp, int posion) {
        final int position1 = posion;
        final Bitmap mBitmap = bmp;
        final boolean[] imageSave = {false};

        pDialog = new ProgressDialog(PhotoResizerActivity.this);
        pDialog.setMessage(getResources().getString(R.string.plzwait));
        pDialog.setCancelable(false);
        pDialog.show();
        cropSaving = true;
        // onDestroy nulls pDialog, so the worker dismisses its own dialog.
        final ProgressDialog savingDialog = pDialog;
        new Thread(new Runnable() {
            public void run() {
                try {
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Photo Resizer");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    String filePath = mModifiedImages.get(position1);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The format follows the output path: ".png" gives PNG, and anything else
                        // gives JPEG at quality 100.
                        String fileType = filePath.substring(filePath.lastIndexOf("."));
                        if (!fileType.equals(".png")) {
                            imageSave[0] = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } else {
                            imageSave[0] = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        out.flush();
                    }
                    // A completed write clears the retry count for the next image.
                    countSize = 0;
                    PhotoResizerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // The one-second pause keeps the progress dialog up briefly after the file is
                    // written and scanned.
                    Thread.sleep(1000);
                    cropSaving = false;
                    savingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                }
                // Also reached after a caught failure, so the dialog always closes and the
                // listener sees imageSave still false, which starts a retry. On success this
                // second dismiss has no further effect on the already closed dialog.
                cropSaving = false;
                savingDialog.dismiss();
            }
        }).start();
        // Dismissal from the worker thread is posted to the dialog's own thread, so this listener
        // runs on the UI thread and can touch the grid.
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // onDestroy dismissed the dialog before the worker ended: nothing is left to update.
                if (cropSaving)
                    return;
                ResizerConstant.freeMemory();
                if (imageSave[0]) {
                    if (mModifiedImages.size() != 0) {
                        if (uriInfoListAdapter != null)
                            uriInfoListAdapter.updateItem(position1);
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                } else {
                    // Retry example: a failed 1000x750 crop is saved again at 800x600, and the
                    // next failure gives 640x480.
                    if (countSize < outofmemoryCall_Num) {
                        try {
                            widthhold = (widthhold * persantage_fixed) / 100;
                            heighthold = (heighthold * persantage_fixed) / 100;
                            bitmapIs = Bitmap.createScaledBitmap(bitmapIs, widthhold, heighthold, false);
                            countSize++;
                            saveCropBitmap(bitmapIs, positinIs);
                        } catch (Error | Exception e) {
                            // If the scaled copy cannot be created, callAgainResizeBitmap takes
                            // over the shrink and retry.
                            callAgainResizeBitmap("Crop");
                        }
                    } else {
                        countSize = 0;
                        waitRunningDialog("Error", "");
                    }
                }
            }
        });
    }


    /**
     * Builds the paired list from the picked Uris in the background, then sets the grid adapter.
     * The progress dialog is held in the shared pDialog field.
     */
    public class LoadingImageUriAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(PhotoResizerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.plzwait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            File directory;
            // The DCIM "Photo Resizer" folder is used when no folderPath is stored; otherwise the
            // stored folder is used.
            if (prefs.getString("folderPath", null) == null && prefs.getString("folderPath", "").equals("")) {
                directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Photo Resizer");
            } else {
                directory = new File(prefs.getString("folderPath", ""));
            }
            // One timestamp is shared by the whole pick, and the photo index keeps the names
            // apart. With imageType "jpg", the third photo becomes Resizer_<time>2.jpg; with no
            // jpg or png setting, it keeps the source's extension. getNewName adds a counter if
            // that name is already taken.
            String temp = "Resizer_" + System.currentTimeMillis();
            for (int i = 0; i < mSelectedImages.size(); i++) {
                String currentpath = mSelectedImages.get(i).getPath();
                mModifiedImages.add(currentpath);
                mbooleanList.add(true);
                String name = "";
                if (prefs.getString("imageType", "").equals("jpg")) {
                    name = temp + i + ".jpg";
                } else if (prefs.getString("imageType", "").equals("png")) {
                    name = temp + i + ".png";
                } else {
                    name = temp + i + currentpath.substring(currentpath.lastIndexOf("."));
                }
                String fullPathname = directory.getPath() + File.separator + name;
                mModifiedImages.add(getNewName(fullPathname));
                mbooleanList.add(false);
            }
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (mModifiedImages.size() != 0) {
                uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
                mRecyclerView.setAdapter(uriInfoListAdapter);
            }
        }
    }

    /**
     * Resizes one photo in the background. The constructor writes the target size into the shared
     * widthhold and heighthold, which later shrink retries reduce. With a Uri it decodes the
     * source near the target size, scales it to the exact size and saves; without one it saves the
     * current bitmapIs, as the retries do.
     */
    private class ResizeImageAsync extends AsyncTask<String, String, Boolean> {
        private int position;
        private Uri uri;

        public ResizeImageAsync(int position, Uri uri_realPath, int width, int height) {
            widthhold = width;
            heighthold = height;
            this.position = position;
            this.uri = uri_realPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PhotoResizerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.plzwait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... _string) {
            boolean flag = false;
            if (uri != null) {
                // A source position is moved to its output slot, as in getCropBitmap.
                if ((position % 2) == 0) {
                    positinIs = position + 1;
                } else {
                    positinIs = position;
                }
                // Scaling to exactly widthhold by heighthold also applies untied pixel sizes, so
                // the aspect ratio can change.
                Bitmap bmp = decodeImageBitmap(uri, widthhold, heighthold);
                if (bmp != null) {
                    bmp = Bitmap.createScaledBitmap(bmp, widthhold, heighthold, false);
                }
                if (bmp != null) {
                    bitmapIs = bmp;
                    flag = saveResizeImage(bitmapIs, positinIs);
                    Log.e("doin1", "====  " + flag);
                }
            } else {
                if (bitmapIs != null) {
                    // A retry passes positinIs, which already points to the output slot.
                    positinIs = position;
                    flag = saveResizeImage(bitmapIs, position);
                    Log.e("doin2", "====  " + flag);
                }
            }
            return flag;
        }


        @Override
        protected void onPostExecute(Boolean f) {
            super.onPostExecute(f);
            if (pDialog.isShowing())
                pDialog.dismiss();
            Log.e("onPostExecute", "====  " + f);
            ResizerConstant.freeMemory();
            // On success the tile is refreshed and the scroll position restored. On failure,
            // bitmapIs is shrunk and the save is tried again.
            if (f) {
                if (mModifiedImages.size() != 0) {
                    if (uriInfoListAdapter != null)
                        uriInfoListAdapter.updateItem(positinIs);
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
                // Set when decodeImageBitmap had to fall back to a smaller decode. The user is told
                // once and the flag is cleared.
                if (checkOutOffMemory) {
                    checkOutOffMemory = false;
                    waitRunningDialog("viewModified", "");
                }
            } else {
                callAgainResizeBitmap("Resize");
            }
        }
    }

    /**
     * Zips every existing output file into a fixed archive, then opens a share chooser for it. It
     * reports "empty" if no output file exists yet or the archive could not be written.
     */
    private class CompressFiles extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            try {
                mProgressView.setText(getResources().getString(R.string.zipping) + "0%");
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
            lay_progressBar2.setVisibility(View.VISIBLE);
            lay_shareAll.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                ArrayList<String> filePaths = new ArrayList<String>();
                // Only odd indices are outputs. Files the batch or single saves have not written
                // yet are skipped.
                for (int i = 0; i < mModifiedImages.size(); i++) {
                    if (!((i % 2) == 0)) {
                        String file_path = mModifiedImages.get(i);
                        File file = new File(file_path);
                        if (file.exists()) {
                            filePaths.add(file_path);
                        }
                    }
                }
                if (filePaths.size() > 0) {
                    // The archive always has the same name in the "Photo Resizer Zip" folder, so
                    // each share replaces the previous archive.
                    File outputfile = getOutputZipFile("Photo Resizer.zip");
                    if (outputfile != null) {
                        String zip = outputfile.getAbsolutePath();
                        if (filePaths.size() > 0) {
                            return PhotoResizerActivity.this.zip(zip, filePaths);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
                return false;
            }
        }

        /**
         * Turns a 1-based file count into a percentage with integer division: file 3 of 4 gives
         * 75. zip calls it from the background thread, and publishProgress delivers the value to
         * onProgressUpdate on the UI thread.
         */
        public void publish(int progress, ArrayList<String> filePaths) {
            this.publishProgress(progress * 100 / filePaths.size());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                mProgressView.setText(getResources().getString(R.string.zipping) + Integer.toString(progress[0]) + "%");
                lay_progressBar2.setVisibility(View.VISIBLE);
                lay_shareAll.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
        }

        /**
         * On success the controls return and a send chooser opens with the archive. Every activity
         * able to handle the intent receives read and write grants on the archive's FileProvider
         * Uri, whose authority is the package name plus ".provider", so the target app can open
         * it.
         */
        @Override
        protected void onPostExecute(Boolean b) {
            if (b) {
                mProgressView.setText(getResources().getString(R.string.zipping) + "100%");
                lay_progressBar2.setVisibility(View.GONE);
                lay_shareAll.setVisibility(View.VISIBLE);
                if (!zipfilePath.equals("")) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    File outputfile = new File(zipfilePath);
                    emailIntent.setType("application/zip");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String share_text = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, share_text + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", outputfile);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share_via)));
                }
            } else {
                lay_progressBar2.setVisibility(View.GONE);
                lay_shareAll.setVisibility(View.VISIBLE);
                waitRunningDialog("empty", "");
            }
        }
    }

    /**
     * Looks through the services ActivityManager reports and matches one by class name. On newer
     * platform versions the list covers only the caller's own services, which include
     * BatchResizeService.
     */
    public boolean isBatchServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any return from the store page hides the feedback panel, whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_HELP_ACITIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the ads, unregisters the receiver, clears Glide's caches and drops references.
     * Glide's clearDiskCache must run off the main thread and clearMemory on it, hence the
     * separate thread. If a crop is still saving, dismissing pDialog here fires its listener while
     * cropSaving is still true, so that listener returns early.
     */
    @Override
    public void onDestroy() {
        try {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            if (mInterstitialAdsHelper != null) {
                mInterstitialAdsHelper.destroy();
                mInterstitialAdsHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(myBroadcast_update);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        try {
            Thread clearCacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(PhotoResizerActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }
                }
            });
            clearCacheThread.start();
            Glide.get(this).clearMemory();
            mSelectedImages = null;
            mModifiedImages = null;
            mbooleanList = null;
            mRecyclerView = null;
            uriInfoListAdapter = null;
            recyclerViewState = null;
            holdWHArr = null;
            progress_bar = null;
            progressbar_txt = null;
            lay_progressBar = null;
            lay_progressBar2 = null;
            lay_BatchResize = null;
            lay_shareAll = null;
            lay_app_finish = null;
            mCompressFiles = null;
            mProgressView = null;
            // The static crop receiver must not keep this destroyed screen alive.
            if (context == this)
                context = null;
            if (bitmapIs != null) {
                bitmapIs.recycle();
                bitmapIs = null;
            }
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        ResizerConstant.freeMemory();

    }


    /**
     * Back first closes the feedback panel if it is open; otherwise it asks through the exit
     * dialog, unless the activity is already finishing.
     */
    @Override
    public void onBackPressed() {

        if (lay_helpFeedback.getVisibility() == View.VISIBLE) {
            lay_helpFeedback.startAnimation(animSlideDown);
            lay_helpFeedback.setVisibility(View.GONE);
        } else if (!this.isFinishing()) {
            backShowDialog();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Any progress dialog is dismissed when the activity leaves the foreground, except a crop
        // save's, which its worker dismisses when the file is written.
        // ResizeImageAsync checks isShowing before dismissing again.
        if (pDialog != null && !cropSaving)
            pDialog.dismiss();
    }

    /**
     * Asks before leaving and shows the preloaded native ad inside the dialog. A view can have
     * only one parent, so when the dialog closes a new FrameLayout is created and loaded for the
     * next time.
     */
    public void backShowDialog() {

        final Dialog dialog = new Dialog(PhotoResizerActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        dialog.setCancelable(true);
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            try {
                if (nativeFrameLayout != null) {
                    FrameLayout fl = dialog.findViewById(R.id.frameLayout);
                    fl.addView(nativeFrameLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
        }

        Button no = dialog.findViewById(R.id.btn_no);
        no.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A restored batch screen returns to the existing MainActivity, clearing the
                // activities above it; a new pick simply finishes.
                if (backCall) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    PhotoResizerActivity.this.finish();
                } else {
                    PhotoResizerActivity.this.finish();

                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = ImageUtils.getWindowLayoutparams(dialog);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    nativeFrameLayout = new FrameLayout(PhotoResizerActivity.this);
                    NativeAdsHelper nativeAdsHelper = new NativeAdsHelper();
                    nativeAdsHelper.loadNativeAd(PhotoResizerActivity.this, nativeFrameLayout, true);

                }
            });
        }
    }

    /**
     * Returns name unchanged when no file has that path. Otherwise it adds or raises a "(n)"
     * counter before the extension until the path is free. For example, if a.jpg and a(1).jpg both
     * exist, the result is a(2).jpg, and a taken a(2).jpg leads on to a(3).jpg.
     */
    public String getNewName(String name) {
        // Group 1 is the lazily matched base, group 2 an optional number in parentheses, and group
        // 3 an optional extension from the last dot onward.
        Pattern p = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");

        if (!fileExists(name)) {
            return name;
        }

        Matcher m = p.matcher(name);

        if (!m.matches()) {
            return name;
        }

        String base = m.group(1);

        String sno_s = m.group(2);
        int sno;

        if (sno_s != null) {
            sno = Integer.parseInt(sno_s);
        } else {
            sno = 0;
        }

        String ext = m.group(3);
        if (ext == null) {
            ext = "";
        }
        do {
            ++sno;
            name = base + "(" + sno + ")" + ext;
        } while (fileExists(name));
        return name;
    }

    private boolean fileExists(String name) {
        File f = new File(name);

        return f.exists();
    }

    /**
     * Shows a one-button notice whose text depends on validation: "wait", "Error", "viewModified",
     * "BestSize", or any other key, such as "empty", for the empty-output text. Only BestSize
     * gives the button work: it shrinks bitmapIs to 80 percent and retries as a crop when
     * validation1 is "crop", otherwise as a resize. A failure there shows the Error notice.
     */
    private void waitRunningDialog(final String validation, final String validation1) {

        final Dialog dialog = new Dialog(PhotoResizerActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.running_dialog);
        dialog.setCancelable(true);
        if (validation.equals("wait")) {
            CustomTextView mtxt_Des = dialog.findViewById(R.id.txtDes);
            mtxt_Des.setText(getResources().getString(R.string.waitDes) + " " + getResources().getString(R.string.waitDes2));
            Button mbtn_ok_D = dialog.findViewById(R.id.btn_ok);
            mbtn_ok_D.setText(getResources().getString(R.string.ok));

        } else if (validation.equals("Error")) {
            HeaderTextView mtxt_header = dialog.findViewById(R.id.txt_header);
            mtxt_header.setText(getResources().getString(R.string.error));
            CustomTextView mtxt_Des = dialog.findViewById(R.id.txtDes);
            mtxt_Des.setText(getResources().getString(R.string.check_memory));
            Button mbtn_ok_D = dialog.findViewById(R.id.btn_ok);
            mbtn_ok_D.setText(getResources().getString(R.string.ok));
        } else if (validation.equals("viewModified")) {
            HeaderTextView mtxt_header = dialog.findViewById(R.id.txt_header);
            mtxt_header.setText(getResources().getString(R.string.alert));
            CustomTextView mtxt_Des = dialog.findViewById(R.id.txtDes);
            mtxt_Des.setText(getResources().getString(R.string.check_memory2));
            Button mbtn_ok_D = dialog.findViewById(R.id.btn_ok);
            mbtn_ok_D.setText(getResources().getString(R.string.ok));
        } else if (validation.equals("BestSize")) {
            HeaderTextView mtxt_header = dialog.findViewById(R.id.txt_header);
            mtxt_header.setText(getResources().getString(R.string.error));
            CustomTextView mtxt_Des = dialog.findViewById(R.id.txtDes);
            mtxt_Des.setText(getResources().getString(R.string.bestSize));
            Button mbtn_ok_D = dialog.findViewById(R.id.btn_ok);
            mbtn_ok_D.setText(getResources().getString(R.string.bestResize));
        } else {
            HeaderTextView mtxt_header = dialog.findViewById(R.id.txt_header);
            mtxt_header.setText(getResources().getString(R.string.empty_title));
            CustomTextView mtxt_Des = dialog.findViewById(R.id.txtDes);
            mtxt_Des.setText(getResources().getString(R.string.emptyimage));
            Button mbtn_ok_D = dialog.findViewById(R.id.btn_ok);
            mbtn_ok_D.setText(getResources().getString(R.string.ok));
        }
        ((Button) dialog.findViewById(R.id.btn_ok)).setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validation.equals("BestSize")) {
                    try {
                        widthhold = (widthhold * persantage_fixed) / 100;
                        heighthold = (heighthold * persantage_fixed) / 100;
                        bitmapIs = Bitmap.createScaledBitmap(bitmapIs, widthhold, heighthold, false);
                        countSize++;
                        if (validation1.equals("crop")) {
                            saveCropBitmap(bitmapIs, positinIs);
                        } else {
                            resizeAsync = new ResizeImageAsync(positinIs, null, widthhold, heighthold);
                            resizeAsync.execute();
                        }
                    } catch (Exception e) {
                        countSize = 0;
                        waitRunningDialog("Error", "");
                    } catch (Error e) {
                        countSize = 0;
                        waitRunningDialog("Error", "");
                    }

                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = ImageUtils.getWindowLayoutparams(dialog);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Forwards zip progress to the current CompressFiles task, so it must be called only while
     * that task runs.
     */
    public void setCompressProgress(int progress, ArrayList<String> filePaths) {
        mCompressFiles.publish(progress, filePaths);
    }

    /**
     * Streams each file into the archive in 2048-byte chunks. Entries use only the file name,
     * without folders. Progress is published before each file is written, so 100% shows as the
     * last file starts. Returns false when a file could not be read or the archive written.
     */
    public boolean zip(String _zipFile, ArrayList<String> filePaths) {
        try {
            int BUFFER = 2048;
            // Closing the stream at the end of this block writes the zip's central directory; the
            // archive is complete only after that.
            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipFile)))) {
                byte data[] = new byte[BUFFER];
                for (int i = 0; i < filePaths.size(); i++) {
                    setCompressProgress(i + 1, filePaths);
                    try (FileInputStream fi = new FileInputStream(filePaths.get(i));
                         BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                        ZipEntry entry = new ZipEntry(filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1));
                        zos.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            zos.write(data, 0, count);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        return false;
    }

    /**
     * Builds the archive path under DCIM and, as a side effect, stores it in zipfilePath for the
     * share step. The file itself is created later, when zip opens it.
     */
    public File getOutputZipFile(String fName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Photo Resizer Zip");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        zipfilePath = directory.getPath() + File.separator + fName;
        Log.e("path is", "" + zipfilePath);
        return new File(zipfilePath);
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Decodes the source at a size close to the larger target side. After each IOException it
     * retries at 10 percent less: a larger side of 3200 is tried at 3200, then 2880, 2560 and so
     * on, stopping once the factor falls to about a tenth, and then returns null. Any failure
     * flags checkOutOffMemory so the user is told later.
     */
    private Bitmap decodeImageBitmap(Uri uri_realPath, float Width, float Height) {
        float ResampleFactor;
        float MaxReSizePx;
        if (Width > Height) {
            MaxReSizePx = Width;
        } else {
            MaxReSizePx = Height;
        }
        // retry with a smaller sample size each time decoding fails
        float currentProgress = 1.0f;
        while (currentProgress > 0.1f) {
            ResampleFactor = MaxReSizePx * currentProgress;
            try {
                return ImageUtils.getResampleImageBitmap(uri_realPath, PhotoResizerActivity.this, (int) ResampleFactor);
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                    checkOutOffMemory = true;
                    currentProgress = currentProgress - 0.1f;
                } catch (Exception e1) {
                }
            }
        }
        return null;
    }

    /**
     * Lets the user choose the output format and open the folder-name dialog. imageType is stored
     * as "orignail", "jpg" or "png"; any value other than jpg or png, including none, checks the
     * first button and keeps the source extensions.
     */
    private void showSettingDialog() {
        final Dialog dialog = new Dialog(PhotoResizerActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_dialog);
        dialog.setCancelable(true);

        final RadioButton rb1 = dialog.findViewById(R.id.radioButton1);
        final RadioButton rb2 = dialog.findViewById(R.id.radioButton2);
        final RadioButton rb3 = dialog.findViewById(R.id.radioButton3);

        CustomTextView path = dialog.findViewById(R.id.txtPath);
        rb1.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        rb2.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        rb3.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));

        String currentPath = prefs.getString("folderPath", "");

        // Shows only the last folder name of the stored path, which is empty when no folder is
        // stored.
        path.setText(currentPath.substring(currentPath.lastIndexOf("/") + 1));

        if (prefs.getString("imageType", "").equals("jpg")) {
            rb1.setChecked(false);
            rb2.setChecked(true);
            rb3.setChecked(false);
        } else if (prefs.getString("imageType", "").equals("png")) {
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(true);
        } else {
            rb1.setChecked(true);
            rb2.setChecked(false);
            rb3.setChecked(false);
        }

        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putString("imageType", "orignail");
                editor.commit();
                changeImageType();
                dialog.dismiss();
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putString("imageType", "jpg");
                editor.commit();
                changeImageType();
                dialog.dismiss();
            }
        });
        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putString("imageType", "png");
                editor.commit();
                changeImageType();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_createFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolderNameDialog();
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = ImageUtils.getWindowLayoutparams(dialog);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Rewrites the extension of every output path to the chosen format and rebuilds the adapter.
     * With png, /d/Resizer_1.jpeg becomes /d/Resizer_1.png. With the original choice, each output
     * copies the extension of the source just before it.
     */
    private void changeImageType() {

        for (int i = 0; i < mModifiedImages.size(); i++) {
            if (!((i % 2) == 0)) {

                String tmpPath = mModifiedImages.get(i);
                String fileType = tmpPath.substring(tmpPath.lastIndexOf("."));
                if (prefs.getString("imageType", "").equals("jpg")) {
                    tmpPath = tmpPath.replace(fileType, ".jpg");
                } else if (prefs.getString("imageType", "").equals("png")) {
                    tmpPath = tmpPath.replace(fileType, ".png");
                } else {
                    String tmpPath2 = mModifiedImages.get(i - 1);
                    String fileType2 = tmpPath2.substring(tmpPath2.lastIndexOf("."));
                    tmpPath = tmpPath.replace(fileType, fileType2);
                }
                mModifiedImages.set(i, tmpPath);
            }
        }
        if (mModifiedImages.size() != 0) {
            uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
            uriInfoListAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(uriInfoListAdapter);
        }

    }

    /**
     * Asks for a folder name under DCIM, creates the folder if needed, gives every output a new
     * timestamped name inside it, stores the folder as folderPath and rebuilds the grid.
     */
    private void createFolderNameDialog() {

        final Dialog dialog = new Dialog(PhotoResizerActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.createfolder_dialog);
        dialog.setCancelable(true);
        final EditText editText = dialog.findViewById(R.id.editfolderName);
        editText.setTypeface(ResizerConstant.typeface(this));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((Button) dialog.findViewById(R.id.btn_cancel)).setTypeface(ResizerConstant.typeface(this));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        ((Button) dialog.findViewById(R.id.btn_confirm)).setTypeface(ResizerConstant.typeface(this));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                } else {
                    // An empty name shows the layout's default error text; a name longer than 100
                    // characters shows the folder-name error instead.
                    if (editText.getText().toString().length() > 100) {
                        ((CustomTextView) dialog.findViewById(R.id.txtError)).setText(getResources().getString(R.string.error_foldername));
                        dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                    } else {
                        File mainDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        String dirName = editText.getText().toString();
                        File directory = new File(mainDir, "/" + dirName);
                        if (!directory.exists()) {
                            if (!directory.mkdirs()) {
                                Log.d("", "Can't create directory to save image.");
                                Toast.makeText(PhotoResizerActivity.this, getResources().getString(R.string.create_dir_err),
                                        Toast.LENGTH_LONG).show();
                                // If the folder cannot be created, a toast appears and the dialog
                                // stays open with the paths unchanged.
                                return;
                            } else {
                                // The suffix here is the list index, so the first output (index 1)
                                // becomes Resizer_<time>1 with its current extension, and
                                // getNewName avoids names that already exist.
                                String temp = "Resizer_" + System.currentTimeMillis();
                                for (int i = 0; i < mModifiedImages.size(); i++) {
                                    if (!((i % 2) == 0)) {
                                        String currentpath = mModifiedImages.get(i);
                                        String getname = temp + i + currentpath.substring(currentpath.lastIndexOf("."));
                                        mModifiedImages.set(i, getNewName(directory.getPath() + File.separator + getname));
                                    }
                                }

                                // Stored so that LoadingImageUriAsync uses this folder for later
                                // picks and the settings dialog shows its name.
                                editor.putString("folderPath", directory.getPath());
                                editor.commit();
                                if (mModifiedImages.size() != 0) {

                                    uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
                                    uriInfoListAdapter.setHasStableIds(true);
                                    mRecyclerView.setAdapter(uriInfoListAdapter);
                                }

                                dialog.dismiss();
                            }
                        } else {
                            // The folder already exists: the outputs are renamed in the same way,
                            // without creating it.
                            String temp = "Resizer_" + System.currentTimeMillis();
                            for (int i = 0; i < mModifiedImages.size(); i++) {
                                if (!((i % 2) == 0)) {
                                    String currentpath = mModifiedImages.get(i);
                                    String getname = temp + i + currentpath.substring(currentpath.lastIndexOf("."));
                                    mModifiedImages.set(i, getNewName(directory.getPath() + File.separator + getname));
                                }
                            }

                            editor.putString("folderPath", directory.getPath());
                            editor.commit();
                            if (mModifiedImages.size() != 0) {
                                uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
                                uriInfoListAdapter.setHasStableIds(true);
                                mRecyclerView.setAdapter(uriInfoListAdapter);
                            }

                            dialog.dismiss();
                        }

                    }
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = ImageUtils.getWindowLayoutparams(dialog);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows the email layout in a dialog; its OK button only closes it.
     */
    private void sendEmail() {
        final Dialog dialog = new Dialog(PhotoResizerActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email);
        dialog.setCancelable(true);

        Button mbtn_ok_D = dialog.findViewById(R.id.btn_ok);
        mbtn_ok_D.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        mbtn_ok_D.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = ImageUtils.getWindowLayoutparams(dialog);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Colours the label whose id matches green and every other rating label black.
     */
    public void setTextSelected(int id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == id)
                TextArr[i].setTextColor(ContextCompat.getColor(PhotoResizerActivity.this, R.color.green1));
            else
                TextArr[i].setTextColor(ContextCompat.getColor(PhotoResizerActivity.this, R.color.black1));
        }
    }

    /**
     * Shows the follow-up layout whose id matches and hides the other two.
     */
    public void setLayoutSelected(int id) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == id)
                LayArr[i].setVisibility(View.VISIBLE);
            else
                LayArr[i].setVisibility(View.GONE);
        }
    }
}
