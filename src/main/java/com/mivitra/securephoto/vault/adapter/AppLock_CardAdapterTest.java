/*
 * Shows each ResolveInfo's icon, label and lock marker with drag selection, as AppLock_CardAdapter
 * does, seeding the selection from the apps DatabaseHelper reports as locked, but routes positions
 * through a view-type switch and getRealPosition. getItemViewType returns CONTENT for every
 * position, so onCreateViewHolder always builds a holder with click listeners, onBindViewHolder
 * always takes the content branch, and getRealPosition leaves positions unchanged. The selection
 * holds positions in resolveInfos, is changed by toggleSelected and clearSelected, and is read
 * again at each bind. Taps and long presses reach the Listener with the mapped position.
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
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.R;
import com.mivitra.securephoto.vault.ShowCase;
import com.mivitra.securephoto.vault.TinyDB;
import com.mivitra.securephoto.vault.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppLock_CardAdapterTest extends RecyclerView.Adapter<AppLock_CardAdapterTest.ViewHolder>
        implements IDragSelectAdapter {
    private static final int CONTENT = 0;
    private static final int AD = 1;
    private static final int LIST_AD_DELTA = 5; // the delta on which native ad views should appear in the list
    int fbAdColor;
    DatabaseHelper databaseHelper;
    PackageManager pm;
    TinyDB tinyDB;
    // holds the selected indices
    private List<Integer> selectedIndices;
    private Context context;
    private Listener callback;
    private List<ResolveInfo> resolveInfos = new ArrayList<>();

    public AppLock_CardAdapterTest(Context context, List<ResolveInfo> resolveInfos) {
        this.context = context;
        this.resolveInfos = resolveInfos;
    }

    public AppLock_CardAdapterTest(Context context, List<ResolveInfo> resolveInfos, Listener callback) {
        selectedIndices = new ArrayList<>();
        this.callback = callback;
        this.context = context;
        this.resolveInfos = resolveInfos;
        pm = context.getPackageManager();
        databaseHelper = new DatabaseHelper(context);
        tinyDB = new TinyDB(context);
        NightModeUtils mNightModeUtils = new NightModeUtils(context);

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
        if (mNightModeUtils.isNightModeEnabled()) {
            fbAdColor = context.getResources().getColor(R.color.nav_dark_1);
        } else {
            fbAdColor = context.getResources().getColor(R.color.primaryCardBackgroundColor);
        }
    }

    public File getItemfile(int position) {
        return ShowCase.imagesArrayListPaths.get(position);
    }

    public File getItembytes(int position) {
        return ShowCase.imagesArrayListPaths.get(position);
    }

    public List<Integer> getSelectedIndices() {
        return selectedIndices;
    }

    /**
     * Flips one position in or out of the selection and returns the new state, true when it is now
     * selected; it neither redraws the row nor calls the Listener.
     */
    public boolean toggleSelected(int index) {
        if (selectedIndices.contains(index)) {
            // Boxing the index makes List.remove drop the matching value rather than the element
            // at that list position.
            selectedIndices.remove(Integer.valueOf(index));
            return false;
        } else {
            selectedIndices.add(index);
            return true;
        }
    }

    public void clearSelected() {
        // An empty selection skips the redraw and the onSelectionChanged call.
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
     * index must lie between 0 and the list size, or List.add throws; only the new row is
     * announced.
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
    public int getItemViewType(int position) {
        // Every position is CONTENT, so no row is ever built as an ad view.
        return CONTENT;
    }

    @Override
    public AppLock_CardAdapterTest.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // isAdView is false, so the holder wires its click listeners and looks up its image,
        // overlay, text and lock views.
        return new ViewHolder(inflater.inflate(R.layout.appitem, parent, false), callback, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case CONTENT:
            default:

                // position is mapped before it indexes both resolveInfos and selectedIndices, so
                // the marker and the app shown in a row come from the same index.
                position = getRealPosition(position);

                Glide.with(context).load(resolveInfos.get(position).loadIcon(pm)).into(holder.imageView);
                holder.textView.setText(resolveInfos.get(position).loadLabel(pm));

                // While the "applock" flag is off, every row is dimmed to half opacity and stops
                // taking taps; both branches set both values, so a recycled row never keeps the
                // state of its last use.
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
                break;
        }

    }

    // maps an adapter position to an index in resolveInfos; the list shows no ad slots
    private int getRealPosition(int position) {

        return position;
    }

    @Override
    public void setSelected(int index, boolean selected) {
        // The selected flag is ignored; redrawing the row makes onBindViewHolder read
        // selectedIndices again.
        notifyItemChanged(index);
    }

    /**
     * index goes straight into resolveInfos without passing through getRealPosition.
     */
    public ResolveInfo getItem(int index) {
        return resolveInfos.get(index);
    }

    @Override
    public int getItemCount() {
        // getItemViewType makes no ad rows, so none are counted
        return resolveInfos.size();
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Every row, whatever its enabled state, can be drag selected.
        return true;
    }

    public interface Listener {
        void onClick(int index);

        void onLongClick(int index);

        void onSelectionChanged(int count);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        private final Listener callback;
        private ImageView imageView, overlay, lock;
        private TextView textView;

        public ViewHolder(View itemView, Listener callback, boolean isAdView) {
            super(itemView);
            this.callback = callback;
            // we don't set click listeners for native ad views
            if (!isAdView) {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                imageView = itemView.findViewById(R.id.image_card);
                overlay = itemView.findViewById(R.id.image_card_overlay);
                textView = itemView.findViewById(R.id.textDetails);
                lock = itemView.findViewById(R.id.image_card_lock);
            }
        }

        @Override
        public void onClick(View v) {
            // The inner holder calls the outer adapter's private getRealPosition, so the Listener
            // gets the same index onBindViewHolder used for this row.
            if (callback != null) callback.onClick(getRealPosition(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View v) {
            if (callback != null) callback.onLongClick(getRealPosition(getAdapterPosition()));
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
