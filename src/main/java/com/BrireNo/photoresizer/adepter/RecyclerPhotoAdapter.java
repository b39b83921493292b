/*
 * Backs a RecyclerView of image rows, built from a list of path strings. Each row shows a
 * thumbnail, the pixel size and file size, and crop, resize and view controls. For each odd
 * position, the entry just before it is treated as the original and the current entry as the
 * resized copy, and the row shows a "saved" percentage badge. Crop runs through a chain of dialogs
 * (crop options, then a ratio list or a custom width/height form) that ends by starting
 * CropActivity with extras. Resize is handed to the host activity through OnGetResizeImage. While
 * BatchResizeService is running, both crop and resize show a wait dialog instead. The showSaved
 * flags, one per position, let the badge animation play once per position until updateItem re-arms
 * it.
 */
package com.BrireNo.photoresizer.adepter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;
import com.BrireNo.photoresizer.Riseactivity.CropActivity;
import com.BrireNo.photoresizer.Riseactivity.InterstitialAdsHelper;
import com.BrireNo.photoresizer.Riseactivity.ShareImageActivity;
import com.BrireNo.photoresizer.interfaces.OnGetResizeImage;
import com.BrireNo.photoresizer.service.BatchResizeService;
import com.BrireNo.photoresizer.view.CustomTextView;
import com.BrireNo.photoresizer.view.HeaderTextView;
import com.BrireNo.photoresizer.view.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecyclerPhotoAdapter extends RecyclerView.Adapter<RecyclerPhotoAdapter.ViewHolder> {

    /**
     * The Activity given to the constructor. It is used for resources, dialogs and starting
     * activities.
     */
    Context context;
    /**
     * Held by reference, not copied. Adapter positions index straight into this list.
     */
    ArrayList<String> uriInfoList;
    Typeface ttf;
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    /**
     * Dialog labels. The index of a tapped cropOptionsArr or ratioNameArr entry picks the branch
     * in showCropDialog, so reordering these arrays changes what each choice does.
     */
    String[] resizeWHArr, persentageDimnsArr, keepRatioArr, cropOptionsArr, ratioNameArr;
    /**
     * Holds zoomIn followed by zoomOut. One instance is shared by every row and by the txtSaved
     * click handler.
     */
    AnimationSet animationSet;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Animation zoomOut, zoomIn;
    float screenWidth;
    OnGetResizeImage getResize;
    /**
     * One flag per position. True means the saved-size badge animation has not yet played for that
     * position.
     */
    boolean[] showSaved;

    /**
     * The context must be an Activity that implements OnGetResizeImage, or the cast below throws
     * ClassCastException. It must be an Activity because getWindowManager is called on it.
     */
    public RecyclerPhotoAdapter(Activity context, ArrayList<String> uriInfoList, InterstitialAdsHelper interstitialAdsHelper) {
        this.context = context;
        this.uriInfoList = uriInfoList;
        // The length is fixed to the list size at construction. A position at or beyond this
        // length makes showSaved lookups throw.
        showSaved = new boolean[uriInfoList.size()];
        getResize = (OnGetResizeImage) context;
        cropOptionsArr = new String[]{
                context.getResources().getString(R.string.no_restriction),
                context.getResources().getString(R.string.aspect_ratio),
                context.getResources().getString(R.string.output_size),
        };
        // Index 6 is the custom entry. showCropDialog tests i != 6 to tell the six fixed ratios
        // from custom.
        ratioNameArr = new String[]{"1:1", "2:3", "3:4", "4:3", "9:16", "16:9", context.getResources().getString(R.string.custom)};
        persentageDimnsArr = new String[]{"25%", "40%", "50%", "75%", context.getResources().getString(R.string.custom)};
        mInterstitialAdsHelper = interstitialAdsHelper;
        ttf = ImageUtils.getTextTypeface(context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = context.getWindowManager();
        Display d = wm.getDefaultDisplay();
        d.getMetrics(displayMetrics);
        // Width in physical pixels, compared against 720 below to choose the preset lists.
        screenWidth = displayMetrics.widthPixels;
        // Every flag starts true, so the first bind of each odd row plays the badge animation.
        for (int i = 0; i < showSaved.length; i++) {
            showSaved[i] = true;
        }

        // Screens 720 px wide or narrower get the shorter preset lists, starting at 128. Wider
        // screens get lists that go up to 2550 and 3072 * 1920.
        if (screenWidth <= 720.0f) {
            keepRatioArr = new String[]{"128", "256", "512", "720", "851", "1024", "1080", "1280", context.getResources().getString(R.string.custom)};
            resizeWHArr = new String[]{"1080 * 1080", "851 * 315", "1080 * 1920", "1920 * 1080", "1280 * 720", "720 * 1280", "1920 * 1024", "1500 * 500", context.getResources().getString(R.string.custom)};

        } else {
            keepRatioArr = new String[]{"256", "512", "720", "851", "1024", "1080", "1280", "1920", "2550", "1500", context.getResources().getString(R.string.custom)};
            resizeWHArr = new String[]{"1080 * 1080", "851 * 315", "1080 * 1920", "1920 * 1080", "1280 * 720", "720 * 1280", "1920 * 1024", "2550 * 3300", "1500 * 500", "3072 * 1920", context.getResources().getString(R.string.custom)};
        }

        // Grows from zero to full size over 500 ms. Pivot offsets of 0 relative to the view mean
        // it grows out of the top-left corner.
        zoomIn = new ScaleAnimation(
                0.0f, 1.0f, // Start and end values for the X axis scaling
                0.0f, 1.0f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling
        zoomIn.setFillAfter(false);
        zoomIn.setDuration(500);

        // Within the set, this waits 1500 ms and then shrinks to zero over 500 ms. The timeline is
        // therefore: grow over 0–500 ms, hold, shrink over 1500–2000 ms.
        zoomOut = new ScaleAnimation(
                1.0f, 0.0f, // Start and end values for the X axis scaling
                1.0f, 0.0f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling
        zoomOut.setFillAfter(true); // Needed to keep the result of the animation
        zoomOut.setStartOffset(1500);
        zoomOut.setDuration(500);

        // Passing true makes both animations share the set's interpolator. Fill-after leaves the
        // view at scale zero when the set ends.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(zoomIn);
        animationSet.addAnimation(zoomOut);
        animationSet.setFillAfter(true);
    }

    /**
     * Returning the position gives each row its own view type, so a holder is never reused for a
     * different position. onCreateViewHolder ignores the type and inflates the same layout every
     * time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return uriInfoList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The typeface is reapplied on every bind, not only when the holder is created.
        holder.txt_size.setTypeface(ttf);
        holder.txtsavesize.setTypeface(ttf);
        holder.txtSaved.setTypeface(ttf);

        // The stored string is parsed as a Uri and loaded by its full string form. Both disk and
        // memory caching are off, so a file rewritten at the same path shows its current content.
        // The thump drawable is shown if loading fails.
        final Uri uri = Uri.parse(uriInfoList.get(position));
        Glide
                .with(context)
                .load(uri.toString())
                .error(R.drawable.thump)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.imageView);

        // Whether this path exists controls the size labels and all three click actions below.
        final File file = new File(uri.toString());

        if (file.exists()) {
            setImageSize(uri, holder.txt_size);

            // Odd positions only: the entry at position-1 is the original and this one is the
            // resized copy. For example, position 3 compares index 2 with index 3.
            if (position % 2 != 0) {
                setSaveSize(Uri.parse(uriInfoList.get(position - 1)), uri, holder.txtSaved, holder.txtsavesize, position);

            }
        } else {
            // Shown when the file is missing. No badge is computed in that case.
            holder.txt_size.setText("---");
        }

        holder.txtSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replays the shared grow-hold-shrink animation on the detail text.
                holder.txtsavesize.startAnimation(animationSet);

            }
        });

        holder.lay_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop and resize are both blocked while the batch service runs.
                if (isMyServiceRunning(BatchResizeService.class)) {
                    waitRunningDialog();
                } else if (file.exists() && position <= uriInfoList.size() - 1) {
                    // Opens the top-level crop dialog. Its choices may lead on to the ratio list
                    // or the custom size form.
                    showCropDialog(context, position, Uri.parse(uriInfoList.get(position)), "cropOption");

                }
            }
        });

        holder.lay_resize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(BatchResizeService.class)) {

                    waitRunningDialog();
                } else if (file.exists() && position <= uriInfoList.size() - 1) {

                    // Resize is delegated to the host activity with the position and the Uri
                    // parsed afresh.
                    getResize.getResize(position, Uri.parse(uriInfoList.get(position)));

                }
            }
        });

        holder.btnViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing has no service check. It needs only an existing file and a valid
                // position.
                if (file.exists() && position <= uriInfoList.size() - 1) {
                    performItemClick(position);
                }
            }
        });
    }

    /**
     * Re-arms the badge animation for pos and rebinds the row, so the badge plays again if that
     * position is odd. pos must be below the length showSaved had at construction.
     */
    public void updateItem(int pos) {
        showSaved[pos] = true;
        notifyItemChanged(pos);
    }

    /**
     * The id equals the position, so ids shift whenever items are inserted or removed ahead of a
     * row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout_quotes, parent, false);

        return new ViewHolder(v);
    }

    //Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        RelativeLayout lay_crop, lay_resize;
        TextView txt_size;
        TextView txtsavesize, txtSaved;
        ImageButton btnViewImage;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            lay_crop = v.findViewById(R.id.lay_crop);
            lay_resize = v.findViewById(R.id.lay_resize);

            txt_size = v.findViewById(R.id.txt_size);

            txtsavesize = v.findViewById(R.id.txtsavesize);
            txtSaved = v.findViewById(R.id.txtSaved);
            btnViewImage = v.findViewById(R.id.btnViewImage);
        }
    }

    /**
     * The interstitial is requested only when the "isAdsDisabled" preference is false (the
     * default) and a network is connected. In that case launchActivity runs from the helper's
     * callback. Otherwise the preview opens at once.
     */
    private void performItemClick(final int position) {

        if (!prefs.getBoolean("isAdsDisabled", false) && isNetworkAvailable(context)) {

            mInterstitialAdsHelper.showInterstitialAd(new InterstitialAdsHelper.ActionListener() {
                @Override
                public void performAction() {
                    launchActivity(position);
                }
            });

        } else {
            launchActivity(position);
        }

    }

    /**
     * Opens ShareImageActivity with the stored path as the intent data.
     */
    private void launchActivity(int position) {
        Intent intent = new Intent(context, ShareImageActivity.class);
        intent.setData(Uri.parse(uriInfoList.get(position)));
        context.startActivity(intent);
    }

    /**
     * Starts CropActivity. "valueOfPosition" carries either an option name such as "NoRestriction"
     * or "16:9", or a "W:H" string from the custom form. "adjectsize" is true only for the custom
     * output-size path. The intent is built with the adapter's context but started through the
     * context parameter.
     */
    private void callActivity(Context context, int position, Uri uri, String name, boolean isAdjustSize) {
        Intent intent = new Intent(RecyclerPhotoAdapter.this.context, CropActivity.class);
        intent.putExtra("valueOfPosition", name);
        intent.putExtra("positionIs", position);
        intent.putExtra("adjectsize", isAdjustSize);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * One method serves two lists. type "cropOption" shows cropOptionsArr, and any other value
     * shows ratioNameArr. Picking "aspect ratio" calls this method again in ratio mode.
     */
    private void showCropDialog(final Context context, final int position, final Uri uri, final String type) {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.crop_dialog);
        dialog.setCancelable(true);

        ListView listView = dialog.findViewById(R.id.listView);
        ArrayAdapter arrayAdapter;
        if (type.equals("cropOption")) {
            HeaderTextView txt_header = dialog.findViewById(R.id.txt_header);
            txt_header.setText(context.getResources().getString(R.string.crop_title));

            arrayAdapter = new ArrayAdapter(context, R.layout.item_dialog, R.id.txt_noRestriction, cropOptionsArr);
        } else {
            HeaderTextView txt_header = dialog.findViewById(R.id.txt_header);
            txt_header.setText(context.getResources().getString(R.string.ratio_title));

            arrayAdapter = new ArrayAdapter(context, R.layout.item_dialog, R.id.txt_noRestriction, ratioNameArr);
        }

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // In crop mode, index 0 opens CropActivity unrestricted, index 1 opens the ratio
                // list, and index 2 opens the size form in "Size" mode. In ratio mode, indexes 0–5
                // pass the label (for example "4:3") straight on, and index 6 opens the form in
                // "RatioSize" mode.
                if(type.equals("cropOption")){

                    if(i==0){
                        callActivity(context,position,uri,"NoRestriction",false);
                    }else if(i==1){
                        showCropDialog(context, position, uri, "ratioOption");
                    }else{
                        showImageOutputDialog(position, uri, "Size");
                    }
                }else{
                    if(i!=6){
                        callActivity(context,position,uri,ratioNameArr[i],false);
                    }else{
                        showImageOutputDialog(position,uri, "RatioSize");
                    }
                }
                // This dialog closes after every choice. Any follow-up dialog is a new instance,
                // so it stays open.
                dialog.dismiss();
            }
        });

        // The window animation is set before show, and the shared layout params and dim flag are
        // applied after show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

        dialog.show();
        dialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * Collects a custom width/height, or an x/y ratio, and forwards it as "W:H". Only the image
     * bounds are decoded (inJustDecodeBounds), so no pixel memory is allocated. If decoding fails,
     * outWidth and outHeight are left at -1.
     */
    private void showImageOutputDialog(final int position, final Uri uri, final String type) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cropsize_dialog);
        dialog.setCancelable(true);
        Uri uri1 = Uri.parse(uriInfoList.get(position));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(uri1.getPath()).getAbsolutePath(), options);

        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        final EditText editWidth = dialog.findViewById(R.id.editWidth);
        final EditText editHeight = dialog.findViewById(R.id.editHeight);
        final CustomTextView txtError = dialog.findViewById(R.id.txtError);
        editWidth.setTypeface(ttf);
        editHeight.setTypeface(ttf);
        txtError.setTypeface(ttf);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setTypeface(ttf);
        // "Size" mode labels the fields as width and height. Every other type labels them as x and
        // y ratio parts.
        if (type.equals("Size")) {
            HeaderTextView txt_header = dialog.findViewById(R.id.txt_header);
            txt_header.setText(context.getResources().getString(R.string.crop_title1));
            editWidth.setHint(context.getResources().getString(R.string.txt_Width));
            editHeight.setHint(context.getResources().getString(R.string.txt_Height));
        } else {
            HeaderTextView txt_header = dialog.findViewById(R.id.txt_header);
            txt_header.setText(context.getResources().getString(R.string.ratio_title1));
            editWidth.setHint(context.getResources().getString(R.string.xRatio1));
            editHeight.setHint(context.getResources().getString(R.string.yRatio1));
        }

        // Any edit to either field hides the previous error before the text changes.
        editWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        editHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Both fields must be non-empty before parsing. Text that is not an integer
                    // falls to the NumberFormatException handler.
                    if (!editWidth.getText().toString().equals("") && !editHeight.getText().toString().equals("")) {
                        int outputWidth = Integer.parseInt(editWidth.getText().toString());
                        int outputHeight = Integer.parseInt(editHeight.getText().toString());
                        // Only "Size" mode is bounded by the source image, and width is checked
                        // first. For a 1200*800 image, input 1500*900 shows the width error with
                        // 1200, and 1000*900 shows the height error with 800.
                        if (type.equals("Size")) {
                            if (outputWidth > imageWidth) {
                                txtError.setVisibility(View.VISIBLE);
                                if (type.equals("Size")) {
                                    txtError.setText(context.getResources().getString(R.string.error_size1) + " " + imageWidth);
                                }
                            } else if (outputHeight > imageHeight) {
                                txtError.setVisibility(View.VISIBLE);
                                if (type.equals("Size")) {
                                    txtError.setText(context.getResources().getString(R.string.error_size2) + " " + imageHeight);
                                }
                            } else {
                                txtError.setVisibility(View.GONE);
                                // For example, inputs 1000 and 600 give "1000:600". isAdjustSize
                                // is true here because this branch is always "Size" mode.
                                String str = String.valueOf(outputWidth) + ":" + String.valueOf(outputHeight);
                                if(type.equals("Size")){
                                    callActivity(context,position,uri,str,true);
                                }else{
                                    callActivity(context,position,uri,str,false);
                                }

                                dialog.dismiss();
                            }
                        } else {
                            // Ratio mode applies no bounds. Any pair that parses as integers is
                            // passed on as "x:y".
                            txtError.setVisibility(View.GONE);
                            String str = String.valueOf(outputWidth) + ":" + String.valueOf(outputHeight);
                            if(type.equals("Size")){
                                callActivity(context,position,uri,str,true);
                            }else{
                                callActivity(context,position,uri,str,false);
                            }

                            dialog.dismiss();
                        }

                    } else {
                        // When both fields are empty, width is reported first. The message wording
                        // depends on the mode.
                        if (editWidth.getText().toString().equals("")) {
                            txtError.setVisibility(View.VISIBLE);
                            if (type.equals("Size")) {
                                txtError.setText(context.getResources().getString(R.string.emptyWidth));
                            } else {
                                txtError.setText(context.getResources().getString(R.string.emptyXRatio_hint));
                            }
                        } else {
                            txtError.setVisibility(View.VISIBLE);
                            if (type.equals("Size")) {
                                txtError.setText(context.getResources().getString(R.string.emptyHeight));
                            } else {
                                txtError.setText(context.getResources().getString(R.string.emptyYratio_hint));
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric or out-of-int-range input lands here. The dialog stays open and
                    // shows the general error.
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(context.getResources().getString(R.string.error_toast));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                }

            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Writes "W*Hpx", adding an approximate size when the file is over 1024 bytes. The thresholds
     * are strict, so a file of exactly 1024 bytes shows pixels only. For example, a 4000*3000 file
     * of 2,621,440 bytes gives 2,621,440 / 1,048,576 = 2.5, shown as "4000*3000px (~2.5MB)".
     * "##.##" keeps at most two decimals.
     */
    private void setImageSize(Uri uri, TextView textView) {

        try {
            int imageHeight, imageWidth;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            File file = new File(uri.getPath());
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            imageHeight = options.outHeight;
            imageWidth = options.outWidth;
            long len = file.length();
            if (len > 1048576) {
                textView.setText(imageWidth + "*" + imageHeight + "px (~" + new DecimalFormat("##.##").format((float) len / 1048576) + "MB)");
            } else if (len > 1024) {
                textView.setText(imageWidth + "*" + imageHeight + "px (~" + new DecimalFormat("##.##").format((float) len / 1024) + "KB)");
            } else {
                textView.setText(imageWidth + "*" + imageHeight + "px");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Computes the percentage saved as truncated integer division. For example, original 2,000,000
     * bytes and resized 500,000 give diff 1,500,000 and per 75; since diff is over 1048576, the
     * detail shows about 1.43MB. An original of length 0 (a missing file reads as 0) throws
     * ArithmeticException, which the catch logs, leaving the labels unchanged.
     */
    private void setSaveSize(Uri originalUri, Uri resizeUri, TextView txtSaved, TextView tinyText, int postion) {

        try {
            File file = new File(originalUri.getPath());
            File resizeFile = new File(resizeUri.getPath());

            long fileOriginalSize = file.length();
            long fileResizeSize = resizeFile.length();

            long diff = fileOriginalSize - fileResizeSize;

            long per = (diff * 100) / fileOriginalSize;

            // A resized file the same size or larger gives per ≤ 0, and an empty resized file
            // gives exactly 100. Both cases hide the badge.
            if (per > 0 && per < 100) {
                txtSaved.setText(new DecimalFormat("##.##").format(per) + "% " + context.getResources().getString(R.string.saved));

                if (diff > 1048576)
                    tinyText.setText(context.getResources().getString(R.string.tinyText) + " " + new DecimalFormat("##.##").format(per) + "% (" + context.getResources().getString(R.string.saved) + " ~" + new DecimalFormat("##.##").format((float) diff / 1048576) + "MB)");
                else
                    tinyText.setText(context.getResources().getString(R.string.tinyText) + " " + new DecimalFormat("##.##").format(per) + "% (" + context.getResources().getString(R.string.saved) + " ~" + new DecimalFormat("##.##").format((float) diff / 1024) + "KB)");

                txtSaved.setVisibility(View.VISIBLE);
                tinyText.setVisibility(View.VISIBLE);

                // Plays the shared animation only on the first bind of this position, then clears
                // the flag so later scrolls do not replay it.
                if (showSaved[postion]) {
                    tinyText.startAnimation(animationSet);
                    showSaved[postion] = false;
                }
            } else {
                txtSaved.setVisibility(View.GONE);
                tinyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Scans running services and matches by fully qualified class name. It returns false when none
     * match.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Informational only. Both the OK button and a cancel just dismiss it, and the blocked action
     * is not queued.
     */
    private void waitRunningDialog() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.running_dialog);
        dialog.setCancelable(true);
        HeaderTextView txt_header = dialog.findViewById(R.id.txt_header);
        txt_header.setText(context.getResources().getString(R.string.backendprocess_title));
        CustomTextView txtDes = dialog.findViewById(R.id.txtDes);
        txtDes.setText(context.getResources().getString(R.string.waitDes));
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * A null active network, or one that is not connected, counts as unavailable.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
