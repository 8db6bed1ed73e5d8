/*
 * Shows the stories of one album as a vertical list with pull-to-refresh and paged loading, and
 * sends a tapped story to the device. init must run first, because it builds the title bar,
 * adapter and refresh listener that both initDatas overloads and reflash use. An initDatas
 * overload records either an AlbumBean or a bare album id and, when a network is present, calls
 * reflash. reflash shows the spinner and fires the refresh listener, which one second later calls
 * getData to ask TopService for a refresh or the next page, with this fragment as the callback.
 * onSuccess fills the adapter and hasMoreData turns paged loading on or off, while a tap checks
 * the device status before opening AudioDetailActivity.
 */
package com.raltazo.intell.sra.main.fragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.adapter.AlbumDetailAdapter;
import com.raltazo.intell.sra.view.NotBindRobotTipView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.TitleView;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 更多故事---故事列表
 *
 */
@ContentView(R.layout.fragment_album_detail)
public class AlbumDetailFragment extends BaseFragment implements RaltazoRequestCallback {

    /**
     * Shown instead of the list when initDatas finds no network; both overloads set its visibility
     * opposite to srv's.
     */
    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;

    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;

    @ViewInject(R.id.title_view)
    private TitleView title_view;

    /**
     * Holds the parent title from the string overload, not the title shown in the bar; the album
     * overload resets it to "".
     */
    private String title = "";
    private String category = "";
    /**
     * getData reads this only while mAlbumBean is null, so it is the id source for the string
     * overload.
     */
    private String albumId = "";
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private AlbumDetailAdapter mAlbumDetailAdapter;
    /**
     * When non-null, its id takes precedence over albumId in getData.
     */
    private AlbumBean mAlbumBean;
    /**
     * The album overload casts its mParent argument into this field, so that argument must be a
     * CherryPickBean or null, or a ClassCastException is thrown.
     */
    private CherryPickBean mCherryPickBean;

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);

        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                goBack();
            }

            @Override
            public void onRight() {

            }
        });

        srv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Stretches the load-more progress view to the full width of the list.
        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A Handler created with no arguments binds to the current thread's Looper, so
                // getData runs one second later on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        };
        mAlbumDetailAdapter = new AlbumDetailAdapter(getActivity());
        srv.setAdapter(mAlbumDetailAdapter);
        // A tap does not open the story directly; getTopDevice first checks that the device is
        // online.
        mAlbumDetailAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getTopDevice(position);
            }
        });

    }

    private void goBack() {

    }

    /**
     * Empties the old list in place, then gives the adapter a new empty list and redraws.
     */
    private void cleanData() {
        mAlbumDetailAdapter.getDatas().clear();
        mAlbumDetailAdapter.setDatas(new ArrayList<TopStoryDetailBean>());
        mAlbumDetailAdapter.notifyDataSetChanged();
    }
    /**
     * 初始化数据
     */
    public void initDatas(String mParentTitle, String title, String category, String albumId, String img) {
        this.title = mParentTitle;
        this.category = category;
        this.albumId = albumId;
        // Clearing mAlbumBean makes getData fall back to albumId, so a detail opened earlier by
        // AlbumBean does not win.
        this.mAlbumBean = null;
        this.mCherryPickBean = null;
        title_view.setTitle(title);
        mAlbumDetailAdapter.initHead(img,title);
        // Without a network no request is made, and the adapter keeps whatever it held before.
        if (DevicesUtil.hasNetWork(getContext())) {
            view_not_net_work.setVisibility(View.GONE);
            srv.setVisibility(View.VISIBLE);
            reflash();
        } else {
            view_not_net_work.setVisibility(View.VISIBLE);
            srv.setVisibility(View.GONE);
        }
    }

    /**
     * 調用專輯詳情接口
     * @param album
     */
    public void initDatas(AlbumBean album, Object mParent) {
        this.mAlbumBean = album;
        this.title = "";
        this.category = "";
        this.albumId = "";
        // A null mParent also clears any CherryPickBean left over from an earlier call.
        if (mParent != null) {
            mCherryPickBean = (CherryPickBean) mParent;
        }else {
            this.mCherryPickBean = null;
        }
        title_view.setTitle(album.getName());
        mAlbumDetailAdapter.initHead(album.getCover(),album.getName());
        if (DevicesUtil.hasNetWork(getContext())) {
            view_not_net_work.setVisibility(View.GONE);
            srv.setVisibility(View.VISIBLE);
            reflash();
        } else {
            view_not_net_work.setVisibility(View.VISIBLE);
            srv.setVisibility(View.GONE);
        }
    }

    /**
     * Posting to the swipe layout defers the refresh until that view handles its message queue,
     * then the refresh follows the same path as a user's pull.
     */
    private void reflash() {
        srv.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                srv.setRefreshing(true);
                srv.hideMoreProgress();
                refreshListener.onRefresh();
            }
        });

    }

    /**
     * For example, 20 loaded of a total of 45 installs the more listener with a threshold of 1,
     * while 45 of 45 removes it and hides the progress view.
     */
    private void hasMoreData(int total) {
        if(mAlbumDetailAdapter.getDatas().size()<total){
            srv.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    // Paging waits one second, as refresh does.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData(false);
                        }
                    }, 1000);
                }
            }, 1);
        }else {
            srv.removeMoreListener();
            srv.hideMoreProgress();
        }
    }

    /**
     * 獲取數據
     */
    private void getData(boolean isReflash) {
        // The flag picks a refresh or the next page, and the SDK's TopService tracks the paging.
        if (mAlbumBean != null) {
            if (isReflash) {
                RaltazoSDK.getService(TopService.class).reflashAlbumDetail(mAlbumBean.getId(), this);
            } else {
                RaltazoSDK.getService(TopService.class).moreAlbumDetail(mAlbumBean.getId(), this);
            }


        }else {
            if (isReflash) {
                RaltazoSDK.getService(TopService.class).reflashAlbumDetail(albumId, this);
            } else {
                RaltazoSDK.getService(TopService.class).moreAlbumDetail(albumId, this);
            }
        }

    }

    /**
     * 獲取數據成功
     * @param data
     */
    @Override
    public void onSuccess(Object data) {
        // A successful result replaces the whole list with the SDK's, which holds every page loaded so far.
        // getMeta() must be non-null when data is present.
        TopDataBean<TopStoryDetailBean> da = (TopDataBean<TopStoryDetailBean>) data;
        if (da!=null) {
            // A result that arrives while the fragment is hidden from the user is dropped, but the
            // spinners below still stop.
            if (getUserVisibleHint()) {
                mAlbumDetailAdapter.setDatas(da.getData());
                mAlbumDetailAdapter.notifyDataSetChanged();
                hasMoreData(da.getMeta().getTotal());
            }

        }
        // Reached on every success, including a null result, so the spinner never stays on.
        srv.setRefreshing(false);
        srv.setLoadingMore(false);

    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // On failure only the spinners stop; the list and the more listener stay as they were.
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
    }

    private void getTopDevice(final int index) {

        // The device status is fetched fresh on every tap.
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                // Only an online value of 1 opens playback, with the tapped index and the
                // adapter's ids as JSON; any other value shows a toast asking the user to switch
                // the device on.
                if (tr.getOnline()==1) {
                    String aliIds = new Gson().toJson(mAlbumDetailAdapter.getAliIds());
                    AudioDetailActivity.start(getActivity(),index,aliIds);
                }else {
                    Toast.makeText(getActivity(),"乐迪不在线哦，请打开乐迪再尝试推送",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // A failed status request shows the NotBindRobotTipView dialog instead of a toast.
                new NotBindRobotTipView(getActivity(), true,true).show();
            }
        });
    }
}
