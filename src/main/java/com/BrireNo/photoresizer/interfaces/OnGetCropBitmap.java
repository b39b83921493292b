/*
 * A callback that hands its implementer a Bitmap together with an int index.
 */
package com.BrireNo.photoresizer.interfaces;

import android.graphics.Bitmap;

public interface OnGetCropBitmap {
    void getCropBitmap(Bitmap bitmap, int index);
}
