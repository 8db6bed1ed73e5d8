/*
 * Lists TopStoryDetailBean titles, one row each, with a running number; the base class supplies
 * the list and the click reporting, which onBindViewHolder keeps by calling super first.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;

/**
 * Tracks of a story album, numbered from 1, no header.
 */
public class StoryDetailAdapter extends BaseRecyclerViewAdapter<TopStoryDetailBean> {

    public StoryDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Position 0 shows "1". The number is made a String because TextView.setText(int) would
        // read an int as a string resource id.
        holder.tv_number.setText((position + 1) + "");
        holder.tv_name.setText(datas.get(position).getTitle());
    }

    /**
     * Holds the number and title views, found once at creation, so binding does no lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_number;
        TextView tv_name;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
