// Stand-in for the com.multilevelview library, written for this project.
package com.multilevelview.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a MultiLevelRecyclerView: its level (0 for top rows), its children and whether they
 * are shown.
 */
public class RecyclerViewItem {

    private final int level;
    private final List<RecyclerViewItem> children = new ArrayList<>();
    private boolean expanded;

    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void addChildren(List<RecyclerViewItem> children) {
        this.children.addAll(children);
    }

    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
