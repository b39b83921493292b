/*
 * A callback that passes its implementer an int index together with a Uri.
 */
package com.BrireNo.photoresizer.interfaces;

import android.net.Uri;

public interface OnGetResizeImage {
    void getResize(int index, Uri uri);
}
