package com.raltazo.intell.sra.main.adapter;

import android.content.Context;

import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;

/**
 * Albums of one cherry pick, as cards.
 */
public class AlbumListAdapter extends AlbumCardAdapter<AlbumBean> {

    public AlbumListAdapter(Context context) {
        super(context);
    }
}
