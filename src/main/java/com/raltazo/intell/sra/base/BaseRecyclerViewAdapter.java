/*
 * Keeps rows in its own list, which subclasses read through datas when binding, and gives each
 * bound row a click handler that forwards to the one registered listener.
 */
package com.raltazo.intell.sra.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter holding its list. A click on a row reports the row's adapter position.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> datas = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public List<T> getDatas() {
        return datas;
    }

    /**
     * Replaces the contents (null empties them) without notifying.
     */
    public void setDatas(List<T> datas) {
        // Passing this adapter's own list would otherwise clear it before addAll copies from it,
        // which would leave the adapter empty.
        if (datas == this.datas) {
            return;
        }
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

    public void addDatas(List<T> datas) {
        // A null list makes addAll throw NullPointerException, unlike setDatas.
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Subclasses get click reporting only when their onBindViewHolder calls this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at click time, not captured at bind time, so it follows
                    // later inserts and removals; it can be RecyclerView.NO_POSITION if the row
                    // has left the adapter.
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
