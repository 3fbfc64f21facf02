/*
 * View holder hooks called when a drag or swipe starts and ends.
 */
package com.zendatra.kodiplay.drag;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
