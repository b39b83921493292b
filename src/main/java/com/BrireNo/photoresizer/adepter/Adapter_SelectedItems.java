/*
 * Shows the picked image URIs as thumbnails in a RecyclerView, each with a close icon. When a row
 * is bound, its Uri is stored as the close icon's tag. The holder's click handler reads that tag
 * back and hands it to the AdapterListener. setAdapterListener must be called before any close
 * icon is tapped, because the handler calls the listener without a null check.
 */
package com.BrireNo.photoresizer.adepter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BrireNo.photoresizer.R;
import com.bumptech.glide.Glide;

public class Adapter_SelectedItems extends BaseRecyclerViewAdapter<Uri, Adapter_SelectedItems.SelectedPhotoHolder> {

Context imagePickerActivity;
AdapterListener listener;

    public void setAdapterListener(AdapterListener listener){
        this.listener = listener;
    }

    public Adapter_SelectedItems(Context imagePickerActivity) {
        super(imagePickerActivity);
        this.imagePickerActivity=imagePickerActivity;
    }

    @Override
    public void onBindView(Adapter_SelectedItems.SelectedPhotoHolder holder, int position) {
        Uri uri = getItem(position);
        // Glide loads from the Uri's string form and crops it to fill the square. Animation is
        // turned off, and the no_image drawable is shown if the load fails.
        Glide.with(imagePickerActivity)
                .load(uri.toString())
                .dontAnimate()
                .centerCrop()
                .error(R.drawable.no_image)
                .into(holder.selected_photo);
        // The tag is reset on every bind, so a recycled holder reports the Uri of the row it now
        // shows, not the one it was created for.
        holder.iv_close.setTag(uri);

    }

    @Override
    public Adapter_SelectedItems.SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Adapter_SelectedItems.SelectedPhotoHolder(LayoutInflater.from(getContext()).inflate(R.layout.picker_list_item_selected_thumbnail, parent, false));
    }

    public interface AdapterListener{
        void removeImage(Uri uri);
    }


    /**
     * The holder is an inner class rather than a static one, so its click handler can reach the
     * adapter's listener field.
     */
    class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        ImageView selected_photo,iv_close;

        public SelectedPhotoHolder(View itemView) {
            super(itemView);
            selected_photo = itemView.findViewById(R.id.selected_photo);
            iv_close = itemView.findViewById(R.id.iv_close);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = (Uri)v.getTag();
                    listener.removeImage(uri);
                }
            });
        }
    }
}
