/*
 * Defines a list row that reports its view type, builds or reuses its view, and can be parcelled.
 */
package com.lansarex.free.view.list_view_with_headers;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

public interface PBListViewItem extends Parcelable {
    public abstract int getViewType();
    public abstract View getView(LayoutInflater inflater, View convertView);
}
