// Stand-in for drag-select-recyclerview: the adapter side of drag selection, as the app's adapters implement it.
package com.afollestad.dragselectrecyclerview;

public interface IDragSelectAdapter {

    void setSelected(int index, boolean selected);

    boolean isIndexSelectable(int index);
}
