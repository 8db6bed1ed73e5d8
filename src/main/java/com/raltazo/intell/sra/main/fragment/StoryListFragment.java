/*
 * Shows a two-column grid of albums for one category, with pull-to-refresh and load-more. A host
 * calls initData with a title and a category, which sets the title texts and starts a refresh by
 * code. A refresh calls reflashAlbums and a load-more calls moreAlbums on TopService, each after a
 * one-second delay, and both report to this fragment's onSuccess or onException. onSuccess
 * replaces the adapter's data and uses the meta total to decide whether the load-more listener
 * stays installed. Back asks HomePageActivity to show content fragment 0.
 */
package com.raltazo.intell.sra.main.fragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.widgets.RaltazoGridLayoutManager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.adapter.StoryListAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.TitleView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_story_list)
public class StoryListFragment extends BaseFragment implements NotNetWorkView.INotNewWorkListener, RaltazoRequestCallback {

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.tv_title_tip)
    private TextView tv_title_tip;

    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;

    private RaltazoGridLayoutManager mRaltazoGridLayoutManager;

    private StoryListAdapter mStoryListAdapter;

    private CherryPickBean mCherryPickBean;

    private LoadingView mLoadingView;

    /**
     * These defaults apply until initData supplies the real category and title.
     */
    private String category = "story";
    private String title = "";

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setIVback(true);
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);

        mLoadingView = new LoadingView(getActivity());

        view_not_net_work.setINotNewWorkListener(this);

        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                HomePageActivity activity = (HomePageActivity) getActivity();
                activity.selectContentFragment(0, null, null);
            }

            @Override
            public void onRight() {

            }
        });

        // The span count of 2 lays the albums out in two columns.
        mRaltazoGridLayoutManager = new RaltazoGridLayoutManager(getActivity(), 2);
        srv.setLayoutManager(mRaltazoGridLayoutManager);
        // Widens the load-more progress view to the full width of the list instead of a single
        // cell.
        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The listener is kept in a field because reflash calls it directly, so the pull gesture
        // and a refresh started by code share one path.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh queues its own fetch 1000 ms later on a new Handler, so several
                // quick refreshes can queue several fetches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);

        mStoryListAdapter = new StoryListAdapter(getActivity());
        srv.setAdapter(mStoryListAdapter);

        mStoryListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    /**
     * Must be called after init, because it uses the injected views and reflash relies on
     * refreshListener, which init sets.
     */
    public void initData(String title, String category) {
        this.category = category;
        this.title = title;
        this.tv_title_tip.setText("我想听" + title);
        title_view.setTitle(title);
        reflash();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private void getData(boolean isReflash) {
        // true asks for a fresh list and false for the next batch. Both report to the same
        // onSuccess, which cannot tell them apart.
        if (isReflash)
            RaltazoSDK.getService(TopService.class).reflashAlbums(category, this);
        else
            RaltazoSDK.getService(TopService.class).moreAlbums(category, this);
    }

    private void hasMoreData(int total) {
        // Compares the number of items shown with the server total. For example, 20 shown of 45
        // keeps load-more installed, while 45 of 45 removes it and hides its progress view.
        if (mStoryListAdapter.getDatas().size() < total) {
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

    private void reflash() {
        // Posting to the SwipeRefreshLayout queue defers the call until the view can show the
        // spinner. The listener is then invoked by hand, because setting the refreshing state does
        // not run onRefresh.
        srv.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                srv.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    @Override
    public void reload() {
    }

    @Override
    public void onSuccess(Object data) {
        TopDataBean tdb = (TopDataBean) data;
        // A null response changes nothing. A non-null one must carry meta, since getTotal is read
        // from it without a check.
        if (tdb != null) {
            mStoryListAdapter.setDatas(tdb.getData());
            mStoryListAdapter.notifyDataSetChanged();
            hasMoreData(tdb.getMeta().getTotal());
        }
    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // On failure the spinners are stopped and the current list stays; load-more can ask again.
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }
}
