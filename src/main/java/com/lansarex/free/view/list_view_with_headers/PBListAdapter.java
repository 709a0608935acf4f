/*
 * Hands each row's view and view type to its PBListViewItem and declares one view type per RowType
 * value, so the ListView recycles header rows and list rows separately.
 */
package com.lansarex.free.view.list_view_with_headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List of settings rows and headers; each row builds its own view.
 */
public class PBListAdapter extends ArrayAdapter<PBListViewItem> {

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    private final LayoutInflater mInflater;

    public PBListAdapter(Context context, List<PBListViewItem> items) {
        // Resource id 0 is never used, since getView is overridden and never reaches
        // ArrayAdapter's own inflation.
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 0 or 1, the range that getViewTypeCount allows.
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }
}
