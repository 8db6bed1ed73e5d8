/*
 * Shows the chat tab: a paged, reverse-ordered list of AI messages from TopService, a voice-chat
 * entry with an unread badge, and a switch between an online layout and an offline connect prompt.
 * One Handler drives two polls. TYPE_STATUS calls getTopDevice, which re-posts itself every 3 s.
 * TYPE_RCV_MSG calls manualRcvAiMsg, which fetches the 5 newest messages and re-posts itself 5 s
 * after each answer. Polling starts when the page becomes visible or resumes after voice chat, and
 * stops when it is hidden or paused or cleanMessage is called; isListBuilt keeps list setup to
 * once until onPause resets it.
 */
package com.raltazo.intell.sra.main.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.AiMessageBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.main.ChatToBabyActivity;
import com.raltazo.intell.sra.main.adapter.AiMsgAdapter;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import com.raltazo.intell.sra.view.SpinView;
import com.raltazo.intell.sra.view.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_chat)
public class ChatFragment extends BaseFragment {

    @ViewInject(R.id.title_view)
    private TitleView title_view;

    @ViewInject(R.id.msg_list)
    private RecyclerView msg_list;

    @ViewInject(R.id.iv_voice_msg)
    private ImageView iv_voice_msg;

    @ViewInject(R.id.rl_chat)
    private RelativeLayout rl_chat;

    @ViewInject(R.id.ll_robot_offline_area)
    private LinearLayout ll_robot_offline_area;
    @ViewInject(R.id.btn_start_connect)
    private Button btn_start_connect;

    @ViewInject(R.id.ll_robot_ai_msg_area)
    private LinearLayout ll_robot_ai_msg_area;

    //loading
    @ViewInject(R.id.sv_loading)
    private SpinView sv_loading;

    /**
     * True while a getData page request is pending; the scroll listener checks it so reaching the
     * end does not send a second request. It is cleared on success, on failure, on hide and on
     * pause.
     */
    private boolean loading = false;

    private AiMsgAdapter mAiMsgAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Whether initData has built the adapter and requested the first page in the current showing;
     * onPause sets it back to false so the next showing builds a fresh list.
     */
    private boolean isListBuilt = false;

    @ViewInject(R.id.tv_top_unread_num)
    private TextView tv_top_unread_num;

    public static final String TAG = "ChatFragment";

    private static final int TYPE_STATUS = 0;
    private static final int TYPE_RCV_MSG = 1;

