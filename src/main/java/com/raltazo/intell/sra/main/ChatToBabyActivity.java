/*
 * Lets the user record voice messages, upload them, send their links and page through the message
 * list. initData requests the record and storage permissions, registers the shared upload
 * manager's result callback, fetches a token to initialise that manager, wires the reversed list
 * and loads the first page. A finished recording goes to setAudioMessage, which adds a pending
 * bean and starts the upload. The upload result either calls sendMessage or marks the bean failed,
 * and setSendResult finds beans by URL to set their final status. Scrolling to the oldest item
 * while idle calls getData, with the loading flag and the lastCrateAt cursor shared between calls.
 */
package com.raltazo.intell.sra.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.auriclibrary.business.account.bean.STSTokenBean;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.common.net.RaltazoAliyunOSSManager;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.permission.MPermission;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.auriclibrary.common.util.TimeUtil;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.main.adapter.P2PMsgAdapter;
import com.raltazo.intell.sra.view.AudioRecorderButton;
import com.raltazo.intell.sra.view.SpinView;
import com.raltazo.intell.sra.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 跟bb聊天
 */
@ContentView(R.layout.activity_chat_to_baby)
public class ChatToBabyActivity extends BaseActivity {

    /**
     * Log tag passed to LogUtil by the scroll listener.
     */
    private static final String TAG = "ChatToBabyActivity";

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.msg_list)
    private RecyclerView msg_list;
    @ViewInject(R.id.btn_speak)
    private AudioRecorderButton btn_speak;
    @ViewInject(R.id.sv_loading)
    private SpinView sv_loading;
    /**
     * Holds the message beans; index 0 is the newest and is drawn at the bottom because the layout
     * manager is reversed.
     */
    private P2PMsgAdapter msgAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set in getData and cleared in both of its callbacks, so the scroll listener cannot start a
     * second page request while one is pending.
     */
    private boolean loading;
    /**
     * Millisecond timestamp that getMessages receives as a decimal string cursor.
     */
    private long lastCrateAt;

    /**
     * Starts the screen with no extras; all its state comes from the server and local recordings.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChatToBabyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setLeftTitleColor(getResources().getColor(R.color.white));
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitle("语音留言");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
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
        // The recorder button hands over the local file path of a finished recording.
        btn_speak.registerIAudioRecorder(new AudioRecorderButton.IAudioRecorderListener() {
            @Override
            public void onSendAudio(String audioPath) {
                setAudioMessage(audioPath);
            }
        });
        msg_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts true, so no page load can fire until a drag with dy beyond the threshold in
            // the negative direction has been seen.
            boolean isUpDirect = true;
            // 滑动的阀值
            int mScrollThreshold = 10;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Because the layout is reversed, the highest position is drawn at the top, so
                // last equal to getItemCount() - 1 means the oldest loaded message is on screen.
                int last = mLinearLayoutManager.findLastVisibleItemPosition();
                int first = mLinearLayoutManager.findFirstVisibleItemPosition();
                int count = mLinearLayoutManager.getChildCount();
                System.out.println("first=" + first + ";last=" + last + ";count=" + count);

                // 不是向上滑动、已停止滑动且到达最后一项、且不在加载中，加载更多
                if (!isUpDirect && newState == RecyclerView.SCROLL_STATE_IDLE
                        && last == msgAdapter.getItemCount() - 1 && !loading) {
                    LogUtil.e(TAG, "onScrolling......");
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only moves larger than 10 px change the direction: dy = 6 keeps the previous
                // value, while dy = -15 sets isUpDirect to false.
                boolean isSignificantDelta = Math.abs(dy) > mScrollThreshold;
                if (isSignificantDelta) {
                    if (dy > 0) {
                        LogUtil.e(TAG, "onScrolled......UP");
                        isUpDirect = true;
                    } else {
                        LogUtil.e(TAG, "onScrolled......DOWN");
                        isUpDirect = false;
                    }
                }
            }
        });
    }

    // 设置消息并发送
    private void setAudioMessage(String audioPath) {
        // Status 0 marks the bean as pending; setSendResult later sets 1 on success and 2 on
        // failure.
        final TopMessageBean tmb = new TopMessageBean();
        tmb.setLocal_path(audioPath);// 设置语音message本地地址
        tmb.setSource("app");// 设置来源
        tmb.setType("audio");// 设置消息类型
        tmb.setSend_statu(0);// 设置发送状态
        // The creation time is formatted in local time with milliseconds; getData later parses it
        // back with TimeUtil.getTime to use as the paging cursor.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        tmb.setGmt_create(sdr.format(date));// 设置创建时间
        // The key is computed only once so that the upload and the bean share one URL, which
        // setSendResult uses as the match key; each call to getObjectKey reads the clock again.
        String objectKey = getObjectKey();// 获取objectKey
        String url = RaltazoSRAApplication.SOURCE_URL + objectKey;
        tmb.setUrl(url);// 设置url
        // The upload runs asynchronously and reports through the IUploadResult registered in
        // initData, passing back this same url.
        RaltazoAliyunOSSManager.getInstance().upload(RaltazoSRAApplication.BUCKET, objectKey,
                audioPath, url);
        // Inserting at index 0 puts the new message at the bottom of the reversed list.
        msgAdapter.getDatas().add(0, tmb);
        msgAdapter.notifyDataSetChanged();
    }

    private String getObjectKey() {
        // Builds keys of the form msg_<md5 of user id>/<current millis>.mp3, so two recordings
        // made by one user in the same millisecond would get the same key.
        String objectKey = "msg_"
                + TextUtil.md5Lower(RaltazoSDK.getService(AccountService.class).getUserId())
                + "/" + System.currentTimeMillis() + ".mp3";// 获取objectkey,根据md5加密用户id获取文件夹名字
        return objectKey;
    }

    /**
     * Every message it receives, whatever its content, triggers a full reload through
     * manualRcvMsg.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            manualRcvMsg();
        }
    };

    /**
     * 接收新消息所有信息
     */
    private void manualRcvMsg() {
        // Uses the current time as the cursor, so it asks for the latest messages.
        lastCrateAt = System.currentTimeMillis();
        RaltazoSDK.getService(TopService.class).getMessages("" + lastCrateAt,
                new RaltazoRequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (data != null) {
                            // 全量更新
                            List<TopMessageBean> newData = (List<TopMessageBean>) data;
                            // The list is cleared before adding, so a success replaces every bean,
                            // including pending local ones.
                            msgAdapter.getDatas().clear();
                            msgAdapter.addDatas(newData);
                            msgAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onException(RaltazoHttpException raltazoHttpException) {
                    }
                });
    }

    /**
     * 获取bb返回消息列表
     */
    private void getData() {
        // The cursor is the creation time of the last adapter item, which is the oldest one. It
        // falls back to now when the list is empty or that item is null.
        sv_loading.setVisibility(View.VISIBLE);
        loading = true;
        lastCrateAt = System.currentTimeMillis();
        if (msgAdapter.getItemCount() > 0) {
            TopMessageBean bean = msgAdapter.getData(msgAdapter.getItemCount() - 1);
            if (bean != null) {
                lastCrateAt = (TimeUtil.getTime(bean.getGmt_create()));
            }
        }
        RaltazoSDK.getService(TopService.class).getMessages("" + lastCrateAt,
                new RaltazoRequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        sv_loading.setVisibility(View.GONE);
                        loading = false;
                        if (data != null) {
                            List<TopMessageBean> datas = (List<TopMessageBean>) data;
                            // Older messages are appended at the end, so they appear at the top of
                            // the reversed list.
                            msgAdapter.addDatas(datas);
                        }
                    }

                    @Override
                    public void onException(RaltazoHttpException raltazoHttpException) {
                        // 请求失败时结束加载状态，以便可以再次加载
                        sv_loading.setVisibility(View.GONE);
                        loading = false;
                    }
                });
    }

    @Override
    public void initData() {
        // Recording and writing the audio file need these two runtime permissions.
        MPermission.with(ChatToBabyActivity.this)
                .permissions(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
        // The manager is a singleton, so this listener replaces any earlier one. A success passes
        // the uploaded url on to be sent, and a failure marks the matching bean with status 2 and
        // shows a toast.
        RaltazoAliyunOSSManager.getInstance().setmIUploadResult(new RaltazoAliyunOSSManager.IUploadResult() {
            @Override
            public void onResult(boolean isSuccess, String url) {
                if (isSuccess) {// 上传成功发送消息
                    sendMessage(url);
                } else {
                    setSendResult(url, false);
                    Toast.makeText(ChatToBabyActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Requests a temporary token for the message scope and uses its three credential values to
        // initialise the upload manager.
        RaltazoSDK.getService(AccountService.class).getStsToken("message", new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                STSTokenBean mSTSTokenBean = (STSTokenBean) data;
                if (mSTSTokenBean != null) {
                    RaltazoAliyunOSSManager.getInstance().init(
                            mSTSTokenBean.getCredentials().getAccessKeyId(),
                            mSTSTokenBean.getCredentials().getAccessKeySecret(),
                            mSTSTokenBean.getCredentials().getSecurityToken());
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
            }
        });
        msgAdapter = new P2PMsgAdapter(this);
        // The third argument, reverseLayout = true, anchors position 0 at the bottom like a chat
        // view.
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        msg_list.setLayoutManager(mLinearLayoutManager);
        msg_list.setAdapter(msgAdapter);
        // The adapter is still empty here, so this first page uses the current time as its cursor.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending what == 0 message so that no reload runs while the screen is paused.
        mHandler.removeMessages(0);
    }

    /**
     * 修改Message发送状态
     *
     * @param url
     */
    private void setSendResult(String url, boolean isSuccess) {
        // Every bean whose url matches gets the new status (1 for sent, 2 for failed), and the
        // list is refreshed even when no bean matched.
        List<TopMessageBean> datas = msgAdapter.getDatas();
        if (datas != null && datas.size() > 0) {
            for (TopMessageBean tmb : datas) {
                if (TextUtil.equals(url, tmb.getUrl())) {
                    if (isSuccess) {
                        tmb.setSend_statu(1);
                    } else {
                        tmb.setSend_statu(2);
                    }
                }
            }
        }
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * 发送消息
     *
     * @param url
     */
    private void sendMessage(final String url) {
        // The server receives only the uploaded url, and both outcomes are reported back through
        // setSendResult with that url.
        RaltazoSDK.getService(TopService.class).sendMessage(url,
                new RaltazoRequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        setSendResult(url, true);
                    }

                    @Override
                    public void onException(RaltazoHttpException raltazoHttpException) {
                        setSendResult(url, false);
                    }
                });
    }

    @Override
    public boolean hasTitle() {
        return false;
    }
}
