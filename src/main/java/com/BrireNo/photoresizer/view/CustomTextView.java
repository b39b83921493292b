/*
 * TextView whose constructor applies the cached app font, so layouts get it with no extra code.
 */
package com.BrireNo.photoresizer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app font.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ImageUtils.getTextTypeface(context));
    }
}