    /**
     * Set when the voice-chat entry is tapped; onResume checks it to restart the polling and list
     * setup that onPause stopped, and otherwise does nothing on resume.
     */
    private boolean goVoiceChat = false;

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setIVback(false);
        title_view.setTitle("语聊");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
        fixTitleUI();
        bindEvent();
        // The pager may have shown this page before its views were there.
        if (getUserVisibleHint() && !isListBuilt) {
            initData();
            isListBuilt = true;
        }
    }

    /**
     * On API levels above 19 (KITKAT) the voice-chat entry is placed by a 26.5dp top margin and a
     * 10dp right margin, converted to pixels; on 19 and below it is centered vertically in its
     * parent instead.
     */
    private void fixTitleUI() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_chat.getLayoutParams();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            params.setMargins(0, DevicesUtil.dip2px(getActivity(), 26.5f), DevicesUtil.dip2px(getActivity(), 10), 0);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        rl_chat.setLayoutParams(params);
    }

    private void initData() {
        mAiMsgAdapter = new AiMsgAdapter(getActivity());
        // reverseLayout is true, so adapter position 0 is drawn at the bottom and the last
        // position at the top; polled messages are inserted at position 0, while older pages from
        // getData are appended at the end.
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        msg_list.setLayoutManager(mLinearLayoutManager);
        msg_list.setAdapter(mAiMsgAdapter);
        getData();
    }

    private void getData() {
        sv_loading.setVisibility(View.VISIBLE);
        loading = true;
        // Paging cursor: null requests the first 20 messages, otherwise the id of the last adapter
        // item is sent; for example, with 20 items loaded, item 19's id is sent.
        String lastId = null;
        if (mAiMsgAdapter.getItemCount() > 0) {
            AiMessageBean mAiMessageBean = (AiMessageBean) mAiMsgAdapter.getDatas().get(mAiMsgAdapter.getItemCount() - 1);
            if (mAiMessageBean != null) {
                lastId = mAiMessageBean.getId();
            }
        }
        RaltazoSDK.getService(TopService.class).getAiMessage(20, lastId, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // A fragment that has left its screen has no activity to run on.
                if (data != null && getActivity() != null) {
                    final List<AiMessageBean> datas = (List<AiMessageBean>) data;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sv_loading.setVisibility(View.GONE);
                            loading = false;
                            mAiMsgAdapter.addDatas(datas);
                        }
                    });
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        sv_loading.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Removing pending messages first keeps at most one of each queued; the status check runs
        // at once and the first message poll follows after 10 s.
        if (isVisibleToUser) { //可见
            mHandler.removeMessages(TYPE_STATUS);
            mHandler.removeMessages(TYPE_RCV_MSG);
            mHandler.sendEmptyMessage(TYPE_STATUS);
            mHandler.sendEmptyMessageDelayed(TYPE_RCV_MSG, 10000);
            getUnReadMsgNum();
            // Builds the list only once per visible period, so repeated visibility calls don't
            // reset it. Before the views are injected, init() builds it.
            if (!isListBuilt && msg_list != null) {
                initData();
                isListBuilt = true;
            }
        } else {
            // sv_loading is null when the hint arrives before the views are injected; hiding
            // clears loading so the scroll listener can request again later.
            mHandler.removeMessages(TYPE_STATUS);
            mHandler.removeMessages(TYPE_RCV_MSG);
            if (sv_loading != null) {
                sv_loading.setVisibility(View.GONE);
                loading = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from the voice-chat screen restarts work here. onPause has cleared
        // isListBuilt, so the list is rebuilt and its first page is reloaded.
        if (goVoiceChat) {
            mHandler.removeMessages(TYPE_STATUS);
            mHandler.removeMessages(TYPE_RCV_MSG);
            mHandler.sendEmptyMessage(TYPE_STATUS);
            mHandler.sendEmptyMessageDelayed(TYPE_RCV_MSG, 10000);
            getUnReadMsgNum();
            if (!isListBuilt) {
                initData();
            }
            isListBuilt = true;
            goVoiceChat = false;
        }
    }

    /**
     * Stops both polls; they start again only through setUserVisibleHint(true) or onResume after
     * voice chat.
     */
    public void cleanMessage() {
        mHandler.removeMessages(TYPE_STATUS);
        mHandler.removeMessages(TYPE_RCV_MSG);
    }

    private void bindEvent() {
        btn_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetConfigActivity.start(getActivity());
            }
        });

        msg_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int last = mLinearLayoutManager.findLastVisibleItemPosition();

                //翻到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && last == mAiMsgAdapter.getItemCount() - 1 && !loading) {
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        rl_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goVoiceChat = true;
                ChatToBabyActivity.start(getActivity());
            }
        });
    }


    /**
     * Online shows the voice-chat entry and the message area. Offline hides both and shows the
     * connect area, whose button opens NetConfigActivity.
     */
    private void initRobot(boolean isOnline) {//是否在线
        if (isOnline) {
            rl_chat.setVisibility(View.VISIBLE);
            title_view.setTitle("宝贝说了啥");
            ll_robot_offline_area.setVisibility(View.GONE);
            ll_robot_ai_msg_area.setVisibility(View.VISIBLE);
        } else {
            rl_chat.setVisibility(View.GONE);
            title_view.setTitle("帮助乐迪连网");
            ll_robot_offline_area.setVisibility(View.VISIBLE);
            ll_robot_ai_msg_area.setVisibility(View.GONE);
        }
    }


    private void getUnReadMsgNum() {
        RaltazoSDK.getService(TopService.class).getUnReadMessageNum(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    TopResult<Integer> result = (TopResult<Integer>) data;
                    int num = result.getModel();
                    // Example: a count of 7 shows "7", a count of 150 shows three dots, and 0 or
                    // less hides the badge and switches the icon; a failed request leaves the
                    // badge as it was.
                    if (num > 0) {
                        iv_voice_msg.setBackgroundResource(R.drawable.icon_message_have);
                        tv_top_unread_num.setVisibility(View.VISIBLE);
                        if (num > 99) {
                            tv_top_unread_num.setText("···");
                        } else {
                            tv_top_unread_num.setText("" + num);
                        }
                    } else {
                        iv_voice_msg.setBackgroundResource(R.drawable.icon_message_none);
                        tv_top_unread_num.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
    }

    private void manualRcvAiMsg() {
        // Fetches the newest 5 messages with no cursor and merges them in; the next poll is queued
        // only after this one answers, so poll requests do not overlap.
        RaltazoSDK.getService(TopService.class).getAiMessage(5, null, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    List<AiMessageBean> rcvData = (List<AiMessageBean>) data;
                    processNewAiMsg(rcvData);
                }
                mHandler.sendEmptyMessageDelayed(TYPE_RCV_MSG, 5000);

            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Code 0 is handled as a network failure: a toast is shown and no further poll is
                // queued, so message polling stays stopped until a visibility change or a return
                // from voice chat restarts it. Other errors retry in 5 s.
                if (raltazoHttpException != null && raltazoHttpException.getCode() == 0) {
                    Toast.makeText(getActivity(), "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                } else {
                    mHandler.sendEmptyMessageDelayed(TYPE_RCV_MSG, 5000);
                }
            }
        });
    }

    private void processNewAiMsg(List<AiMessageBean> rcvData) {
        List<AiMessageBean> curData = mAiMsgAdapter.getDatas();
        int len = curData.size();
        //去重.
        if (curData != null && len > 0) {
            Map<String, AiMessageBean> map = new HashMap<>(len);
            for (AiMessageBean bean : curData) {
                map.put(bean.getId(), bean);
            }
            for (AiMessageBean bean : rcvData) {
                if ((map.get(bean.getId()) == null) ) {
                    curData.add(0, bean);
                }
            }
        } else {
            mAiMsgAdapter.addDatas(rcvData);
        }
        mAiMsgAdapter.notifyDataSetChanged();
    }

    private void getTopDevice() {
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Removing first leaves only the re-post below pending, so repeated triggers do
                // not multiply status polls.
                mHandler.removeMessages(TYPE_STATUS);
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                if (tr.getOnline() == 1) {
                    initRobot(true);
                } else {
                    // The message poll is dropped while offline, and a later online status does
                    // not queue it again.
                    mHandler.removeMessages(TYPE_RCV_MSG);
                    initRobot(false);
                }
                //interval
                mHandler.sendEmptyMessageDelayed(TYPE_STATUS, 3000);
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Any failure stops both polls. Only a null exception or a code other than 0
                // switches to the offline layout; code 0 leaves the layout as it was.
                if (raltazoHttpException != null && raltazoHttpException.getCode() == 0) {
                } else {
                    initRobot(false);
                }
                mHandler.removeMessages(TYPE_RCV_MSG);
                mHandler.removeMessages(TYPE_STATUS);
            }
        });
    }


    /**
     * 定时任务, 查询乐迪1. 状态 2. ai接口
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_STATUS: {
                    getTopDevice();
                }
                break;
                case TYPE_RCV_MSG: {
                    manualRcvAiMsg();
                }
                break;
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        sv_loading.setVisibility(View.GONE);
        loading = false;
        // Clearing isListBuilt makes the next showing, or the next return from voice chat, build a
        // new adapter and reload the first page.
        isListBuilt = false;
        mHandler.removeMessages(TYPE_STATUS);
        mHandler.removeMessages(TYPE_RCV_MSG);
    }
}
