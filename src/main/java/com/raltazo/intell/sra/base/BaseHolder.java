/*
 * RecyclerView holder that inflates the given layout against its parent without attaching it,
 * leaving attachment to RecyclerView; refreshData does nothing unless a subclass overrides it to
 * bind an item.
 */
package com.raltazo.intell.sra.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * BaseHolder
 */

public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(int viewId, ViewGroup parent, int viewType) {
        super(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(viewId, parent, false));
    }

    public void refreshData(T t, int position) {
    }
}
