/*
 * Turns each AlbumBean in the list into one card. onCreateViewHolder inflates the card layout into
 * a CardViewHolder, and onBindViewHolder first lets the base class attach the click handler, then
 * loads the cover through Glide with rounded corners and sets the name. The type bound lets
 * subclasses hold AlbumBean subtypes and still share this binding.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Grid of album cards (rounded cover and name), no header: position = data index. Shared by the
 * album, category and story grids.
 */
abstract class AlbumCardAdapter<T extends AlbumBean> extends BaseRecyclerViewAdapter<T> {

    AlbumCardAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inner_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Keeps the base click handling; without this call the cards would not report clicks.
        super.onBindViewHolder(viewHolder, position);
        CardViewHolder holder = (CardViewHolder) viewHolder;
        AlbumBean album = datas.get(position);
        // DiskCacheStrategy.ALL stores both the downloaded cover and the rounded result, so a card
        // bound again after scrolling can reuse the transformed image.
        Glide.with(context)
                .load(album.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context))
                .into(holder.iv);
        holder.tv_name.setText(album.getName());
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv_name;

        CardViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
