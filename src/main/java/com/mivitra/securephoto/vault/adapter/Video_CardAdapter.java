package com.mivitra.securephoto.vault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.mivitra.securephoto.vault.R;
import com.mivitra.securephoto.vault.VideoShowCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Video_CardAdapter extends RecyclerView.Adapter<Video_CardAdapter.ViewHolder> implements IDragSelectAdapter {

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final Listener callback;
        private CardView card;
        private ImageView imageView;
        private ImageView overlay;

        public ViewHolder(View itemView, Listener callback) {
            super(itemView);
            this.callback = callback;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            card = itemView.findViewById(R.id.card);
            imageView = itemView.findViewById(R.id.image_card);
            overlay = itemView.findViewById(R.id.image_card_overlay);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (callback != null) {
                callback.onLongClick(getAdapterPosition());
            }
            return true;
        }
    }

    private List<Integer> selectedIndices;
    private Context context;
    private ArrayList<byte[]> items;
    private Listener callback;

    public Video_CardAdapter(Context context, ArrayList<byte[]> items, Listener callback) {
        selectedIndices = new ArrayList<>(16);
        this.callback = callback;
        this.context = context;
        this.items = items;
    }

    public File getItemfile(int index) {
        return VideoShowCase.videoPaths.get(index);
    }

    public byte[] getItembytes(int index) {
        return items.get(index);
    }

    public List<Integer> getSelectedIndices() {
        return selectedIndices;
    }

    @Override
    public void setSelected(int index, boolean selected) {
        notifyItemChanged(index);//refresh selected states
    }

    public void toggleSelected(int index) {
        if (selectedIndices.contains(index)) {
            selectedIndices.remove((Integer) index);
        } else {
            selectedIndices.add(index);
        }
        notifyItemChanged(index);
        if (callback != null) {
            callback.onSelectionChanged(selectedIndices.size());
        }
    }

    public void clearSelected() {
        if (selectedIndices.isEmpty()) {
            return;
        }
        selectedIndices.clear();
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(0);
        }
    }

    @Override
    public Video_CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_video, parent, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - 2, ScreenUtils.getScreenWidth() / 3 - 2);
        lp.setMargins(1, 1, 1, 1);
        view.setLayoutParams(lp);
        return new Video_CardAdapter.ViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(items.get(position)).into(holder.imageView);

        if (selectedIndices.contains(position)) {
            holder.overlay.setBackground(ContextCompat.getDrawable(context, R.drawable.checking));
            holder.card.setAlpha(0.5f);
        } else {
            //unselected, hide the check overlay
            holder.overlay.setBackground(null);
            holder.card.setAlpha(1);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isIndexSelectable(int index) {
        return true;
    }

    public interface Listener {
        void onClick(int index);

        void onLongClick(int index);

        void onSelectionChanged(int count);
    }
}
