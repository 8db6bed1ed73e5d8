/*
 * Lists the stories of one album under a header built from the album's cover and name. Pages are
 * loaded from TopService, and a tapped story is sent onward only when the paired device reports
 * itself online. The album id, cover URL and title arrive as Intent extras and are checked in
 * initData, which relies on the adapter that initViews created. Each onResume runs reflash, which
 * fetches the first page only when the adapter is empty and otherwise just chooses between the
 * list and the no-network view. First-load, refresh and load-more results all return to this
 * activity's onSuccess or onException, which reset every progress indicator.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.adapter.AlbumDetailAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotBindRobotTipView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.TitleView;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 专辑详情页
 */
@ContentView(R.layout.activity_album_detail)
public class AlbumDetailActivity extends BaseActivity implements RaltazoRequestCallback, NotNetWorkView.INotNewWorkListener {


    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;
    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;
    @ViewInject(R.id.v_player_blank)
    private View v_player_blank;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private AlbumDetailAdapter mAlbumDetailAdapter;
    /**
     * These defaults are replaced in initData by the Intent extras, which are null when a caller
     * omits them; initData checks for that before using them.
     */
    private String albumId = "";
    private String title = "";
    private String albumImgUrl = "";
    /**
     * Shown before the first fetch in reflash and dismissed by both onSuccess and onException.
     */
    private LoadingView mLoadingView;

    /**
     * Packs the three values under the keys that initData reads back; all three must be non-empty
     * or the screen shows a toast and closes itself.
     */
    public static void start(Context context, String albumId, String albumImgUrl, String title) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumImgUrl", albumImgUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
        mLoadingView = new LoadingView(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        srv.setLayoutManager(mLinearLayoutManager);
        // Stretches the load-more spinner to the full list width.
        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A pull waits one second through a Handler on the UI thread, then reloads the album from
        // its first page via getData(true).
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);
        mAlbumDetailAdapter = new AlbumDetailAdapter(this);
        srv.setAdapter(mAlbumDetailAdapter);
        mAlbumDetailAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 第0项为头部
                if (position != 0) {
                    // Shifts past the header so the index matches the adapter's data list, e.g.
                    // tapping position 3 opens story index 2.
                    getTopDevice(position - 1);
                }
            }
        });
    }

    private void testUrl() {
        String url = "http://media.example/stg/audio/gushi/9e5238445c807cdccf985f3c25de73d7.mp3";
        RaltazoSDK.getService(TopService.class).playMusic(url, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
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
        view_not_net_work.setINotNewWorkListener(this);
    }

    @Override
    public void initData() {
        albumId = getIntent().getStringExtra("albumId");
        title = getIntent().getStringExtra("title");
        albumImgUrl = getIntent().getStringExtra("albumImgUrl");
        // The title bar and the adapter header both need these values, so any missing or empty
        // extra ends the screen instead of building it.
        if (TextUtil.isNotEmpty(albumId) && TextUtil.isNotEmpty(title) && TextUtil.isNotEmpty(albumImgUrl)) {
            title_view.setTitle(title);
            mAlbumDetailAdapter.initHead(albumImgUrl, title);
        } else {
            Toast.makeText(this, "抱歉，专辑不存在,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerViewManager.showWithOnlyDismiss(false, v_player_blank);
        reflash();
    }

    private void reflash() {
        if (DevicesUtil.hasNetWork(this)) {
            view_not_net_work.setVisibility(View.GONE);
            srv.setVisibility(View.VISIBLE);
            // Only an empty adapter triggers a fetch, so returning to the screen keeps pages
            // already loaded instead of reloading them.
            if (mAlbumDetailAdapter == null || mAlbumDetailAdapter.getDatas() == null || mAlbumDetailAdapter.getDatas().size() == 0) {
                mLoadingView.showLoadingView();
                RaltazoSDK.getService(TopService.class).reflashAlbumDetail(albumId, this);
            }
        } else {
            // Offline, loaded rows stay visible; the no-network view appears only when there is
            // nothing to show, and its retry callback reruns this method.
            if (mAlbumDetailAdapter != null && mAlbumDetailAdapter.getDatas() != null && mAlbumDetailAdapter.getDatas().size() > 0) {
                view_not_net_work.setVisibility(View.GONE);
                srv.setVisibility(View.VISIBLE);
            } else {
                view_not_net_work.setVisibility(View.VISIBLE);
                srv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true asks TopService to reload the album from the start and false to fetch the next page;
     * both report back to this activity as the callback.
     */
    private void getData(boolean isReflash) {
        if (isReflash) {
            RaltazoSDK.getService(TopService.class).reflashAlbumDetail(albumId, this);
        } else {
            RaltazoSDK.getService(TopService.class).moreAlbumDetail(albumId, this);
        }
    }

    /**
     * Checks the device status first; index is the story's position in the adapter data, already
     * shifted past the header.
     */
    private void getTopDevice(final int index) {
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                // An online flag of 1 passes the tapped index and the adapter's id list,
                // serialized to JSON with Gson, to AudioDetailActivity; any other value only shows
                // a toast.
                if (tr.getOnline() == 1) {
                    String aliIds = new Gson().toJson(mAlbumDetailAdapter.getAliIds());
                    AudioDetailActivity.start(AlbumDetailActivity.this, index, aliIds);
                } else {
                    Toast.makeText(AlbumDetailActivity.this, "乐迪不在线哦，请打开乐迪再尝试推送", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // A failed status request shows the not-bound tip dialog instead of opening the
                // detail screen.
                NotBindRobotTipView mNotBindRobotTipView = new NotBindRobotTipView(AlbumDetailActivity.this, true, true);
                mNotBindRobotTipView.show();
            }
        });
    }

    @Override
    public void onSuccess(Object data) {
        // Results from both refresh and load-more arrive here; the cast assumes TopService
        // delivers a TopDataBean of story details.
        TopDataBean<TopStoryDetailBean> dataBean = (TopDataBean<TopStoryDetailBean>) data;
        if (dataBean != null) {
            // The adapter's data is replaced with the bean's list, and the total from its meta
            // decides whether load-more stays armed.
            mAlbumDetailAdapter.setDatas(dataBean.getData());
            mAlbumDetailAdapter.notifyDataSetChanged();
            hasMoreData(dataBean.getMeta().getTotal());
        }
        // These resets run even when the bean is null, so no spinner is left running.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }

    /**
     * Arms load-more while fewer items are loaded than the total. For example, 20 loaded of 45
     * installs the listener with a threshold of 1; once the list nears its end it waits one second
     * and calls getData(false). At 45 of 45 the listener is removed and its spinner hidden.
     */
    private void hasMoreData(int total) {
        if (mAlbumDetailAdapter.getDatas().size() < total) {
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
    public void onException(RaltazoHttpException raltazoHttpException) {
        // A failure leaves the adapter's data untouched and only clears the loading, refresh and
        // load-more indicators.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }

    @Override
    public void reload() {
        reflash();
    }
}
