/*
 * Listener asked to begin dragging a given RecyclerView view holder.
 */
package com.zendatra.kodiplay.drag;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
