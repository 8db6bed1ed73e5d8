/*
 * Shows the user's liked items in a vertical list and opens one for playback only when the device
 * reports that it is online. init sets up the title bar, the RecyclerView and its
 * LikesListAdapter, then requests the likes from TopService with this fragment as the callback,
 * and onSuccess fills the adapter. A tap first queries device status. If online is 1, the
 * adapter's ids are serialized with Gson and passed, with the tapped index, to
 * AudioDetailActivity; any other value shows a long toast, and a failed request shows
 * NotBindRobotTipView. Back asks the hosting HomePageActivity to switch to content fragment 0.
 */
package com.raltazo.intell.sra.main.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopLikesBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.adapter.LikesListAdapter;
import com.raltazo.intell.sra.view.NotBindRobotTipView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.SpaceItemDecoration;
import com.raltazo.intell.sra.view.SwipeItemLayout;
import com.raltazo.intell.sra.view.TitleView;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_favourite)
public class FavouriteFragment extends BaseFragment implements RaltazoRequestCallback {

    @ViewInject(R.id.title_view)
    private TitleView title_view;

    @ViewInject(R.id.rv)
    private RecyclerView rv;

    private LikesListAdapter mLikesListAdapter;

    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.icon_play_back_black);
        title_view.setTitleTxtColor(getResources().getColor(R.color.black));
        title_view.setTitle("我的收藏");
        title_view.setTitleBg(0);
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                goBack();
            }

            @Override
            public void onRight() {

            }
        });

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The SwipeItemLayout touch listener receives the list's touch events, so rows built from
        // SwipeItemLayout can respond to swipes.
        rv.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getActivity()));
        rv.addItemDecoration(new SpaceItemDecoration(2));

        // One adapter instance serves the whole screen: onSuccess replaces its data, and
        // getTopDevice reads its ids when an item is tapped.
        mLikesListAdapter = new LikesListAdapter(getActivity());
        rv.setAdapter(mLikesListAdapter);

        mLikesListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int index) {
                // Playback does not open straight away; the device status request decides what
                // happens to the tap.
                getTopDevice(index);
            }
        });
        getData();
    }

    /**
     * The index is final so the asynchronous callback can forward the tapped position after the
     * status response arrives.
     */
    private void getTopDevice(final int index) {
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                if (tr.getOnline() == 1) {
                    // The whole id list is sent as a JSON array, not only the tapped item, so the
                    // detail screen receives the full list and uses index as its starting
                    // position.
                    String aliIds = new Gson().toJson(mLikesListAdapter.getAliIds());
                    AudioDetailActivity.start(getActivity(), index, aliIds);

                } else {
                    Toast.makeText(getActivity(), "乐迪不在线哦，请打开乐迪再尝试推送", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Any request failure is answered with the same dialog, whatever the exception's
                // code.
                new NotBindRobotTipView(getActivity(), true, true).show();
            }
        });
    }

    private void getData() {
        RaltazoSDK.getService(TopService.class).getLikes(this);
    }

    private void goBack() {
        // The cast requires the host to be HomePageActivity; any other host throws
        // ClassCastException here.
        HomePageActivity activity = (HomePageActivity) getActivity();
        activity.selectContentFragment(0, null, null);
    }

    /**
     * Issues the same request as getData but is public, so the host can refresh the list after
     * init has run.
     */
    public void initData() {
        RaltazoSDK.getService(TopService.class).getLikes(this);
    }

    @Override
    public void onSuccess(Object data) {
        // This unchecked cast holds because this callback is only registered with getLikes. A null
        // result leaves the current list untouched.
        List<TopLikesBean> datas = (List<TopLikesBean>) data;
        if (datas != null) {
            mLikesListAdapter.setDatas(datas);
            mLikesListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onException(RaltazoHttpException raltazoHttpException) {

    }
}
