package com.BrireNo.photoresizer.Riseactivity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoResizerActivityTest {

    File camera;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        camera = TestSupport.dcim("Camera");
    }

    private PhotoResizerActivity open(File... sources) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : sources) {
            uris.add(Uri.parse(f.getPath()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoResizerActivity.class);
        intent.putExtra("way", "main");
        intent.putParcelableArrayListExtra("arrayListUri", uris);
        PhotoResizerActivity activity = Robolectric.buildActivity(PhotoResizerActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private View row(PhotoResizerActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void resizesOneImageToHalf() throws Exception {
        File a = TestSupport.image(camera, "a.jpg", 400, 300);
        File b = TestSupport.image(camera, "b.png", 200, 100);
        PhotoResizerActivity activity = open(a, b);
        System.out.println("PAIRS " + activity.mModifiedImages);
        row(activity, 0).findViewById(R.id.lay_resize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.idle();
        EditText width = dialog.findViewById(R.id.editWidth);
        width.requestFocus();
        width.setText("50");
        System.out.println("H " + ((EditText) dialog.findViewById(R.id.editHeight)).getText());
        dialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        File out = new File(activity.mModifiedImages.get(1));
        System.out.println("OUT " + out + " " + Arrays.toString(TestSupport.size(out)));
        assertEquals(200, TestSupport.size(out)[0]);
        assertEquals(150, TestSupport.size(out)[1]);
        System.out.println("SAVED " + ((TextView) row(activity, 1).findViewById(R.id.txtSaved)).getText());
    }
}
