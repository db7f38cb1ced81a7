/*
 * Shows audio files as cards in a RecyclerView and tracks which positions the user has picked for
 * drag selection. Each card's title and size come from the File at the same position in
 * AudioShowCase.imagesArrayListPaths, while the item count comes from the adapter's own byte-array
 * list, so both lists must keep the same order and length. Taps and long presses go out through
 * Listener with the adapter position. setSelected and toggleSelected update selectedIndices,
 * redraw that card with a check overlay at half alpha, and report the new count.
 */
package com.mivitra.securephoto.vault.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.blankj.utilcode.util.FileUtils;
import com.mivitra.securephoto.vault.AudioShowCase;
import com.mivitra.securephoto.vault.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Audio_CardAdapter extends RecyclerView.Adapter<Audio_CardAdapter.ViewHolder> implements IDragSelectAdapter {
    
        /**
         * Holds one card's views, looked up once here so binding only sets text, background and
         * alpha, and forwards taps on the whole item view to the adapter's Listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private final Listener callback;
            private CardView card;
            private ImageView play;
            private TextView title, size;
            private ImageView overlay;
            private CircleProgressView progressView;

            public ViewHolder(View itemView, Listener callback) {
                super(itemView);
                this.callback = callback;
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                card = itemView.findViewById(R.id.card);
                play = itemView.findViewById(R.id.play);
                overlay = itemView.findViewById(R.id.image_card_overlay);
                title = itemView.findViewById(R.id.title);
                size = itemView.findViewById(R.id.size);
                progressView = itemView.findViewById(R.id.progress);
            }

            public void bind(int position) {
            }
    
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is
                    // being removed or a layout is pending, and that value is passed on as is, so
                    // the listener has to check it.
                    callback.onClick(getAdapterPosition());
                }
            }
    
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onLongClick(getAdapterPosition());
                }
                // Returning true consumes the long press, so the same gesture does not also fire
                // onClick.
                return true;
            }
        }

        private List<File> forDelete = new ArrayList<>(32);
          boolean isSelectionMode = false;
          boolean isSelected = false;
         
           /**
            * Adapter positions currently chosen; a position appears at most once because
            * toggleSelected adds it only when absent. Only the three-argument constructor creates
            * this list, and selection and binding rely on it.
            */
           private List<Integer> selectedIndices;

        private Context context;
        private ArrayList<byte[]> items;
        private Listener callback;
    
        public Audio_CardAdapter(Context context, ArrayList<byte[]> items) {
            this.context = context;
            this.items = items;
        }

       public Audio_CardAdapter(Context context, ArrayList<byte[]> items, Listener callback) {
        selectedIndices = new ArrayList<>(16);
        this.callback = callback;
        this.context = context;
        this.items = items;
    }

/**
 * Reads from the shared static path list rather than from items, so that list must match the
 * adapter's positions.
 */
public File getItemfile(int index){
        return AudioShowCase.imagesArrayListPaths.get(index);
    }

     public byte[] getItembytes(int index){
        return AudioShowCase.bytesArrayList.get(index);
    }

    /**
     * Returns the live list, so a caller that changes it alters the selection without any notify
     * call or listener update.
     */
    public List<Integer> getSelectedIndices()
    {
        return selectedIndices;
    }
    @Override
    public void setSelected(int index, boolean selected) {
        // Toggles only when the requested state differs from the current one, so a drag that
        // repeats the same value leaves the selection and the reported count alone.
        if (selected != selectedIndices.contains(index)) {
            toggleSelected(index);
        }
    }
    public void toggleSelected(int index) {
        if (selectedIndices.contains(index))
        {
            // The cast calls remove(Object) and drops the value; remove(int) would drop the
            // element at that slot instead, e.g. with [5, 2] and index 2, remove(2) would throw
            // while remove((Integer) 2) leaves [5].
            selectedIndices.remove((Integer)index);
        }
        else
        {
            selectedIndices.add(index);
        }
        // Rebinding only this position lets onBindViewHolder switch its overlay and alpha.
        notifyItemChanged(index);
        if ( callback != null ) {
            callback.onSelectionChanged(selectedIndices.size());
        }
    }


    public void clearSelected() {
        // An empty selection returns early, skipping a full redraw and a repeated
        // onSelectionChanged(0).
        if ( selectedIndices.isEmpty() ) {
            return;
        }
        selectedIndices.clear();
        // Any visible card may have been selected, so all are rebound to drop their overlays.
        notifyDataSetChanged();
        if ( callback != null ) {
            callback.onSelectionChanged(0);
        }
    }

        public void setItems(ArrayList<byte[]> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    
        public void insertItems(byte[] item, int index) {
            items.add(index, item);
            notifyItemInserted(index);
        }
    
        /**
         * Creates the list on first use and notifies the new last position, e.g. after growing
         * from 3 to 4 items it notifies position 3.
         */
        public void addBitmap(byte[] item) {
            if ( items == null ) {
                items = new ArrayList<>();
            }
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    
        @Override
        public Audio_CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the parent's layout params apply while RecyclerView itself
            // adds the view.
            View view = LayoutInflater.from(context).inflate(R.layout.item_card_audio, parent, false);
            return new Audio_CardAdapter.ViewHolder(view, callback);
        }
    
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
             try {
                File child = getItemfile(position);

                String name = FileUtils.getFileNameNoExtension(child);

                holder.title.setText(name);
                holder.size.setText(FileUtils.getSize(child));

            } catch(Exception e) {

            }

        // Both overlay and alpha are set in each branch because a recycled holder keeps the look
        // of the item it showed before.
        if ( selectedIndices.contains(position) ) {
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



         /**
          * Decodes an image at reduced size in two passes: the first reads only the dimensions,
          * then inSampleSize is set to the larger ceiling ratio of source to target and the second
          * decodes pixels. For a 4000x3000 image and a 400x400 target, heightRatio is ceil(7.5) =
          * 8 and widthRatio is 10, so inSampleSize is 10, which BitmapFactory rounds down to a
          * power of two, here 8.
          */
         public static Bitmap shrinkmethod(byte[] data, int width,int height){


	BitmapFactory. Options bmpFactoryOptions = new BitmapFactory.Options();
	bmpFactoryOptions.inJustDecodeBounds = true;
	
                Bitmap bitmap = BitmapFactory.decodeByteArray(data , 0,data.length,bmpFactoryOptions);

	 int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
							/ (float) height);
			int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
							/ (float) width);

	 // Only shrinks; when neither ratio exceeds 1 the default sample size is kept and the image
	 // decodes at full size.
	 if (heightRatio > 1 || widthRatio > 1)
	{
		if (heightRatio > widthRatio)
		{
			bmpFactoryOptions.inSampleSize = heightRatio;
		} else
		{
			bmpFactoryOptions.inSampleSize = widthRatio;
		}
	}


	// Must be cleared, or the second decode would again return only the bounds and no bitmap.
	bmpFactoryOptions.inJustDecodeBounds = false;

	bitmap=BitmapFactory.decodeByteArray(data , 0,data.length,bmpFactoryOptions);

    return bitmap;


}

 @Override
    public boolean isIndexSelectable(int index) {
        //this can be implemented for conditions in which you want to disallow selecting certain items.
        return true;
    }

    /**
     * Implemented by the hosting screen; onSelectionChanged receives the number of selected
     * positions after each toggle or clear.
     */
    public interface Listener {
    void onClick(int index);

    void onLongClick(int index);

    void onSelectionChanged(int count);
}
    }
