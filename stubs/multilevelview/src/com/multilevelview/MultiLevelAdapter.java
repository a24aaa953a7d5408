// Stand-in for the com.multilevelview library, written for this project.
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/**
 * Adapter over the visible rows. The list passed in is the list of rows shown: expanding an item
 * inserts its children into that same list after it, and collapsing removes them again, so a
 * subclass may index either this list or its own reference to it. Subclasses create and bind the
 * row views.
 */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RecyclerViewItem> recyclerViewItems;

    @SuppressWarnings("unchecked")
    public MultiLevelAdapter(List<? extends RecyclerViewItem> recyclerViewItems) {
        this.recyclerViewItems = (List<RecyclerViewItem>) recyclerViewItems;
    }

    public List<RecyclerViewItem> getRecyclerViewItems() {
        return recyclerViewItems;
    }

    @Override
    public int getItemCount() {
        return recyclerViewItems.size();
    }
}
