/*
 * Shows the albums of one curated pick in a two-column grid with pull-to-refresh. init has to run
 * before initData, because it sets up the title bar, grid, adapter and refresh listener. initData
 * stores the CherryPickBean, fills the title and tip text, and calls reflash. That shows the
 * spinner and, after a one-second delay, fetches the pick's albums from ContentService with this
 * fragment as the callback. onSuccess replaces the grid's contents, and the back button hands the
 * stored pick back to HomePageActivity.
 */
package com.raltazo.intell.sra.main.fragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.content.ContentService;
import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.widgets.RaltazoGridLayoutManager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.adapter.AlbumListAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.TitleView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 更多故事
 *
 */
@ContentView(R.layout.fragment_story_list)
public class AlbumListFragment extends BaseFragment implements NotNetWorkView.INotNewWorkListener, RaltazoRequestCallback {

    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;

    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    /**
     * Shows the pick's open_word text above the grid.
     */
    @ViewInject(R.id.tv_title_tip)
    private TextView tv_title_tip;
    private LoadingView mLoadingView;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RaltazoGridLayoutManager mRaltazoGridLayoutManager;
    private AlbumListAdapter mAlbumListAdapter;
    /**
     * Set by initData; getData dereferences it, so no refresh may run before initData. It is also
     * passed back on the back button.
     */
    private CherryPickBean mCherryPickBean;

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setIVback(true);
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
        mLoadingView = new LoadingView(getActivity());
        // Registers this fragment as the no-network view's listener, and reload is its callback.
        view_not_net_work.setINotNewWorkListener(this);
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                ((HomePageActivity)getActivity()).selectContentFragment(0,null,mCherryPickBean);
            }

            @Override
            public void onRight() {

            }
        });
        // The second argument gives the grid two spans per row.
        mRaltazoGridLayoutManager = new RaltazoGridLayoutManager(getActivity(), 2);
        srv.setLayoutManager(mRaltazoGridLayoutManager);

        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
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
        mAlbumListAdapter = new AlbumListAdapter(getActivity());
        srv.setAdapter(mAlbumListAdapter);
        mAlbumListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //TODO 点击后展示专辑详情
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData(CherryPickBean mCherryPickBean) {
        this.mCherryPickBean = mCherryPickBean;
        // The pick must be non-null; unlike the detail fragment, no network check is made before
        // reflash.
        tv_title_tip.setText(mCherryPickBean.getOpen_word());
        title_view.setTitle(mCherryPickBean.getName());

        reflash();
    }

    /**
     * 获取专辑列表（isReflash 未使用，总是重新请求全部）
     */
    private void getData(boolean isReflash) {
        RaltazoSDK.getService(ContentService.class).albums(mCherryPickBean.getId(), this);
    }

    /**
     * For example, 10 loaded of a total of 30 installs the more listener with a threshold of 1,
     * while 30 of 30 removes it and hides the progress view.
     */
    private void hasMoreData(int total) {
        if(mAlbumListAdapter.getDatas().size()<total){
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
        }else {
            srv.removeMoreListener();
            srv.hideMoreProgress();
        }

    }

    private void reflash() {
        // Posted to the swipe layout so the spinner and request start once that view handles its
        // queue; unlike the detail fragment, the more-progress view is not hidden here.
        srv.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                srv.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    @Override
    public void onSuccess(Object data) {
        //TODO 获取单个专辑的列表
        List<AlbumBean> datas = (List<AlbumBean>) data;
        // A null result leaves the grid unchanged; only the refresh spinner is stopped, and the
        // load-more state is not touched.
        if (datas!=null) {
            mAlbumListAdapter.setDatas(datas);
            mAlbumListAdapter.notifyDataSetChanged();
        }
        srv.setRefreshing(false);


    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // On failure the refresh spinner stops and the grid keeps its previous albums.
        srv.setRefreshing(false);
    }

    @Override
    public void reload() {

    }
}
