/*
 * Fills the image picker's grid with one cell per image Uri. Each cell gets a Glide thumbnail and
 * a lock overlay when the image is already selected. Under the thumbnail it shows the image's
 * pixel size and file size. The context must be an ImagePickerActivity, because every getView
 * casts it to ask whether the Uri is selected. Dimensions come from a bounds-only decode of the
 * Uri's path as a local file. Any exception in that step is printed and reported to
 * CrashlyticsTracker instead of breaking the grid.
 */
package com.BrireNo.photoresizer.adepter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;
import com.BrireNo.photoresizer.Riseactivity.ImagePickerActivity;
import com.BrireNo.photoresizer.view.CustomSquareFrameLayout;
import com.BrireNo.photoresizer.view.CustomTextView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ImageGalleryAdapter extends ArrayAdapter<Uri> {
    Context context;
    public ImageGalleryAdapter(Context context, List<Uri> images) {
        super(context, 0, images);
        this.context= context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The view is inflated with no parent, so the layout's own root layout parameters are
            // not applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Uri uri = getItem(position);

        // Selection is checked again on every bind, so the overlay follows the activity's current
        // selection as cells scroll.
        boolean isSelected = ((ImagePickerActivity)context).containsImage(uri);

        // The overlay is set only when the root is a FrameLayout. In the unselected case it is
        // cleared so a recycled cell does not keep it.
        if (holder.root instanceof FrameLayout) {
            if (isSelected) {
                Drawable checkedOverlayDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.lockimg, null);
                holder.root.setForeground(checkedOverlayDrawable);
            } else {
                holder.root.setForeground(null);
            }
        }

        // Required to avoid reloading
        if (holder.uri == null || !holder.uri.equals(uri)) {
            Glide.with(context)
                    .load(uri.toString())
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_gallery)
                    .error(R.drawable.no_image)
                    .into(holder.mThumbnail);
            // The Uri is recorded only after a load is started, so the next bind of the same Uri
            // in this cell skips Glide.
            holder.uri = uri;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, BitmapFactory reads only the width and height without
            // allocating pixels. If the decode fails, outWidth and outHeight are -1, which sends
            // the cell to the gray branch.
            options.inJustDecodeBounds = true;
            File sourceFile = new File(uri.getPath());
            BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            if(imageWidth>= 0 && imageHeight>=0 ){
                holder.gray_image.setVisibility(View.GONE);
                long imageFileSize = sourceFile.length();
                // The threshold 1048576 is 1024 × 1024 bytes. Files of 1024 bytes or less show
                // only the dimensions, with no size in brackets.
                if(imageFileSize > 1048576){
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    // Example: a file of 1572864 bytes gives 1572864 / 1048576 = 1.5, shown as
                    // "~1.5MB".
                    String fileSizeMB = formatter.format(imageFileSize / 1048576f);
                    holder.txt_Size.setText(imageWidth+"*"+imageHeight+"px (~"+fileSizeMB+"MB)");
                }else if(imageFileSize > 1024){
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    // For example, 2048 bytes gives 2048 / 1024 = 2, shown as "~2KB".
                    String fileSizeKB = formatter.format(imageFileSize / 1024f);
                    holder.txt_Size.setText(imageWidth+"*"+imageHeight+"px (~"+fileSizeKB+"KB)");
                }else {
                    holder.txt_Size.setText(imageWidth+"*"+imageHeight+"px");
                }
            }else {
                holder.gray_image.setVisibility(View.VISIBLE);
                // A recycled row must not keep the previous image's size.
                holder.txt_Size.setText("");

            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e,"Exception" );
        }

        return convertView;
    }

    class ViewHolder {
        CustomSquareFrameLayout root;
        ImageView mThumbnail;
        ImageView gray_image;
        CustomTextView txt_Size;
        Uri uri;

        public ViewHolder(View itemView) {
            root = itemView.findViewById(R.id.root);
            mThumbnail = itemView.findViewById(R.id.thumbnail_image);
            gray_image = itemView.findViewById(R.id.gray_image);
            txt_Size = itemView.findViewById(R.id.txt_Size);

        }
    }

}
