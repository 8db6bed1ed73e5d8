/*
 * Shows the user's liked items in a swipeable list and opens one for playback when the robot
 * device is online. The activity is itself the callback for getLikes, so its onSuccess and
 * onException handle the list request only. The item-click check uses a separate anonymous
 * callback. onResume calls reflash, which fetches only when the adapter holds no items, so later
 * updates come from pull-to-refresh or the no-network reload button. mLikesListAdapter and
 * mLoadingView are shared by the refresh, result and click paths and must exist before reflash
 * runs.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopLikesBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.adapter.LikesListAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotBindRobotTipView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.SwipeItemLayout;
import com.raltazo.intell.sra.view.TitleView;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_likes_list)
public class LikesListActivity extends BaseActivity implements RaltazoRequestCallback, NotNetWorkView.INotNewWorkListener {

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;
    @ViewInject(R.id.v_player_blank)
    private View v_player_blank;
    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private LoadingView mLoadingView;
    private LikesListAdapter mLikesListAdapter;

    /**
     * Launches this screen from any Context without extras, since the list is fetched from the
     * service rather than passed in.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LikesListActivity.class);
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
        title_view.setTitle("我的收藏");
        // Created here because reflash and both result callbacks show or dismiss it without a null
        // check.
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
        // 网络异常，重新加载监听
        view_not_net_work.setINotNewWorkListener(this);
    }

    private void getData() {
        RaltazoSDK.getService(TopService.class).getLikes(this);
    }

    @Override
    public void initData() {

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        srv.setLayoutManager(mLinearLayoutManager);
        // 给recycleview添加左滑布局
        srv.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        // Pull-to-refresh waits 1000 ms before calling getData, and the spinner stays up until
        // onSuccess or onException clears it.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);

        // The item-click path later reads the adapter's data and getAliIds, so this adapter is the
        // single source of the shown list.
        mLikesListAdapter = new LikesListAdapter(this);
        srv.setAdapter(mLikesListAdapter);

        mLikesListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getTopDevice(position);
            }
        });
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

    /**
     * Picks between loading, showing the list and showing the no-network view. Online with an
     * empty or missing adapter, it shows the loading view and fetches. Online with, say, 5 items
     * already loaded, it only makes the list visible and sends no request. Offline, cached items
     * keep the list visible, and only an empty list swaps in the no-network view.
     */
    private void reflash() {
        if (DevicesUtil.hasNetWork(this)) {
            view_not_net_work.setVisibility(View.GONE);
            srv.setVisibility(View.VISIBLE);
            if (mLikesListAdapter == null || mLikesListAdapter.getDatas() == null || mLikesListAdapter.getDatas().size() == 0) {
                mLoadingView.showLoadingView();
                getData();
            }
        } else {
            if (mLikesListAdapter != null && mLikesListAdapter.getDatas() != null && mLikesListAdapter.getDatas().size() > 0) {
                view_not_net_work.setVisibility(View.GONE);
                srv.setVisibility(View.VISIBLE);
            } else {
                view_not_net_work.setVisibility(View.VISIBLE);
                srv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        // A null result keeps whatever list the adapter already had instead of clearing it.
        List<TopLikesBean> datas = (List<TopLikesBean>) data;
        if (datas != null) {
            mLikesListAdapter.setDatas(datas);
            mLikesListAdapter.notifyDataSetChanged();
        }
        // The loading view and all three SuperRecyclerView indicators are reset on success whether
        // or not data arrived, and the same reset is repeated in onException.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }

    /**
     * Checks the device status before opening an item. The clicked position goes to
     * AudioDetailActivity together with the whole list's ids, not just the tapped one.
     */
    private void getTopDevice(final int index) {
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                // Only an online value of exactly 1 opens the detail screen; any other value shows
                // the offline toast instead.
                if (tr.getOnline() == 1) {
                    // The ids are serialized to a JSON string with Gson so the full list can
                    // travel as one launch argument.
                    String aliIds = new Gson().toJson(mLikesListAdapter.getAliIds());
                    AudioDetailActivity.start(LikesListActivity.this,index,aliIds);
                } else {
                    Toast.makeText(LikesListActivity.this, "乐迪不在线哦，请打开乐迪再尝试推送", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Any failure of the status request, not just one kind of error, ends in this tip
                // dialog.
                NotBindRobotTipView mNotBindRobotTipView = new NotBindRobotTipView(LikesListActivity.this, true, true);
                mNotBindRobotTipView.show();
            }
        });
    }

    /**
     * Called from the no-network view's retry action and reruns the same network and empty-list
     * checks as onResume.
     */
    @Override
    public void reload() {
        reflash();
    }

}
