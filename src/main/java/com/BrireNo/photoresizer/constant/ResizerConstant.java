/*
 * Static helpers used across the screens: a garbage-collection request, the shared app font, and a
 * one-button error dialog built from the running_dialog layout.
 */
package com.BrireNo.photoresizer.constant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;
import com.BrireNo.photoresizer.view.CustomTextView;
import com.BrireNo.photoresizer.view.HeaderTextView;
import com.BrireNo.photoresizer.view.ImageUtils;

/**
 * Helpers shared by the screens.
 */
public class ResizerConstant {

    /**
     * Only asks the runtime to collect garbage, as BatchResizeService.freeMemory does.
     */
    public static void freeMemory() {
        // A failure is sent to CrashlyticsTracker instead of being thrown, so callers need no try
        // block.
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Returns the same instance as ImageUtils.getTextTypeface, which loads the font on the first
     * call and reuses it after that.
     */
    public static Typeface typeface(Context context) {
        return ImageUtils.getTextTypeface(context);
    }

    /**
     * Shows the error dialog. With action "finished", closing it also finishes the activity.
     */
    public static void showErrorDialog(final Activity activity, final String action) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog);
        // With the platform title removed, the layout's own txt_header acts as the title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.running_dialog);
        ((HeaderTextView) dialog.findViewById(R.id.txt_header)).setText(activity.getResources().getString(R.string.error));
        ((CustomTextView) dialog.findViewById(R.id.txtDes)).setText(activity.getResources().getString(R.string.error_toast));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Finishing is tied to dismissal rather than to the OK button. Any close of the dialog
        // then finishes the activity when action is "finished".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // equals is called on action, so it must not be null; any other value only closes
                // the dialog.
                if (action.equals("finished")) {
                    activity.finish();
                }
            }
        });
        // The animation is set before show so that the opening transition uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        // Applied after show(), when the window has its final attributes. getWindowLayoutparams
        // copies those attributes, then sets a centred dialog 90% of the screen wide.
        dialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog));
    }
}
