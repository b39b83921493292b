/*
 * Shows one image for cropping and hands the result back through PhotoResizerActivity's shared
 * listener. onCreate sizes the work area to the screen minus the header. When the intent has
 * extras, it starts ResizeImageAsync, which decodes the intent's data URI off the main thread
 * through decodeImageBitmap. Back on the main thread, the task loads the bitmap into the crop view
 * and applies the aspect ratio from the extras. The done button reads the crop, optionally
 * rescales it to the parsed ratio numbers, passes it with positionIs to the listener and closes.
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.constant.ResizerConstant;
import com.edmodo.cropper.CropImageView;
import com.BrireNo.photoresizer.interfaces.OnGetCropBitmap;
import com.BrireNo.photoresizer.view.ImageUtils;

import java.io.IOException;

public class CropActivity extends Activity {
    RelativeLayout header, footer,rel;
    Button done;
    CropImageView cropimage;
    /**
     * Usable area in pixels; screenHeight excludes the header's headerHeight dp.
     */
    float screenWidth,screenHeight;
    int headerHeight=50;
    OnGetCropBitmap cropBitmapListener;
    /**
     * adjustSize, aspectWidth, aspectHeight and positionIs are filled from the extras in
     * onPostExecute, so the done handler sees them only after decoding has finished.
     */
    boolean adjustSize = false;
    int aspectWidth,aspectHeight;
    int positionIs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // Static reference set by PhotoResizerActivity; the crop result is delivered through it,
        // not through an activity result.
        cropBitmapListener = PhotoResizerActivity.context;

        header = findViewById(R.id.header);
        rel = findViewById(R.id.rel);
        footer = findViewById(R.id.footer);
        cropimage = findViewById(R.id.cropimage);
        done = findViewById(R.id.done);

        footer.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels - ImageUtils.dpToPx(CropActivity.this, headerHeight);

        // Without extras nothing is decoded and the crop view stays empty.
        if (getIntent().getExtras() != null) {
            new CropActivity.ResizeImageAsync().execute();
        }

        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap croppedImage = cropimage.getCroppedImage();
                    if (adjustSize) {
                        // Scales to exactly aspectWidth by aspectHeight pixels, e.g. ratio
                        // "600:400" gives a 600x400 bitmap whatever the crop size.
                        croppedImage = Bitmap.createScaledBitmap(croppedImage, aspectWidth, aspectHeight, false);
                    }
                    cropBitmapListener.getCropBitmap(croppedImage, positionIs);
                    finish();
                } catch (Exception e) {
                    CrashlyticsTracker.report(e, "String1Exception");
                    ResizerConstant.showErrorDialog(CropActivity.this,"finished");

                } catch (Error e) {
                    CrashlyticsTracker.report(e, "String2Exception");
                    ResizerConstant.showErrorDialog(CropActivity.this,"finished");
                }
            }
        });
    }


    private class ResizeImageAsync extends AsyncTask<String,String,Bitmap>{
        ProgressDialog dialogIs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogIs = new ProgressDialog(CropActivity.this);
            dialogIs.setMessage(getResources().getString(R.string.plzwait));
            dialogIs.setCancelable(false);
            dialogIs.show();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return decodeImageBitmap(getIntent().getData());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dialogIs.dismiss();
            ResizerConstant.freeMemory();

            if (bitmap != null){
                cropimage.setImageBitmap(bitmap);

                // valueOfPosition is either "NoRestriction" or "width:height"; the second form is
                // split on the colon and both halves parsed as int.
                String value = getIntent().getExtras().getString("valueOfPosition");
                positionIs = getIntent().getExtras().getInt("positionIs");
                adjustSize = getIntent().getExtras().getBoolean("adjectsize");

                if (value.equals("NoRestriction")) {
                    cropimage.setFixedAspectRatio(false);
                } else {
                    final String[] ratio = value.split(":");

                    aspectWidth = Integer.parseInt(ratio[0]);
                    aspectHeight = Integer.parseInt(ratio[1]);

                    // Posted to the view's queue so the fixed ratio is applied after the bitmap
                    // set above has been handled.
                    cropimage.post(new Runnable() {
                        @Override
                        public void run() {
                            cropimage.setFixedAspectRatio(true);
                            cropimage.setAspectRatio(aspectWidth, aspectHeight);
                        }
                    });
                }
            } else {
                ResizerConstant.showErrorDialog(CropActivity.this,"finished");
            }
        }
    }

    /**
     * Decodes the URI at the largest size memory allows and returns null when every attempt fails.
     * The longest side from the bounds pass sets the target, and each OutOfMemoryError lowers the
     * scale by 0.1. A 4000 px side is tried at 4000, then 3600, 3200 and so on, stopping once
     * sample falls to about 0.1. An IOException ends the attempts at once.
     */
    private Bitmap decodeImageBitmap(Uri uri) {

        Bitmap Photobitmap=null;

        try {
            BitmapFactory.Options bounds = ImageUtils.getBitmapDims(uri, this);
            float maxDim = bounds.outWidth;
            if (maxDim < bounds.outHeight) {
                maxDim = bounds.outHeight;
            }


            // Retry with a smaller sample size while decoding runs out of memory
            float sample = 1f;
            while (sample > 0.1f) {
                int prodThumbMaxSize = (int) (maxDim * sample);
                try {

                    Photobitmap = ImageUtils.getResampleImageBitmap(uri, this, prodThumbMaxSize);


                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    sample = sample - 0.1f;
                } catch (IOException e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                    break;
                }

            }

            if (Photobitmap != null) {
                // Only a bitmap smaller than the screen in both directions goes to resizeBitmap
                // with the screen size; larger ones are returned as decoded.
                if (screenWidth > Photobitmap.getWidth() && screenHeight > Photobitmap.getHeight()) {
                    Photobitmap = ImageUtils.resizeBitmap(Photobitmap, (int) screenWidth, (int) screenHeight);
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        return Photobitmap;

    }

}
