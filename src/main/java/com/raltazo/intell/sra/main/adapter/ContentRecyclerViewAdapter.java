/*
 * Builds a vertical content page: row 0 is a header with four category shortcuts and two buttons,
 * and each later row is a CherryPickBean section with a title, an "all" link and a horizontal
 * RecyclerView of its AlbumBeans. Taps are passed to the IContentListener given in the
 * constructor: onStory with a label and type key, onSmartSleep, onFavourite, onList for a section
 * and onDetail for an album. Each section holder adds up its inner list's horizontal scroll. When
 * a section row is detached, that total is written into the adapter-wide HORIZONTAL_VIEW_X, and
 * the next first scroll event of any re-armed section holder scrolls its inner list by that amount
 * once.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseHolder;
import com.raltazo.intell.sra.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ContentRecyclerViewAdapter extends RecyclerView.Adapter<BaseHolder> {

    private Context context;
    private List<CherryPickBean> datas;
    private IContentListener mIContentListener;
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * One value shared by all section holders, holding the offset saved by whichever section row
     * was detached most recently; it is not kept per section.
     */
    private int HORIZONTAL_VIEW_X = 0;

    public ContentRecyclerViewAdapter(Context context, IContentListener mIContentListener) {
        this.context = context;
        this.mIContentListener = mIContentListener;
    }

    /**
     * Only stores the reference and calls no notify method, so the caller must refresh the adapter
     * after changing data.
     */
    public void setDatas(List<CherryPickBean> datas) {
        this.datas = datas;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        switch (viewType) {
            case TYPE_HEAD:
                holder = new HeadViewHolder(R.layout.item_content_head, parent, viewType);
                break;
            case TYPE_CONTENT:
                holder = new ItemViewHolder(R.layout.item_content, parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            // The header has no data object; it is bound with null and only uses the call to
            // attach its click listeners.
            holder.refreshData(null, position);
        } else if (holder instanceof ItemViewHolder) {
            // Both the data index and the position passed on are shifted by one to skip the header
            // row.
            holder.refreshData(datas.get(position - 1), position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // One row for the header plus one per section; a null list still shows the header.
        int count = 1;
        if (datas != null) {
            count += datas.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_CONTENT;
    }

    @Override
    public void onViewDetachedFromWindow(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only section rows carry scroll state; detaching one saves its inner list's offset into
        // HORIZONTAL_VIEW_X.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).saveStateWhenDestory();
        }
    }

    private class HeadViewHolder extends BaseHolder {

        private LinearLayout ll_zaojiao;
        private LinearLayout ll_ergedianchang;
        private LinearLayout ll_yingyuqimeng;
        private LinearLayout ll_guoxue;
        private Button btn_smart_sleep_story;
        private Button btn_collect_story;

        public HeadViewHolder(int viewId, ViewGroup parent, int viewType) {
            super(viewId, parent, viewType);
            ll_zaojiao = (LinearLayout) itemView.findViewById(R.id.ll_zaojiao);
            ll_ergedianchang = (LinearLayout) itemView.findViewById(R.id.ll_ergedianchang);
            ll_yingyuqimeng = (LinearLayout) itemView.findViewById(R.id.ll_yingyuqimeng);
            ll_guoxue = (LinearLayout) itemView.findViewById(R.id.ll_guoxue);
            btn_smart_sleep_story = (Button) itemView.findViewById(R.id.btn_smart_sleep_story);
            btn_collect_story = (Button) itemView.findViewById(R.id.btn_collect_story);
        }

        @Override
        public void refreshData(Object data, int position) {
            super.refreshData(data, position);
            // Listeners are reattached on every bind; each tap checks for a null listener, so the
            // adapter also works when none was supplied.
            ll_zaojiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        // Each shortcut sends its display label together with a fixed type key:
                        // "story", "song", "english" or "tradition".
                        mIContentListener.onStory("早教故事", "story");
                    }
                }
            });
            ll_ergedianchang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        mIContentListener.onStory("儿歌点唱", "song");
                    }
                }
            });
            ll_yingyuqimeng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        mIContentListener.onStory("英语启蒙", "english");
                    }
                }
            });
            ll_guoxue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        mIContentListener.onStory("国学经典", "tradition");
                    }
                }
            });
            btn_smart_sleep_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        mIContentListener.onSmartSleep();
                    }
                }
            });
            btn_collect_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        mIContentListener.onFavourite();
                    }
                }
            });
        }
    }

    private class ItemViewHolder extends BaseHolder<CherryPickBean> {

        private TextView tv_title;
        private TextView tv_all;
        private RecyclerView rv;
        private CherryPickBean data;
        /**
         * False means the saved HORIZONTAL_VIEW_X has not yet been applied to this holder's inner
         * list; saveStateWhenDestory sets it back to false.
         */
        private boolean isLoadLastState = false;
        /**
         * Sum of dx values received since the last save, used as this inner list's horizontal
         * offset.
         */
        private int scrollX;

        public ItemViewHolder(int viewId, ViewGroup parent, int viewType) {
            super(viewId, parent, viewType);
            this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            this.tv_all = (TextView) itemView.findViewById(R.id.tv_all);
            this.rv = (RecyclerView) itemView.findViewById(R.id.rv);
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Restores the saved offset on the first scroll event after creation or a
                    // save. The flag is set before scrollBy so that scroll events produced by
                    // scrollBy itself do not enter this branch again. For example, a section saved
                    // at 300 makes the next armed holder scroll by 300.
                    if (!isLoadLastState) {
                        isLoadLastState = true;
                        rv.scrollBy(HORIZONTAL_VIEW_X, 0);
                    }

                    // The dx from the restore scroll is counted here too, so scrollX ends up
                    // including the applied offset; leftward scrolls subtract.
                    scrollX += dx;
                }
            });
        }

        @Override
        public void refreshData(CherryPickBean data, int position) {
            this.data = data;
            tv_title.setText(data.getName());
            // The click handler captures the bound section, so "all" opens the list for the
            // section currently shown in this row.
            tv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIContentListener != null) {
                        mIContentListener.onList(data);
                    }
                }
            });
            // Each bind installs a new horizontal layout manager and a new inner adapter over this
            // section's albums.
            rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rv.setAdapter(new InnerHorizontalAdapter(this.data.getAlbums()));
        }

        /**
         * Called from onViewDetachedFromWindow. It hands this row's offset to the shared field,
         * re-arms the one-time restore and clears the counter. A row detached at scrollX 300
         * leaves HORIZONTAL_VIEW_X at 300 and its own scrollX at 0.
         */
        public void saveStateWhenDestory() {
            HORIZONTAL_VIEW_X = scrollX;
            isLoadLastState = false;
            scrollX = 0;
        }

        private class InnerHorizontalAdapter extends RecyclerView.Adapter<BaseHolder> {

            private List<AlbumBean> datas;

            public InnerHorizontalAdapter(List<AlbumBean> datas) {
                this.datas = datas;
            }

            @Override
            public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new InnerItemViewHolder(R.layout.item_inner_content, parent, viewType);
            }

            @Override
            public void onBindViewHolder(BaseHolder holder, int position) {
                holder.refreshData(datas.get(position), position);
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            private class InnerItemViewHolder extends BaseHolder<AlbumBean> {

                private ImageView iv;
                private TextView tv_name;

                public InnerItemViewHolder(int viewId, ViewGroup parent, int viewType) {
                    super(viewId, parent, viewType);
                    this.iv = (ImageView) itemView.findViewById(R.id.iv);
                    this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                    LinearLayout ll_inner_area = (LinearLayout) itemView.findViewById(R.id.ll_inner_area);
                    ViewGroup.LayoutParams layoutParams = ll_inner_area.getLayoutParams();
                    // Overrides the layout's tile size with a fixed 155 by 175 dp box, converted
                    // to pixels for the current screen.
                    layoutParams.width = DevicesUtil.dip2px(context, 155.0F);
                    layoutParams.height = DevicesUtil.dip2px(context, 175.0F);
                    ll_inner_area.setLayoutParams(layoutParams);
                }

                @Override
                public void refreshData(AlbumBean data, int position) {
                    // Cover art is drawn with rounded corners and cached on disk for both original
                    // and transformed images.
                    Glide.with(context)
                            .load(data.getCover())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(context))
                            .into(iv);
                    tv_name.setText(data.getName());
                    // Tapping the cover sends the bound album to onDetail.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIContentListener != null) {
                                mIContentListener.onDetail(data);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callbacks for every tap on this page; the adapter checks for a null listener before each
     * call.
     */
    public interface IContentListener {
        void onSmartSleep();

        void onList(CherryPickBean cherryPick);

        void onDetail(AlbumBean data);

        void onFavourite();

        void onStory(String name, String type);
    }
}
