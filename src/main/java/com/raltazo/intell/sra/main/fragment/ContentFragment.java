/*
 * Shows the content tab: a vertical list of sections fetched from ContentService's cherrypick,
 * refetched on every resume, with a no-network view when there is no connection and nothing to
 * show. The adapter reports taps through IContentListener, and each callback opens the matching
 * activity with fields of the tapped bean. The no-network view calls reload, which reruns the same
 * network check and fetch. The smart-sleep entry first asks TopService for the device status and
 * opens its screen only when the device reports online.
 */
package com.raltazo.intell.sra.main.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.content.ContentService;
import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.main.AlbumDetailActivity;
import com.raltazo.intell.sra.main.AlbumListActivity;
import com.raltazo.intell.sra.main.ClassifyAlbumListActivity;
import com.raltazo.intell.sra.main.LikesListActivity;
import com.raltazo.intell.sra.main.SmartSleepActivity;
import com.raltazo.intell.sra.main.adapter.ContentRecyclerViewAdapter;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotBindRobotTipView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.TitleView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_content)
public class ContentFragment extends BaseFragment implements NotNetWorkView.INotNewWorkListener, ContentRecyclerViewAdapter.IContentListener {

    @ViewInject(R.id.title_view)
    private TitleView title_view;

    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;

    @ViewInject(R.id.crv)
    private RecyclerView crv;

    /**
     * Built in init from the activity; cherrypick shows it before each request and dismisses it on
     * both success and failure.
     */
    private LoadingView mLoadingView;

    private ContentRecyclerViewAdapter mContentRecyclerViewAdapter;

    private boolean isLoaded = false;

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setIVback(false);
        title_view.setTitle("内容");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
        mLoadingView = new LoadingView(getActivity());
        view_not_net_work.setINotNewWorkListener(this);
        bindEvent();
        initDatas();
    }

    private void initDatas() {
        crv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mContentRecyclerViewAdapter = new ContentRecyclerViewAdapter(getActivity(), this);
        crv.setAdapter(mContentRecyclerViewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        reflash();
    }

    private void reflash() {//判断网络
        if (DevicesUtil.hasNetWork(getContext())) {
            view_not_net_work.setVisibility(View.GONE);
            crv.setVisibility(View.VISIBLE);
            cherrypick();
        } else {
            // With no network and sections already shown, the list stays visible. More than one
            // item counts as data, so an adapter with 0 or 1 items shows the no-network view
            // instead.
            if (mContentRecyclerViewAdapter != null && mContentRecyclerViewAdapter.getItemCount() > 1) {
                view_not_net_work.setVisibility(View.GONE);
                crv.setVisibility(View.VISIBLE);
            } else {
                view_not_net_work.setVisibility(View.VISIBLE);
                crv.setVisibility(View.GONE);
            }
        }

    }

    private void cherrypick() {
        mLoadingView.showLoadingView();
        RaltazoSDK.getService(ContentService.class).cherrypick(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                mLoadingView.dismissLoadingView();
                List<CherryPickBean> datas = (List<CherryPickBean>) data;
                // Each fetch replaces the whole list rather than appending to it, so repeated
                // resumes do not duplicate sections.
                mContentRecyclerViewAdapter.setDatas(datas);
                mContentRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Only code 0 gets the network toast, and only while an activity is attached;
                // other failures just hide the loading view and keep the previous list.
                if (raltazoHttpException != null && raltazoHttpException.getCode() == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                }
                mLoadingView.dismissLoadingView();
            }
        });
    }

    private void bindEvent() {
    }


    @Override
    public void reload() {
        reflash();
    }

    @Override
    public void onList(CherryPickBean mCherryPickBean) {
        // Opens the album list for the tapped section, passing its id, name and open_word as the
        // bean holds them.
        AlbumListActivity.start(getActivity(), mCherryPickBean.getId(), mCherryPickBean.getName(), mCherryPickBean.getOpen_word());

    }

    @Override
    public void onDetail(AlbumBean mAlbumBean) {
        AlbumDetailActivity.start(getActivity(), mAlbumBean.getId(), mAlbumBean.getCover(), mAlbumBean.getName());

    }

    @Override
    public void onStory(String title, String category) {
        ClassifyAlbumListActivity.start(getActivity(), category, title);
    }

    @Override
    public void onFavourite() {//喜欢
        LikesListActivity.start(getActivity());
    }

    @Override
    public void onSmartSleep() {//智能哄睡
        // The network is checked on the phone before the device status is requested, so with no
        // connection the toast appears without a request.
        if (DevicesUtil.hasNetWork(getActivity())) {
            getTopDevice();
        } else {
            Toast.makeText(getActivity(), "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
        }
    }

    private void getTopDevice() {
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Left or rotated before the answer: the tab has no screen to open from.
                if (getActivity() == null) {
                    return;
                }
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                // Online is the value 1; any other value keeps the user on this tab and shows a
                // toast.
                if (tr.getOnline() == 1) {
                    SmartSleepActivity.start(getActivity());
                } else {
                    Toast.makeText(getActivity(), "乐迪不在线哦，请打开乐迪再尝试推送", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (getActivity() == null) {
                    return;
                }
                // Code 0 is handled as a network failure; any other error, or a null exception,
                // shows the not-bound prompt.
                if (raltazoHttpException != null && raltazoHttpException.getCode() == 0) {
                    Toast.makeText(getActivity(), "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                } else {
                    new NotBindRobotTipView(getActivity(), true, true).show();
                }
            }
        });

    }
}
