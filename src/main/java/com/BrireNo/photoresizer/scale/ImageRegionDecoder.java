/*
 * A decoder contract: init sets it up for a Uri and returns a Point or throws, decodeRegion
 * returns a Bitmap of a Rect at a sample size, isReady reports its state, and recycle ends its
 * use.
 */
package com.BrireNo.photoresizer.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {
    Bitmap decodeRegion(Rect rect, int sampleSize);

    Point init(Context context, Uri uri) throws Exception;

    boolean isReady();

    void recycle();
}
