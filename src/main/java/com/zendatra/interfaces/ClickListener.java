package com.zendatra.interfaces;

import android.view.View;

/**
 * Click and long click on a list item. The adapters pass a null view.
 */
public interface ClickListener<T> {

	void itemClicked(View view, int position, T item);

	void itemLongClicked(View view, int position, T item);
}
