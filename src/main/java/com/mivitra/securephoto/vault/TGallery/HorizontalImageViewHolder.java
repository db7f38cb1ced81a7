/*
 * Holds the thumbnail ImageView and its loading overlay from a horizontal item layout, looked up
 * once so rebinding avoids repeated findViewById calls.
 */
package com.mivitra.securephoto.vault.TGallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.securephoto.vault.R;

public class HorizontalImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image ;
    public ViewGroup loadingView;

    public HorizontalImageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv);
        loadingView = itemView.findViewById(R.id.loadingView);
    }
}
