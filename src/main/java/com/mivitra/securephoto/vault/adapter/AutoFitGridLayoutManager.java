/*
 * Grid layout manager that derives its column count from the space across the list and a fixed
 * column width, recomputing it on the next layout after the width changes.
 */
package com.mivitra.securephoto.vault.adapter;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {
    /**
     * Starts true so the first layout computes the span count.
     */
    private boolean columnWidthChanged = true;
    private int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Zero, negative or unchanged widths are ignored and keep the current span count.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // E.g. 1080 px across with no padding and columnWidth 300 gives 3 columns; space
            // narrower than one column still gets 1.
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            columnWidthChanged = false;
        }
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // A layout failure is logged and not rethrown, so that pass ends without its children
            // laid out.
            Log.e("err",e.toString());
        }
    }
}
