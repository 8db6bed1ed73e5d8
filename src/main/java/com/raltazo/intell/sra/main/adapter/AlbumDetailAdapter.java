/*
 * Shows an album screen as one header row followed by numbered track rows. getItemViewType makes
 * position 0 the header and every later position a track, and onBindViewHolder maps position p to
 * datas index p - 1. initHead stores the cover URL and tip text and calls notifyDataSetChanged so
 * the header redraws. getAliIds reads the same datas list to return each track's ali_id as a
 * string, in list order.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.view.BlurTransformation;
import com.raltazo.intell.sra.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAdapter extends BaseRecyclerViewAdapter {

    /**
     * Header data set by initHead; until then the header binds with these initial values.
     */
    private String mAlbumUrl = "";
    private String tip = "";
    /**
     * getItemViewType only ever returns these two values, so the switch in onCreateViewHolder
     * covers each case it receives.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;

    public AlbumDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_HEAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_head, parent, false);
                viewHolder = new HeadViewHolder(view);
                break;
            case TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_detail, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the header, so the header shows even when datas is null or empty; five
        // tracks give six rows.
        int count = 1;
        if (datas != null && datas.size() > 0) {
            count += datas.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof HeadViewHolder) {
            HeadViewHolder holder = (HeadViewHolder) viewHolder;
            // The same cover URL is loaded twice: blurred as the header background, and with
            // rounded corners and full disk caching as the album art.
            Glide.with(context).load(mAlbumUrl).crossFade(100).bitmapTransform(new BlurTransformation(context, 23, 4)).into(holder.iv_bg);
            Glide.with(context).load(mAlbumUrl).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(context)).into(holder.iv_album);
            holder.tv_tip.setText(tip);
        } else if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Index shifted by one to skip the header; the number label uses the adapter position
            // itself, so position 1 shows datas[0] labelled "1".
            TopStoryDetailBean mTopStoryDetailBean = (TopStoryDetailBean) datas.get(position - 1);
            holder.tv_number.setText(position + "");
            holder.tv_name.setText(mTopStoryDetailBean.getTitle());
        }
    }

    /**
     * Returns an empty list when there is no data; every element of datas is cast to
     * TopStoryDetailBean, and each ali_id is turned into a string by concatenation.
     */
    public List<String> getAliIds() {
        List<String> aliIds = new ArrayList<>();
        if (datas != null && datas.size() > 0) {
            for (Object object : datas) {
                TopStoryDetailBean tsdb = (TopStoryDetailBean) object;
                aliIds.add(tsdb.getAli_id() + "");
            }
        }
        return aliIds;
    }

    public void initHead(String albumUrl, String tip) {
        mAlbumUrl = albumUrl;
        // Wraps the tip in quotation marks after a fixed prefix, so tip "X" is shown as "我想听X" in
        // quotes.
        this.tip = "\"我想听" + tip + "\"";
        // Rebinds every row, which is how the header picks up the new URL and tip.
        notifyDataSetChanged();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_bg;
        public ImageView iv_album;
        public TextView tv_tip;

        HeadViewHolder(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
            iv_album = (ImageView) itemView.findViewById(R.id.iv_album);
            tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_number;
        public TextView tv_name;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
