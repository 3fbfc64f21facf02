/*
 * Adapter hooks for reordering, swipe-dismissing and enabling drag of items.
 */
package com.zendatra.kodiplay.drag;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onDragFinished();

    void onItemDismiss(int position);

    boolean isDragEnabled();
}
