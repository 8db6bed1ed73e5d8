/*
 * Shows a two-column grid of albums for the category passed in the start intent, with
 * pull-to-refresh, load-more and an offline placeholder. The activity is itself the request
 * callback for reflashAlbums and moreAlbums. onSuccess puts the response list into the adapter and
 * uses the server's total to add or remove the load-more listener. onResume calls reflash, which
 * fetches only when online with an empty list and otherwise shows the list or the no-network view.
 * A tap on an item opens AlbumDetailActivity with that album's id, cover and name.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.widgets.RaltazoGridLayoutManager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.adapter.ClassifyAlbumListAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.TitleView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 分类专辑列表
 */
@ContentView(R.layout.activity_classify_album_list)
public class ClassifyAlbumListActivity extends BaseActivity implements NotNetWorkView.INotNewWorkListener, RaltazoRequestCallback {
    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;
    @ViewInject(R.id.tv_title_tip)
    private TextView tv_title_tip;
    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;
    @ViewInject(R.id.v_player_blank)
    private View v_player_blank;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RaltazoGridLayoutManager mRaltazoGridLayoutManager;
    private LoadingView mLoadingView;
    private ClassifyAlbumListAdapter mClassifyAlbumListAdapter;
    /**
     * initData overwrites this default with the "category" extra.
     */
    private String category = "story";

    /**
     * Passes the "category" and "title" extras that initData reads.
     */
    public static void start(Context context, String category, String title) {
        Intent intent = new Intent(context, ClassifyAlbumListActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setIVback(true);
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
        // Created here because reflash shows it and both request callbacks dismiss it.
        mLoadingView = new LoadingView(this);
    }

    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onRight() {

            }
        });
        // The retry action in the no-network view arrives in reload, which runs reflash.
        view_not_net_work.setINotNewWorkListener(this);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        category = getIntent().getStringExtra("category");
        // The hint shows the title inside quotes after a fixed spoken-command prefix.
        tv_title_tip.setText("\"我想听" + title + "\"");
        title_view.setTitle(title);

        mRaltazoGridLayoutManager = new RaltazoGridLayoutManager(this, 2);
        srv.setLayoutManager(mRaltazoGridLayoutManager);
        // Stretches the load-more progress view to the full grid width.
        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh request is posted 1000 ms after the pull gesture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);
        mClassifyAlbumListAdapter = new ClassifyAlbumListAdapter(this);
        srv.setAdapter(mClassifyAlbumListAdapter);
        mClassifyAlbumListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes straight into the adapter's data list.
                TopStoryBean mTopStoryBean = mClassifyAlbumListAdapter.getDatas().get(position);
                AlbumDetailActivity.start(ClassifyAlbumListActivity.this, "" + mTopStoryBean.getId(), mTopStoryBean.getCover(), mTopStoryBean.getName());
            }
        });
    }

    /**
     * true calls reflashAlbums and false calls moreAlbums; both report to this activity's
     * onSuccess and onException.
     */
    private void getData(boolean isReflash) {
        if (isReflash) {
            RaltazoSDK.getService(TopService.class)
                    .reflashAlbums(category, this);
        } else {
            RaltazoSDK.getService(TopService.class)
                    .moreAlbums(category, this);
        }
    }

    /**
     * With 20 items loaded and a total of 35, the more-listener is installed; at 35 of 35 it is
     * removed and the progress view is hidden.
     */
    private void hasMoreData(int total) {
        if (mClassifyAlbumListAdapter.getDatas().size() < total) {
            // Each more request is posted after 1000 ms; the second argument, 1, is the item
            // threshold given to SuperRecyclerView.
            srv.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData(false);
                        }
                    }, 1000);
                }
            }, 1);
        } else {
            srv.removeMoreListener();
            srv.hideMoreProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerViewManager.showWithOnlyDismiss(false, v_player_blank);
        // Runs on every resume, but reflash fetches only when the list is empty.
        reflash();
    }

    private void reflash() {
        if (DevicesUtil.hasNetWork(this)) {
            view_not_net_work.setVisibility(View.GONE);
            srv.setVisibility(View.VISIBLE);
            // When data is already loaded, nothing is requested and the current list stays.
            if (mClassifyAlbumListAdapter != null
                    && mClassifyAlbumListAdapter.getDatas() != null
                    && mClassifyAlbumListAdapter.getDatas().size() != 0) {
            } else {
                mLoadingView.showLoadingView();
                RaltazoSDK.getService(TopService.class)
                        .reflashAlbums(category, this);
            }
        } else {
            // Offline, a list that has items stays visible; only an empty list is swapped for the
            // no-network view.
            if (mClassifyAlbumListAdapter != null
                    && mClassifyAlbumListAdapter.getDatas() != null
                    && mClassifyAlbumListAdapter.getDatas().size() > 0) {
                view_not_net_work.setVisibility(View.GONE);
                srv.setVisibility(View.VISIBLE);
            } else {
                view_not_net_work.setVisibility(View.VISIBLE);
                srv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    public void reload() {
        reflash();
    }

    @Override
    public void onSuccess(Object data) {
        TopDataBean tdb = (TopDataBean) data;
        if (tdb != null) {
            // The response list is set as the adapter data for refresh and load-more results
            // alike.
            mClassifyAlbumListAdapter.setDatas(tdb.getData());
            mClassifyAlbumListAdapter.notifyDataSetChanged();
            hasMoreData(tdb.getMeta().getTotal());
        }
        // The indicators are cleared even when the response is null.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // A failure only clears the loading, refresh and more indicators; the loaded albums are
        // kept.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }
}
