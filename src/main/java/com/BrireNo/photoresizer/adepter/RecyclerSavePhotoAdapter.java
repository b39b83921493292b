/*
 * Binds a list of saved image path strings to rows, each showing a thumbnail and a "width*height
 * px (~size)" label, with open, delete and cancel actions. Tapping the thumbnail or choosing open
 * goes through performItemClick. It starts ShareImageActivity with the item's URI at once when ads
 * are disabled in default preferences or no network is connected; otherwise it starts it only
 * after the interstitial helper calls back. Delete runs deleteFile and, only when that returns
 * true, removeAt, which removes the entry and notifies the RecyclerView. The constructor stores
 * the caller's list itself, so removals here also change the caller's list.
 */
package com.BrireNo.photoresizer.adepter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;
import com.BrireNo.photoresizer.Riseactivity.InterstitialAdsHelper;
import com.BrireNo.photoresizer.Riseactivity.ShareImageActivity;
import com.BrireNo.photoresizer.view.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecyclerSavePhotoAdapter extends RecyclerView.Adapter<RecyclerSavePhotoAdapter.ViewHolder> {

    Context context;
    Typeface ttf;
    ArrayList<String> uriInfoList;
    /**
     * Default shared preferences, read for the "isAdsDisabled" flag on every item click.
     */
    SharedPreferences prefs;
    /**
     * Needed whenever ads are enabled and a network is up, because performItemClick then calls it
     * without a null check.
     */
    InterstitialAdsHelper mInterstitialAdsHelper = null;


    public RecyclerSavePhotoAdapter(final Activity context, ArrayList<String> uriInfoList, InterstitialAdsHelper mInterstitialAdsHelper) {
        this.context = context;
        this.uriInfoList = uriInfoList;
        this.mInterstitialAdsHelper = mInterstitialAdsHelper;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ttf = ImageUtils.getTextTypeface(context);

    }

    @Override
    public int getItemCount() {
        return uriInfoList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows are recycled, so the typeface, hidden resize layout and options background are set
        // again on every bind.
        holder.txt_size.setTypeface(ttf);
        holder.lay_Resize.setVisibility(View.GONE);
        holder.btnViewImage.setBackgroundResource(R.drawable.options);

        final Uri uri = Uri.parse(uriInfoList.get(position));


        // Disk and memory caching are both off, so each bind reloads from the path and a file
        // rewritten under the same path is not shown stale; a failed load shows the thump
        // drawable.
        Glide.with(context)
                .load(uri.toString())
                .error(R.drawable.thump)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.viewImage);


        // The stored string is treated as a file path; a missing file gets "---" in place of the
        // size label.
        File f = new File(uri.toString());
        if (f.exists()) {

            setImmageSize(uri, holder.txt_size);

        } else {
            holder.txt_size.setText("---");
        }


        // The position is captured at bind time; removeAt rebinds the rows after a removal, so
        // later rows capture their new positions.
        holder.btnViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showOptionsDialog(position);

            }
        });


        holder.viewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performItemClick(position);
            }
        });

    }

    private void performItemClick(int position) {
        // Example: with "isAdsDisabled" false and Wi-Fi connected, the activity starts only from
        // the ad helper's performAction callback; with no active network it starts immediately.
        if (prefs.getBoolean("isAdsDisabled", false) || !isNetworkAvailable(context)) {
            launchActivity(position);
        } else {
            mInterstitialAdsHelper.showInterstitialAd(new InterstitialAdsHelper.ActionListener() {
                @Override
                public void performAction() {
                    launchActivity(position);
                }
            });
        }
    }

    private void launchActivity(int position) {
        Intent i = new Intent(context, ShareImageActivity.class);
        i.setData(Uri.parse(uriInfoList.get(position)));
        context.startActivity(i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout_quotes, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Shows "width*height px", adding a size when the file is over 1024 bytes; on any exception
     * the exception is reported and the label is left as it was.
     */
    private void setImmageSize(Uri resultUri, TextView txt_size) {
        try {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap's
            // pixels.
            bmpFactoryOptions.inJustDecodeBounds = true;

            File file = new File(resultUri.getPath());

            BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);
            int mHeight = bmpFactoryOptions.outHeight;
            int mWidth = bmpFactoryOptions.outWidth;


            long fileSize = file.length();

            // Thresholds are strict: 1,500,000 bytes gives 1.4305 and "~1.43MB", exactly 1,048,576
            // bytes falls to the KB branch as "~1024KB", and 1,024 bytes or fewer shows dimensions
            // only; "##.##" keeps at most two decimals.
            if (fileSize > 1048576) {

                //MB
                float size = fileSize / (float) (1024 * 1024);
                txt_size.setText(mWidth + "*" + mHeight + "px (~" + new DecimalFormat("##.##").format(size) + "MB)");

            } else if (fileSize > 1024) {

                //KB
                float size = fileSize / (float) 1024;
                txt_size.setText(mWidth + "*" + mHeight + "px (~" + new DecimalFormat("##.##").format(size) + "KB)");


            } else {
                //Bytes
                txt_size.setText(mWidth + "*" + mHeight + "px");

            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Builds a fresh dialog on every tap; each button handler dismisses it after acting.
     */
    private void showOptionsDialog(final int position) {

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);


        dialog.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performItemClick(position);
                dialog.dismiss();
            }
        });

        // The list entry is removed only if deleteFile returns true; on false the row stays and
        // the dialog still closes.
        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (deleteFile(Uri.parse(uriInfoList.get(position))))
                    removeAt(position);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The animation style is set on the window attributes before show so the opening uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Deletes in up to three attempts: direct path, canonical path, then, for a file in the app's
     * private files folder, by name through the app context. Returns the result of the last attempt
     * made.
     */
    private boolean deleteFile(Uri uri) {
        try {
            File fdelete = new File(uri.getPath());
            // If this first attempt removes the file, the retries are skipped and this result is
            // returned.
            boolean is_deletd = fdelete.delete();
            try {
                if (fdelete.exists()) {

                    // Retry through the canonical path, then through app-private storage
                    try {
                        is_deletd = fdelete.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }

                    // Example: a file at getFilesDir()/a.jpg that is still present after both
                    // attempts is passed as just "a.jpg"; a file in any other folder gets no third
                    // attempt.
                    if (fdelete.exists() && context.getFilesDir().equals(fdelete.getParentFile())) {
                        // Context.deleteFile looks the name up in the app's private files
                        // directory, so only the file name is passed, and only for a file there.
                        is_deletd = context.getApplicationContext().deleteFile(fdelete.getName());

                    }
                }

                // Sent after the delete attempts, so the media scanner rescans the path and can
                // drop the deleted image from its index.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));

            } catch (Exception ex) {
                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashlyticsTracker.report(ex, "Exception");
            }
            return is_deletd;

        } catch (Exception e) {
            // Reached only if building the File or the first delete throws; the method then
            // returns false.
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            CrashlyticsTracker.report(e, "Exception");
        }
        return false;
    }

    /**
     * Example: with 5 items, removing position 1 removes that row and rebinds positions 1 to 3,
     * whose click handlers then capture their new positions.
     */
    public void removeAt(int position) {
        uriInfoList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, uriInfoList.size() - position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Returns false when there is no active network at all (null info) as well as when one exists
     * but is not connected.
     */
    private boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Looks up the four row views once per inflated row_layout_quotes view so binding does not
     * search the tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView viewImage;
        TextView txt_size;
        RelativeLayout lay_Resize;
        ImageButton btnViewImage;

        public ViewHolder(View view) {
            super(view);
            viewImage = view.findViewById(R.id.imageView);
            lay_Resize = view.findViewById(R.id.lay_Resize);
            txt_size = view.findViewById(R.id.txt_size);
            btnViewImage = view.findViewById(R.id.btnViewImage);

        }
    }
}
