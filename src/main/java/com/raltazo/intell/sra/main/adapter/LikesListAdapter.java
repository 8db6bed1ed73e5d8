/*
 * Shows a list of liked items behind one header row in a RecyclerView, and lets the user remove an
 * item through a service call. Row 0 is always the header, and each later row maps to the
 * inherited data list at position minus one, so getItemCount, getItemViewType and onBindViewHolder
 * all rely on that one-row offset. Tapping a row's delete view sends a request through
 * DelClickListener. On success the item is dropped from the list and the whole adapter is
 * refreshed, which rebinds every row with fresh indices. One LoadingView is created on the first
 * delete and reused by later ones.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopLikesBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class LikesListAdapter extends BaseRecyclerViewAdapter {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; the header
     * type is only returned for position 0.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * Created by the first delete and then shared by every DelClickListener, since they are inner
     * classes of this adapter.
     */
    private LoadingView mLoadingView=null;

    public LikesListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only returns these two types, so viewHolder is always assigned before it
        // is returned.
        switch (viewType) {
            case TYPE_HEAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_head, parent, false);
                viewHolder = new HeadViewHolder(view);
                break;
            case TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }

        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // Starts at 1 for the header, so a null or empty list still yields one row; for example,
        // three liked items give a count of 4.
        int count = 1;
        if (datas != null && datas.size() > 0) {
            count += datas.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // The header row binds nothing. Content rows subtract one from the position to reach their
        // item; for example, position 3 reads datas index 2 and displays the number 3.
        if (!(viewHolder instanceof HeadViewHolder)) {
            final int index = position - 1;//去除顶部的position
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            TopLikesBean mTopLikesBean = (TopLikesBean) datas.get(index);
            holder.tv_number.setText(position + "");
            holder.tv_name.setText(mTopLikesBean.getName());
            holder.tv_type.setText(mTopLikesBean.getAlbum());
            // The listener keeps the index as it was at bind time; after a deletion,
            // notifyDataSetChanged rebinds the rows, so each listener gets its new index.
            holder.tv_item_delete.setOnClickListener(new DelClickListener(index));
            holder.item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Passes the data index rather than the adapter position, and a null view.
                        onItemClickListener.onItemClick(null, index);
                    }
                }
            });
        }
    }

    /**
     * 获取所有收藏项的ID
     *
     * @return List
     */
    public List<String> getAliIds() {
        // Collects the ID of every item in list order; a null or empty list yields an empty list,
        // never null.
        List<String> aliIds = new ArrayList<>();
        if (datas != null && datas.size() > 0) {
            for (Object object : datas) {
                TopLikesBean likesBean = (TopLikesBean) object;
                aliIds.add(likesBean.getId());
            }
        }
        return aliIds;
    }

    /**
     * 普通选项的ViewHolder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout item_root;
        public TextView tv_number;
        public TextView tv_type;
        public TextView tv_name;
        public TextView tv_item_delete;

        ItemViewHolder(View itemView) {
            super(itemView);
            item_root = (LinearLayout) itemView.findViewById(R.id.item_root);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_item_delete = (TextView) itemView.findViewById(R.id.tv_item_delete);
        }
    }

    /**
     * 标题的ViewHolder
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 取消收藏
     */
    class DelClickListener implements View.OnClickListener {
        /**
         * Data index of the row, which is the adapter position minus one.
         */
        private int index;

        public DelClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            delLikes();
        }

        /**
         * 取消收藏
         */
        private void delLikes() {
            // The same loading view is shown before the request and dismissed in both the success
            // and the error callback.
            if(mLoadingView==null){
                mLoadingView=new LoadingView(context);
            }
            mLoadingView.showLoadingView();
            // The item is read at click time, using the index captured when the row was bound.
            TopLikesBean mTopLikesBean = (TopLikesBean) datas.get(index);
            RaltazoSDK.getService(TopService.class).delLikes(mTopLikesBean.getId(), new RaltazoRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    mLoadingView.dismissLoadingView();
                    @SuppressWarnings("unchecked")
                    TopResult<Boolean> result = (TopResult) data;
                    // The reply carries a boolean model. Only true removes the item locally and
                    // refreshes the list; false leaves the list untouched and shows a failure
                    // message.
                    if (result.getModel()) {
                        datas.remove(index);
                        notifyDataSetChanged();
                        Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onException(RaltazoHttpException raltazoHttpException) {
                    // On a request error the list is left as it is and only a failure message is
                    // shown.
                    mLoadingView.dismissLoadingView();
                    Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
