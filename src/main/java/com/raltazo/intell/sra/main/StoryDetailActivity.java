/*
 * Shows one story album: the album passed in as JSON fills a header, and the album's tracks fill a
 * list where tapping a track asks the service to play it. initData parses the extra, builds the
 * list and starts a refresh. The refresh and load-more listeners call getData after a one-second
 * delay. The service answers through this activity's onSuccess or onException, which update the
 * list, the track count and whether more pages may be requested.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.adapter.StoryDetailAdapter;
import com.raltazo.intell.sra.view.TitleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * @title: StoryDetailActivity
 * @description: 每一个故事的详情
 */
@ContentView(R.layout.activity_story_detail)
public class StoryDetailActivity extends BaseActivity implements RaltazoRequestCallback {

    /**
     * Returns false; the header used here is the TitleView from the layout, set up in initViews
     * and initData.
     */
    @Override
    public boolean hasTitle() {
        return false;
    }

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;

    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.iv_story)
    private ImageView iv_story;
    @ViewInject(R.id.tv_story)
    private TextView tv_story;
    /**
     * 监听器
     */
    private android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * 适配器
     */
    private StoryDetailAdapter mStoryDetailAdapter;
    /**
     * 传递过来的故事
     */
    private TopStoryBean mTopStoryBean;

    /**
     * 启动这个Activity的入口
     *
     * @param context
     */
    public static void start(String story_json, Context context) {
        // The story travels as a JSON string under the key "story", which initData reads back with
        // Gson into a TopStoryBean; StoryListActivity produces it with Gson.toJson.
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("story", story_json);
        context.startActivity(intent);
    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        // The left and centre titles start empty; initData later sets the left title to the story
        // name once the extra has been parsed.
        title_view.setLeftTitle("");
        title_view.setLeftTitleColor(getResources().getColor(R.color.white));
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitle("");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
    }

    /**
     * 绑定监听事件
     */
    @Override
    public void bindEvents() {
        // Only the back button is handled, and it closes this screen; the right button does
        // nothing.
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                StoryDetailActivity.this.finish();
            }

            @Override
            public void onRight() {

            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Precondition: the activity was opened through start with a story extra; Gson returns
        // null for a null string, and the name lookup below would then throw.
        String json = getIntent().getStringExtra("story");
        mTopStoryBean = new Gson().fromJson(json, TopStoryBean.class);

        title_view.setLeftTitle(mTopStoryBean.getName());
        // With DiskCacheStrategy.ALL, Glide keeps the cover in its disk cache.
        Glide.with(this).load(mTopStoryBean.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_story);
        tv_story.setText(mTopStoryBean.getName());

        tv_tip.setText("我想听" + mTopStoryBean.getName());

        //设置RecyclerView的显示样式
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        srv.setLayoutManager(mLinearLayoutManager);

        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        //刷新时回调
        refreshListener = new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The request is sent only after a one-second delay, so the spinner shows for at
                // least that long; the Handler is created on the thread running onRefresh, so
                // getData runs on that thread too.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);

        //创建适配器
        mStoryDetailAdapter = new StoryDetailAdapter(this);
        srv.setAdapter(mStoryDetailAdapter);

        //设置子条目的点击事件
        mStoryDetailAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's current list, which onSuccess replaces; the
                // tapped track's ali_id is sent to playMusic as a string, and only a toast reports
                // the outcome.
                TopStoryDetailBean tdb = (TopStoryDetailBean) mStoryDetailAdapter.getDatas().get(position);
                RaltazoSDK.getService(TopService.class).playMusic(tdb.getAli_id() + "", new RaltazoRequestCallback() {
                    @Override public void onSuccess(Object data) {
                        TopResult result = (TopResult) data;
                        Toast.makeText(StoryDetailActivity.this, "点播成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onException(RaltazoHttpException raltazoHttpException) {
                        Toast.makeText(StoryDetailActivity.this, "点播失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        reflash();
    }

    /**
     * 刷新——主要是为了显示刷新动画
     */
    private void reflash() {
        // onRefresh is called by hand because setRefreshing(true) only shows the spinner and does
        // not notify the listener; posting to the swipe layout defers both steps until its message
        // queue runs.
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
        // Example: with 20 tracks shown and a total of 35, the load-more listener is installed;
        // with 35 of 35, it is removed and its progress view hidden, so scrolling to the end
        // requests nothing.
        if (mStoryDetailAdapter.getDatas().size() < total) {
            // The second argument, 1, is the item threshold the library uses to decide when the
            // end is near; each trigger waits a second and then fetches with isReflash false.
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
        // Pull-to-refresh and the first load use reflashAlbumDetail, and load-more uses
        // moreAlbumDetail. Both are keyed by the story id as a string and answer through this
        // activity's onSuccess or onException.
        if (isReflash) {
            RaltazoSDK.getService(TopService.class).reflashAlbumDetail(mTopStoryBean.getId() + "", this);
        } else {
            RaltazoSDK.getService(TopService.class).moreAlbumDetail(mTopStoryBean.getId() + "", this);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The unchecked cast assumes both album-detail calls deliver a TopDataBean of
        // TopStoryDetailBean.
        TopDataBean<TopStoryDetailBean> dataBean = (TopDataBean<TopStoryDetailBean>) data;
        if (dataBean != null) {
            // The adapter gets the response list as given; hasMoreData then compares the adapter's
            // size with meta's total to decide whether load-more stays on.
            mStoryDetailAdapter.setDatas(dataBean.getData());
            mStoryDetailAdapter.notifyDataSetChanged();
            hasMoreData(dataBean.getMeta().getTotal());

            // tv_num shows the server's total with a fixed suffix, not the number of rows loaded.
            tv_num.setText(dataBean.getMeta().getTotal() + "首");

        }
        // Both indicators are cleared even when the response is null, so neither spinner is left
        // running.
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // On failure only the indicators are cleared; the list and the load-more listener keep
        // their previous state.
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
    }
}
