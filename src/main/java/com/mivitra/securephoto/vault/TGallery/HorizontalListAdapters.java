/*
 * Supplies a RecyclerView with thumbnails of vault files. Each bind shows a loading view and reads
 * the file on an AsyncTask. It tries base64 decoding and falls back to the raw bytes, then hands
 * the result to Glide. Taps report the item position to the OnImgClick callback. setSelectedItem
 * records a position and refreshes that row.
 */
package com.mivitra.securephoto.vault.TGallery;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.bumptech.glide.Glide;
import com.mivitra.securephoto.vault.R;

import java.io.File;
import java.util.ArrayList;

public class HorizontalListAdapters extends RecyclerView.Adapter<HorizontalImageViewHolder> {
    ArrayList<File> images;
    Activity activity;
    OnImgClick imgClick;
    /**
     * -1 means no thumbnail selected yet.
     */
    int selectedItem = -1;

    public HorizontalListAdapters(Activity activity, ArrayList<File> images, OnImgClick imgClick) {
        this.activity = activity;
        this.images = images;
        this.imgClick = imgClick;
    }

    @Override
    public HorizontalImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the item root's layout_* attributes.
        return new HorizontalImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_item_image_horizontal, null));
    }

    @Override
    public void onBindViewHolder(final HorizontalImageViewHolder holder, final int position) {
        final File file = images.get(position);
        // The tag records which file this holder currently shows; a late task compares against it
        // after the holder is recycled.
        holder.image.setTag(file);
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected void onPreExecute() {
                holder.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected byte[] doInBackground(Void... voids) {
                final byte[] data = FileIOUtils.readFile2BytesByMap(file);
                try {
                    // Files that are not valid base64 throw, and their raw bytes are shown
                    // unchanged.
                    return EncodeUtils.base64Decode(data);
                } catch (Exception e) {
                    return data;
                }
            }

            @Override
            protected void onPostExecute(byte[] decryptedByte) {
                if (holder.image.getTag() != file) {
                    return; // the holder was bound to another file meanwhile
                }
                holder.loadingView.setVisibility(View.GONE);
                // Skips the load when the activity is finishing or destroyed, since Glide rejects
                // loads for a destroyed activity.
                if (ActivityUtils.isActivityAlive(activity)) {
                    Glide.with(activity).load(decryptedByte).into(holder.image);

                }
            }
        }.execute();





        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this holder was bound.
                imgClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        // Only the newly selected row is refreshed.
        notifyItemChanged(selectedItem);
    }
}
