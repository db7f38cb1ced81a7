/*
 * Shows intruder photos as square cells sized to a third of the screen width. Binding reads the
 * file at that position on a background AsyncTask, Base64-decodes it when that succeeds, and hands
 * the bytes to Glide on the main thread while a loading view is visible. Tapping a cell opens
 * ZGallery at the same position over IntruderPhotos.fileArrayList, with dark or light colors
 * chosen from NightModeUtils.
 */
package com.mivitra.securephoto.vault.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.IntruderPhotos;
import com.mivitra.securephoto.vault.R;
import com.mivitra.securephoto.vault.TGallery.ZColor;
import com.mivitra.securephoto.vault.TGallery.ZGallery;

import java.io.File;
import java.util.ArrayList;

public class Intruder_CardAdapter extends RecyclerView.Adapter<Intruder_CardAdapter.ViewHolder> {
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        ViewGroup loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_card);
            loadingView = itemView.findViewById(R.id.loadingView);
        }

        public void bind(Bitmap bitmap) {
            Glide.with(context).load(bitmap).into(imageView);

        }
    }

    private Context context;
    private ArrayList<File> items;

    public Intruder_CardAdapter(Context context, ArrayList<File> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Intruder_CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_image, parent, false);
         // Side length is a third of the screen width minus the two 1 px margins, e.g. 1080 / 3 -
         // 2 = 358 plus 2 = 360 per cell, so three fit across.
         FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - 2, ScreenUtils.getScreenWidth() / 3 - 2);
         lp.setMargins(1, 1, 1, 1);
        view.setLayoutParams(lp);
        return new Intruder_CardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Intruder_CardAdapter.ViewHolder holder, final int position) {
       // Each bind starts a new task; the file read and decode run off the main thread, while
       // onPreExecute and onPostExecute run on it and are the only steps that touch views.
       new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected void onPreExecute() {
                holder.loadingView.setVisibility(View.VISIBLE);
            }
            @Override
            protected byte[] doInBackground(Void... voids) {
                byte[] bytes = FileIOUtils.readFile2BytesByMap(items.get(position));
                try {
                    // If decoding throws, the raw file bytes are kept and passed to Glide
                    // unchanged.
                    bytes = EncodeUtils.base64Decode(bytes);
                } catch (Exception ignore) {
                }
                return bytes;
            }

            @Override
            protected void onPostExecute(byte[] decoded) {
                holder.loadingView.setVisibility(View.GONE);
                // Glide.with on a destroyed Activity throws, so the load is skipped once the
                // screen has closed; context must be an Activity for this cast.
                if (ActivityUtils.isActivityAlive((Activity) context)) {
                    Glide.with(context).load(decoded).into(holder.imageView);
                }
            }
        }.execute();
       // The gallery opens on the static IntruderPhotos.fileArrayList at this position, so that
       // list must follow the same order as items.
       holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NightModeUtils prefs = new NightModeUtils(context);
                // Night mode uses a black background, white title and toolbar color index 1; light
                // mode uses white, black and index 0.
                if(prefs.isNightModeEnabled()){
                //It is in night mode.
                    ZGallery.with((Activity) context,IntruderPhotos.fileArrayList)
                            .setGalleryBackgroundColor(ZColor.BLACK)
                            .setSelectedImgPosition(position)
                            .setTitle("Intruder")
                            .setToolbarColorIndex(1)
                            .setToolbarTitleColor(ZColor.WHITE)
                            .show();

                }

                else{
                //It is in light mode.
                    ZGallery.with((Activity) context,IntruderPhotos.fileArrayList)
                            .setGalleryBackgroundColor(ZColor.WHITE)
                            .setSelectedImgPosition(position)
                            .setTitle("Intruder")
                            .setToolbarColorIndex(0)
                            .setToolbarTitleColor(ZColor.BLACK)
                            .show();

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from items, while taps open the gallery over the separate static list.
        return items.size();
    }
}
