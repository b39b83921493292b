package com.BrireNo.photoresizer.view;

import android.media.ExifInterface;

import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;

import java.io.IOException;

/**
 * Reads the EXIF orientation of an image file.
 */
public class ExifUtils {

    /**
     * Returns the clockwise rotation the EXIF orientation asks for: 0, 90, 180 or 270. A file with
     * no orientation, or one that can't be read, gives 0.
     */
    public static int getExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            CrashlyticsTracker.report(e, "Exception");
            return 0;
        }
    }
}
