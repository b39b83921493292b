package com.BrireNo.photoresizer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Image and screen helpers. The Uris are plain file paths, so the file is read from
 * uri.getPath().
 */
public class ImageUtils {

    private static Typeface textTypeface;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reads only the bounds. outWidth and outHeight stay -1 when the file can't be read.
     */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = -1;
        options.outHeight = -1;
        BitmapFactory.decodeFile(uri.getPath(), options);
        return options;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longer side at least
     * maxSize, then scales down so the longer side is maxSize. For example, a 4000x3000 image
     * with maxSize 1000 is decoded at 2000x1500 and comes back 1000x750. A smaller image keeps
     * its size.
     * An OutOfMemoryError is let through for the caller's retry.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxSize) throws IOException {
        BitmapFactory.Options bounds = getBitmapDims(uri, context);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read image " + uri);
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) > maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap, up or down, to the largest size that fits maxWidth by maxHeight with its
     * aspect ratio kept.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The app font, assets/segoeui.ttf, loaded once.
     */
    public static Typeface getTextTypeface(Context context) {
        if (textTypeface == null) {
            textTypeface = Typeface.createFromAsset(context.getAssets(), "segoeui.ttf");
        }
        return textTypeface;
    }

    /**
     * The dialog window's attributes for a centred dialog, 90% of the screen wide.
     */
    public static WindowManager.LayoutParams getWindowLayoutparams(Dialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        return params;
    }
}
