/*
 * CustomTextView with bold styling added on top of the app font that its superclass constructor
 * sets.
 */
package com.BrireNo.photoresizer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Dialog title: the app font in bold.
 */
public class HeaderTextView extends CustomTextView {

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
