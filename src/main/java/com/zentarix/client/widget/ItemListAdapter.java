/*
 * Base adapter that serves items directly from the list passed in, held by reference, so later
 * changes to that list show through getCount and getItem. Subclasses supply getView and build rows
 * with the inflater, which is created once from the constructor's context. Item ids are just
 * positions, so hasStableIds reports false.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adds the {@link LayoutInflater} to {@link BaseAdapter} and simplifies set up the inflater
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<T> items;

    public ItemListAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Gets the inflater
     */
    protected LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
