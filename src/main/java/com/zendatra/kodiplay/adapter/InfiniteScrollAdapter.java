/*
 * Receives list data for a scrolling view: setData replaces it, and appendData adds a page.
 */
package com.zendatra.kodiplay.adapter;

import java.util.List;

public interface InfiniteScrollAdapter<Type> {
    void setData(List<Type> data);
    void appendData(List<Type> data);
}
