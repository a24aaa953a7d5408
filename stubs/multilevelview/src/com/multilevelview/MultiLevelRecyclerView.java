// Stand-in for the com.multilevelview library, written for this project.
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/**
 * RecyclerView for a MultiLevelAdapter. toggleItemsGroup expands or collapses the item at a
 * position. A tap on a row toggles it while toggle-on-click is on (the default) and the item click
 * listener is still attached. In accordion mode, expanding an item first collapses the other
 * expanded items of its level.
 */
public class MultiLevelRecyclerView extends RecyclerView {

    private boolean toggleItemOnClick = true;
    private boolean accordion = false;
    private OnItemTouchListener itemClickListener;

    public MultiLevelRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MultiLevelRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiLevelRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final GestureDetector gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
        itemClickListener = new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && gestureDetector.onTouchEvent(e) && toggleItemOnClick) {
                    int position = rv.getChildAdapterPosition(child);
                    if (position != NO_POSITION) {
                        toggleItemsGroup(position);
                    }
                }
                // The row's own click handling still gets the touch.
                return false;
            }
        };
        addOnItemTouchListener(itemClickListener);
    }

    /**
     * Detaches the item click listener, so taps on rows no longer toggle them.
     */
    public void removeItemClickListeners() {
        if (itemClickListener != null) {
            removeOnItemTouchListener(itemClickListener);
            itemClickListener = null;
        }
    }

    public void setToggleItemOnClick(boolean toggleItemOnClick) {
        this.toggleItemOnClick = toggleItemOnClick;
    }

    public void setAccordion(boolean accordion) {
        this.accordion = accordion;
    }

    /**
     * Expands the item at position if it is collapsed, else collapses it. Items without children
     * and positions outside the list are left alone.
     */
    public void toggleItemsGroup(int position) {
        if (!(getAdapter() instanceof MultiLevelAdapter)) {
            return;
        }
        MultiLevelAdapter adapter = (MultiLevelAdapter) getAdapter();
        List<RecyclerViewItem> items = adapter.getRecyclerViewItems();
        if (position < 0 || position >= items.size()) {
            return;
        }
        RecyclerViewItem item = items.get(position);
        if (!item.hasChildren()) {
            return;
        }
        if (item.isExpanded()) {
            collapse(adapter, items, position);
        } else {
            if (accordion) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    RecyclerViewItem other = items.get(i);
                    if (other != item && other.isExpanded() && other.getLevel() == item.getLevel()) {
                        collapse(adapter, items, i);
                    }
                }
                position = items.indexOf(item);
            }
            List<RecyclerViewItem> children = item.getChildren();
            items.addAll(position + 1, children);
            item.setExpanded(true);
            adapter.notifyItemChanged(position);
            adapter.notifyItemRangeInserted(position + 1, children.size());
        }
    }

    /**
     * Removes every shown descendant of the item at position and marks them all collapsed, so a
     * later expand shows only the direct children again.
     */
    private void collapse(MultiLevelAdapter adapter, List<RecyclerViewItem> items, int position) {
        RecyclerViewItem item = items.get(position);
        int count = collapseCount(item);
        items.subList(position + 1, position + 1 + count).clear();
        adapter.notifyItemChanged(position);
        adapter.notifyItemRangeRemoved(position + 1, count);
    }

    /**
     * Collapses item and its descendants and returns how many rows they had shown.
     */
    private int collapseCount(RecyclerViewItem item) {
        if (!item.isExpanded()) {
            return 0;
        }
        item.setExpanded(false);
        int count = 0;
        for (RecyclerViewItem child : item.getChildren()) {
            count += 1 + collapseCount(child);
        }
        return count;
    }
}
