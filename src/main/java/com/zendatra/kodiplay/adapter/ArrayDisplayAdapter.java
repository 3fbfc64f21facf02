/*
 * Wraps each item of a list or array in a ValueHolder so an ArrayAdapter can hold null entries,
 * and can put a null entry first as a choice of no value. Row and drop-down text comes from
 * getDisplay, not the holder's toString. An optional DisplayAdapter formats items, and
 * nullDisplay_ is the text for null. getItemPosition finds an item's index by equality, with two
 * nulls counting as equal. The setters return this so they can be chained.
 */
package com.zendatra.kodiplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayDisplayAdapter<T> extends ArrayAdapter<ArrayDisplayAdapter.ValueHolder<T>> {
    /**
     * Text for the null entry, empty unless setNullDisplay changes it.
     */
    private String nullDisplay_ = "";
    private DisplayAdapter<T> displayAdapter_;

    public ArrayDisplayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, wrap(objects));
    }

    /**
     * When nullOption is true, null is inserted at index 0 and every item shifts by one, so [a, b]
     * becomes [null, a, b].
     */
    public ArrayDisplayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects, boolean nullOption) {
        super(context, resource, addNullOption(objects, nullOption));
    }

    public ArrayDisplayAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, wrap(Arrays.asList(objects)));
    }

    public ArrayDisplayAdapter(@NonNull Context context, int resource, @NonNull T[] objects, boolean nullOption) {
        super(context, resource, addNullOption(Arrays.asList(objects), nullOption));
    }

    public ArrayDisplayAdapter<T> setNullDisplay(String display) {
        nullDisplay_ = display;
        return this;
    }

    public ArrayDisplayAdapter<T> setDisplayAdapter(DisplayAdapter<T> displayAdapter) {
        displayAdapter_ = displayAdapter;
        return this;
    }

    /**
     * With a formatter, null maps to nullDisplay_, unless that was set to null, in which case the
     * formatter receives the null itself. Without a formatter, null maps to nullDisplay_ and any
     * other item to its toString.
     */
    public String getDisplay(T item) {
        if(displayAdapter_ != null) {
            if(item == null && nullDisplay_ != null) {
                return nullDisplay_;
            } else {
                return displayAdapter_.getDisplay(item);
            }
        } else {
            if(item == null) {
                return nullDisplay_;
            } else {
                return item.toString();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The layout given as resource must inflate to a TextView for this cast; the text
        // ArrayAdapter set from toString is then replaced.
        TextView view = (TextView)super.getView(position, convertView, parent);
        view.setText(getDisplay(getItem(position).getValue()));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView)super.getDropDownView(position, convertView, parent);
        view.setText(getDisplay(getItem(position).getValue()));
        return view;
    }

    /**
     * Linear scan that returns AbsListView.INVALID_POSITION when nothing matches; with the null
     * option, a null item is found at 0.
     */
    public int getItemPosition(T item) {
        for (int x = 0; x < getCount(); x++) {
            if(isSame(item, getItem(x).getValue())) {
                return x;
            }
        }
        return AbsListView.INVALID_POSITION;
    }

    private boolean isSame(T item, T value) {
        if(item == null) {
            return value == null;
        } else if(value == null) {
            return false;
        } else {
            return item.equals(value);
        }
    }

    private static <T> List<ValueHolder<T>> addNullOption(List<T> objects, boolean nullOption) {
        if(nullOption) {
            // Copies first, because the list from Arrays.asList is fixed-size and add would throw,
            // and so the caller's list is left unchanged.
            objects = new ArrayList<>(objects);
            objects.add(0, null);
        }
        return wrap(objects);
    }

    private static <T> List<ValueHolder<T>> wrap(List<T> objects) {
        List<ValueHolder<T>> result = new ArrayList<>();
        for(T obj : objects) {
            result.add(new ValueHolder<>(obj));
        }
        return result;
    }


    public interface DisplayAdapter<T> {
        String getDisplay(T item);
    }

    public static class ValueHolder<T> {
        private T value_;

        public ValueHolder(T value) {
            value_ = value;
        }

        public T getValue() {
            return value_;
        }

        @NonNull
        @Override
        public String toString() {
            // Null shows as empty text in any place that falls back to toString.
            return value_ == null ? "" : value_.toString();
        }
    }
}
