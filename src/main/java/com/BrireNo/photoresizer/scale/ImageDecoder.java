/*
 * A contract for decoding the image at a Uri into a whole Bitmap, with any failure thrown to the
 * caller.
 */
package com.BrireNo.photoresizer.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
