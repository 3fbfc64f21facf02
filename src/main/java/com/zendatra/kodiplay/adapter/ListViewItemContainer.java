/*
 * Receives row events from ListItemViewAdapter, each with the row's adapter position.
 */
package com.zendatra.kodiplay.adapter;

public interface ListViewItemContainer {
    void itemSelected(int adapterpPosition);
    boolean itemLongClick(int adapterpPosition);
    void itemExpanded(int adapterpPosition);
    void itemViewItems(int adapterpPosition);
}
