/*
 * Feeds a RecyclerView with one row per ResolveInfo, showing the app's icon, its label and a
 * locked or unlocked marker, and takes part in drag selection through IDragSelectAdapter. The
 * selection is a list of row positions. It is seeded at construction from the apps that
 * DatabaseHelper reports as locked, changed by toggleSelected and clearSelected, and read again
 * each time a row is bound. Rows are greyed out and disabled while the TinyDB flag "applock" is
 * false. Taps and long presses go to the Listener with the row position.
 */
package com.mivitra.securephoto.vault.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.bumptech.glide.Glide;
import com.mivitra.securephoto.vault.R;
import com.mivitra.securephoto.vault.ShowCase;
import com.mivitra.securephoto.vault.TinyDB;
import com.mivitra.securephoto.vault.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppLock_CardAdapter extends RecyclerView.Adapter<AppLock_CardAdapter.ViewHolder>
        implements IDragSelectAdapter {
    DatabaseHelper databaseHelper;
    PackageManager pm;
    TinyDB tinyDB;
    // holds the selected indices
    private List<Integer> selectedIndices;
    private Context context;
    private Listener callback;
    private List<ResolveInfo> resolveInfos = new ArrayList<>();

    public AppLock_CardAdapter(Context context, List<ResolveInfo> resolveInfos) {
        this.context = context;
        this.resolveInfos = resolveInfos;
    }

    public AppLock_CardAdapter(Context context, List<ResolveInfo> resolveInfos, Listener callback) {
        selectedIndices = new ArrayList<>();
        this.callback = callback;
        this.context = context;
        this.resolveInfos = resolveInfos;
        pm = context.getPackageManager();
        databaseHelper = new DatabaseHelper(context);
        tinyDB = new TinyDB(context);
        // apps already stored as locked start out selected
        int counter = 0;
        // counter runs alongside the loop, so each stored index is the app's position in
        // resolveInfos; for apps A, B, C with only B locked, selectedIndices becomes [1].
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (databaseHelper.isAppLocked(String.valueOf(resolveInfo.activityInfo.packageName))) {
                selectedIndices.add(counter);
            }
            counter++;
        }
    }

    public File getItemfile(int position) {
        return ShowCase.imagesArrayListPaths.get(position);
    }

    public List<Integer> getSelectedIndices() {
        return selectedIndices;
    }

    /**
     * Flips one position in or out of the selection and returns the new state, true when it is now
     * selected; it does not redraw the row or call the Listener itself.
     */
    public boolean toggleSelected(int index) {
        if (selectedIndices.contains(index)) {
            // Boxing the index makes List.remove drop the matching value; remove(int) would
            // instead drop whatever sits at that position in the list.
            selectedIndices.remove(Integer.valueOf(index));
            return false;
        } else {
            selectedIndices.add(index);
            return true;
        }
    }

    public void clearSelected() {
        // With nothing to clear there is no redraw and no onSelectionChanged call.
        if (selectedIndices.isEmpty()) {
            return;
        }
        selectedIndices.clear();
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(0);
        }
    }

    public void setItems(List<ResolveInfo> items) {
        resolveInfos = items;
        notifyDataSetChanged();
    }

    /**
     * index must lie between 0 and the list size, or List.add throws; only that one new row is
     * announced to the RecyclerView.
     */
    public void insertItems(ResolveInfo item, int index) {
        resolveInfos.add(index, item);
        notifyItemInserted(index);
    }

    public void addItem(ResolveInfo item) {
        if (resolveInfos == null) resolveInfos = new ArrayList<>();
        resolveInfos.add(item);
        // The new item sits last, so its position is size minus one: three items after the add
        // give position 2.
        notifyItemInserted(resolveInfos.size() - 1);
    }

    @Override
    public AppLock_CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppLock_CardAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appitem, parent, false), callback);
    }

    @Override
    public void onBindViewHolder(AppLock_CardAdapter.ViewHolder holder, final int position) {

        Glide.with(context).load(resolveInfos.get(position).loadIcon(pm)).into(holder.imageView);
        holder.textView.setText(resolveInfos.get(position).loadLabel(pm));

        // While the "applock" flag is off, every row is dimmed to half opacity and stops taking
        // taps; both branches set both values, so a recycled row never keeps the state of its last
        // use.
        if (!tinyDB.getBoolean("applock")) {
            holder.itemView.setEnabled(false);
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1.0f);
        }

        if (selectedIndices.contains(position)) {
            holder.lock.setImageResource(R.drawable.locked);
        } else {
            holder.lock.setImageResource(R.drawable.unlocked);
        }

    }

    // to handle overlay visibility toggle on selection, need to override this to handle
    // visibility toggling for partially visible views i.e. when scrolling
    @Override
    public void setSelected(int index, boolean selected) {
        // The selected flag is ignored here; redrawing the row makes onBindViewHolder read
        // selectedIndices again.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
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

    /**
     * Looks up the row's views once and forwards taps and long presses to the adapter's Listener
     * with the position RecyclerView reports at the moment of the event.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final Listener callback;
        private ImageView imageView, overlay, lock;
        private TextView textView;

        public ViewHolder(View itemView, Listener callback) {
            super(itemView);
            this.callback = callback;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imageView = itemView.findViewById(R.id.image_card);
            overlay = itemView.findViewById(R.id.image_card_overlay);
            textView = itemView.findViewById(R.id.textDetails);
            lock = itemView.findViewById(R.id.image_card_lock);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) callback.onClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (callback != null) callback.onLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    }
}
