package com.raltazo.intell.sra.main.adapter;

import android.content.Context;

/**
 * Story albums of one category, as cards.
 */
public class StoryListAdapter extends ClassifyAlbumListAdapter {

    public StoryListAdapter(Context context) {
        super(context);
    }
}
