/*
 * Lists the albums of one category in a two-column grid and opens StoryDetailActivity for the
 * tapped album. initData reads the category and title from the intent, builds the grid and
 * triggers a first refresh. Refresh and load-more fetch data from TopService after a one-second
 * delay. The results arrive in this activity's onSuccess or onException, which replace the
 * adapter's data and decide whether further pages may be requested.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.widgets.RaltazoGridLayoutManager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.adapter.StoryListAdapter;
import com.raltazo.intell.sra.view.TitleView;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @title: StoryListActivity
 * @description: 故事列表
 */
@ContentView(R.layout.activity_story_list)
public class StoryListActivity extends BaseActivity implements RaltazoRequestCallback {

    @Override
    public boolean hasTitle() {
        return false;
    }

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;

    /**
     * 监听器
     */
    private android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * 适配器
     */
    private StoryListAdapter mStoryListAdapter;
    /**
     * GridLayoutManager
     */
    private RaltazoGridLayoutManager mRaltazoGridLayoutManager;
    /**
     * 传递过来的分类
     */
    private String category = "story";


    /**
     * 启动这个Activity的入口
     *
     * @param context
     */
    public static void start(String category, String title, Context context) {
        // initData needs both extras: category selects which albums are requested, and title
        // becomes the header text.
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        // These header texts are defaults; initData replaces the centre title with the one passed
        // to start.
        title_view.setLeftTitle("内容");
        title_view.setLeftTitleColor(getResources().getColor(R.color.white));
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitle("早教故事");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
    }

    /**
     * 绑定监听事件
     */
    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override public void onBack() {
                StoryListActivity.this.finish();
            }

            @Override public void onRight() {

            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        // This replaces the default "story"; if the intent has no category extra, getStringExtra
        // returns null, and getData then sends that null.
        category = getIntent().getStringExtra("category");
        title_view.setTitle(title);

        //设置RecyclerView的显示样式，每行2个
        mRaltazoGridLayoutManager = new RaltazoGridLayoutManager(this, 2);
        srv.setLayoutManager(mRaltazoGridLayoutManager);

        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        //刷新时回调
        refreshListener = new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The one-second post delays the request, so the refresh spinner is visible before
                // data is fetched; getData runs on the thread that created this Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);

        //创建适配器
        mStoryListAdapter = new StoryListAdapter(this);
        srv.setAdapter(mStoryListAdapter);

        //设置子条目的点击事件
        mStoryListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped album is serialized back to JSON and passed to
                // StoryDetailActivity.start, whose initData parses it again; position must index
                // the list last set in onSuccess.
                TopStoryBean tsb = (TopStoryBean) mStoryListAdapter.getDatas().get(position);
                String json = new Gson().toJson(tsb);
                StoryDetailActivity.start(json, StoryListActivity.this);
            }
        });

        reflash();
    }

    /**
     * 刷新——主要是为了显示刷新动画
     */
    private void reflash() {
        // setRefreshing(true) only shows the spinner, so the listener is called directly to start
        // the fetch; posting waits until the swipe layout's message queue runs.
        srv.getSwipeToRefresh().post(new Runnable() {
            @Override public void run() {
                srv.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    /**
     * 判断是否加载更多
     *
     * @param total
     */
    private void hasMoreData(int total) {
        // Example: with 10 albums loaded of a total of 24, load-more stays armed with a threshold
        // of 1; once the adapter holds 24, the listener is removed and its progress view hidden.
        if (mStoryListAdapter.getDatas().size() < total) {
            srv.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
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

    /**
     * 从服务器获取数据
     *
     * @param isReflash
     */
    private void getData(boolean isReflash) {
        // Pull-to-refresh and the first load use reflashAlbums, and load-more uses moreAlbums.
        // Both take the category string and answer through this activity's callbacks.
        if (isReflash) {
            RaltazoSDK.getService(TopService.class).reflashAlbums(category, this);
        } else {
            RaltazoSDK.getService(TopService.class).moreAlbums(category, this);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The unchecked cast assumes both album calls deliver a TopDataBean of TopStoryBean.
        TopDataBean<TopStoryBean> tdb = (TopDataBean<TopStoryBean>) data;
        if (tdb != null) {
            // The adapter receives the response list as given, and its new size is what
            // hasMoreData checks against meta's total.
            mStoryListAdapter.setDatas(tdb.getData());
            mStoryListAdapter.notifyDataSetChanged();
            hasMoreData(tdb.getMeta().getTotal());
        }
        // Only the refresh spinner is stopped here, whether or not data arrived.
        srv.setRefreshing(false);
    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // A failed request stops the refresh spinner and leaves the current list and load-more
        // setting unchanged.
        srv.setRefreshing(false);
    }
}
