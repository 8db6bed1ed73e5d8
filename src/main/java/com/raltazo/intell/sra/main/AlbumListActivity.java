/*
 * Shows the albums of one category in a two-column grid, titled by the Intent's title and
 * captioned by its quoted openword. The grid, adapter, refresh listener and item clicks are set up
 * in initData rather than initViews, so the adapter stays null until then, and reflash checks for
 * that. Each onResume fetches from ContentService only while the adapter is empty, and the
 * no-network view offers a retry that reruns the same check. Tapping a cell opens
 * AlbumDetailActivity for that album.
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
import com.raltazo.intell.auriclibrary.business.content.ContentService;
import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.widgets.RaltazoGridLayoutManager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.adapter.AlbumListAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.TitleView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_classify_album_list)
public class AlbumListActivity extends BaseActivity implements  NotNetWorkView.INotNewWorkListener, RaltazoRequestCallback {


    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.srv)
    private SuperRecyclerView srv;

    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;
    @ViewInject(R.id.v_player_blank)
    private View v_player_blank;
    @ViewInject(R.id.tv_title_tip)
    private TextView tv_title_tip;
    /**
     * Lays the grid out two columns per row; created in initData.
     */
    private RaltazoGridLayoutManager mRaltazoGridLayoutManager;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private AlbumListAdapter mAlbumListAdapter;
    /**
     * Shown before a fetch in reflash and dismissed by both onSuccess and onException.
     */
    private LoadingView mLoadingView;
    /**
     * These defaults are replaced in initData by the Intent extras; a missing extra leaves the
     * field null.
     */
    private String id="";
    private String openword="";
    private String title="";
    /**
     * @param context  上下文
     */
    public static void start(Context context, String id,String title,String openword) {
        // id is sent to ContentService.albums, title goes to the title bar and openword is shown
        // in quotes; the keys must match those read in initData.
        Intent intent = new Intent(context, AlbumListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title",title);
        intent.putExtra("openword",openword);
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
        view_not_net_work.setINotNewWorkListener(this);
    }

    @Override
    public void initData() {
        id=getIntent().getStringExtra("id");
        title=getIntent().getStringExtra("title");
        openword=getIntent().getStringExtra("openword");
        // Wraps the phrase in literal double quotes, so bedtime becomes "bedtime"; an absent extra
        // is concatenated as the text null.
        tv_title_tip.setText("\""+openword+"\"");
        title_view.setTitle(title);
        mRaltazoGridLayoutManager=new RaltazoGridLayoutManager(this, 2);
        srv.setLayoutManager(mRaltazoGridLayoutManager);
        // Stretches the load-more spinner to the full grid width.
        srv.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A pull waits one second through a Handler on the UI thread before requesting the list
        // again.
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
        mAlbumListAdapter = new AlbumListAdapter(this);
        srv.setAdapter(mAlbumListAdapter);
        mAlbumListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The grid has no header, so the click position indexes the adapter data directly;
                // the album's id, cover and name feed AlbumDetailActivity.start, and that screen
                // closes if any of them is empty.
                AlbumBean mAlbumBean= (AlbumBean) mAlbumListAdapter.getDatas().get(position);
                AlbumDetailActivity.start(AlbumListActivity.this,mAlbumBean.getId(),mAlbumBean.getCover(),mAlbumBean.getName());
            }
        });
    }
    /**
     * Requests the category's albums by id; the result returns to this activity's onSuccess or
     * onException.
     */
    private void getData(){
        RaltazoSDK.getService(ContentService.class).albums(id,this);
    }

    /**
     * Arms load-more while the adapter holds fewer items than total, with a threshold of 1 and a
     * one-second delay before fetching; otherwise it removes the listener and hides its spinner.
     * For example, 10 of 30 keeps the listener and 30 of 30 removes it.
     */
    private void hasMoreData(int total) {
        if (mAlbumListAdapter.getDatas().size() < total) {
            srv.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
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
        reflash();
    }

    private void reflash() {
        if (DevicesUtil.hasNetWork(this)) {
            view_not_net_work.setVisibility(View.GONE);
            srv.setVisibility(View.VISIBLE);
            // The null checks cover the adapter not yet being created in initData; a non-empty
            // adapter skips the fetch, so returning here keeps the albums already loaded.
            if (mAlbumListAdapter == null || mAlbumListAdapter.getDatas() == null || mAlbumListAdapter.getDatas().size() == 0) {
                mLoadingView.showLoadingView();
                getData();

            }
        } else {
            // Offline, loaded albums stay visible; the no-network view appears only for an empty
            // list.
            if (mAlbumListAdapter != null && mAlbumListAdapter.getDatas() != null && mAlbumListAdapter.getDatas().size() > 0) {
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
        // Assumes ContentService.albums delivers a list of AlbumBean; the adapter's data is
        // replaced with it.
        List<AlbumBean> datas= (List<AlbumBean>) data;
        if (datas != null) {
            mAlbumListAdapter.setDatas(datas);
            mAlbumListAdapter.notifyDataSetChanged();
            hasMoreData(datas.size());
        }
        // These resets run whether or not a list arrived, so no spinner is left running.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();

    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {
        // On failure the current albums stay and only the loading, refresh and load-more
        // indicators are cleared.
        mLoadingView.dismissLoadingView();
        srv.setRefreshing(false);
        srv.setLoadingMore(false);
        srv.hideMoreProgress();
    }
}
