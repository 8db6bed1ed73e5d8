/*
 * Shows a category's TopStoryBean items with the shared card binding, which needs only their
 * AlbumBean cover and name.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;

import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryBean;

/**
 * Albums of one category, as cards.
 */
public class ClassifyAlbumListAdapter extends AlbumCardAdapter<TopStoryBean> {

    public ClassifyAlbumListAdapter(Context context) {
        super(context);
    }
}
