/*
 * Feeds a list or grid of image folders from a map that links each folder name to its image URIs.
 * Each cell shows the folder's name and how many URIs it holds. The constructor copies the map's
 * keys once to fix the row order. Keys added to or removed from the map afterwards are not picked
 * up. Counts are read live from the map on every getView call.
 */
package com.BrireNo.photoresizer.adepter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {
    List<String> foldersName = null;
    HashMap<String,List<Uri>> hashMap = null;
    private Context mContext;

    public GalleryFolderAdapter(Context mContext, HashMap<String,List<Uri>> hashMap) {
        this.mContext = mContext;
        this.hashMap = hashMap;
        // The row order follows the HashMap's iteration order, which is not sorted by name.
        foldersName = new ArrayList<String>(hashMap.keySet());
    }

    public int getCount() {
        return foldersName.size();
    }

    public Object getItem(int position) {
        // This returns the folder's List<Uri>, not its name.
        return hashMap.get(foldersName.get(position));
    }

    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh cell is inflated only when there is nothing to recycle. Its child views are
        // looked up once and cached in the tag.
        if (convertView == null) {

            convertView = ((LayoutInflater)mContext
                    .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.folder_grid_item, parent, false);

            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.grid_image);
            holder.txtView = convertView.findViewById(R.id.grid_text);
            holder.txtCount = convertView.findViewById(R.id.grid_text_count);
            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        String folderName = foldersName.get(position);
        holder.txtView.setText(folderName);
        // For example, a folder mapped to three URIs shows "3".
        holder.txtCount.setText(String.valueOf(hashMap.get(folderName).size()));
        return convertView;
    }

    public class ViewHolder
    {
        ImageView imageView;
        CustomTextView txtView;
        CustomTextView txtCount;
    }
}
