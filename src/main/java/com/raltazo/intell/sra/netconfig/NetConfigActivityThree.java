/*
 * Third step of the setup. It fetches an auth code, starts both the smart-config broadcast and the
 * sound-wave broadcast of the SSID, password and user id, then polls the server for a device
 * result. getTopCode must succeed first, since its code becomes auth_code, which every poll sends.
 * Each getConnectResult posts message 0 to mHandler three seconds later, and that message calls
 * getConnectResult again. A returned uuid stops both broadcasts and opens the success screen after
 * three seconds; too many empty answers or any error stops everything and opens the failure
 * screen.
 */
package com.raltazo.intell.sra.netconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.coin.module.AINetSmartConfig;
import com.alibaba.coin.module.AINetSoundConfig;
import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthCodeBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthResultBean;
import com.raltazo.intell.auriclibrary.common.animation.RaltazoAnimation;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_net_config_three)
public class NetConfigActivityThree extends BaseActivity {


    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.iv_success)
    private ImageView iv_success;
    @ViewInject(R.id.iv_animation_loading)
    private ImageView iv_animation_loading;
    private RaltazoAnimation mRaltazoAnimation;
    private AnimationDrawable mStart;
    private AnimationDrawable mSuccess;
    private String auth_code;
    /**
     * Counts successful poll answers since checkNetWorkConfigResult reset it; failed requests go
     * straight to the error path and are not counted.
     */
    private int connectTime = 0;
    private String userId;
    private String wifi_ssid;
    private String wifi_password;
    /**
     * With a poll every three seconds, failure is declared on the 21st empty answer, since the
     * test is connectTime > 20, roughly a minute after polling starts.
     */
    private static final int MAX_SIZE = 20;

    /*
     *@param context
     * @param auth_code 授权码
     */
    public static void start(Context context, String auth_code) {
        Intent intent = new Intent(context, NetConfigActivityThree.class);
        intent.putExtra("auth_code", auth_code);
        context.startActivity(intent);
    }

    /**
     * Carries the three values that initData reads and later passes to both broadcast modules.
     */
    public static void start(Context context, String userId
            , String wifi_ssid, String wifi_password) {
        Intent intent = new Intent(context, NetConfigActivityThree.class);
        intent.putExtra("userId", userId);
        intent.putExtra("wifi_ssid", wifi_ssid);
        intent.putExtra("wifi_password", wifi_password);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setIVback(true);
        title_view.setLeftTitle("");
        title_view.setTitle("3/3");
        title_view.setRightTitle("");
    }

    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                // finish leads to onDestroy, which stops both broadcasts and removes pending
                // polls.
                finish();
            }

            @Override
            public void onRight() {

            }
        });
    }

    /**
     * Shows the looping connecting animation and stops the success one if it ran; the cast
     * requires animation_connecting to be an animation-list drawable.
     */
    private void connecting() {
        if (mSuccess != null) {
            mSuccess.stop();
        }
        iv_success.setVisibility(View.GONE);
        iv_animation_loading.setVisibility(View.VISIBLE);
        iv_animation_loading.setImageResource(R.drawable.animation_connecting);
        mStart = (AnimationDrawable) iv_animation_loading.getDrawable();
        mStart.start();
    }

    private void success() {
        if (mStart != null) {
            mStart.stop();
        }
        iv_animation_loading.setVisibility(View.GONE);
        iv_success.setVisibility(View.VISIBLE);
        iv_success.setImageResource(R.drawable.animation_successful);
        mSuccess = (AnimationDrawable) iv_success.getDrawable();
        mSuccess.start();
    }

    @Override
    public void initData() {
        // These extras must be read before getTopCode, because its callback passes them to the
        // broadcast modules.
        userId = getIntent().getStringExtra("userId");
        wifi_ssid = getIntent().getStringExtra("wifi_ssid");
        wifi_password = getIntent().getStringExtra("wifi_password");
        getTopCode();
    }

    // 每次收到消息时重新查询配网结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created as a field with the looper of the thread building the
            // activity, so polls and the delayed runnable run there.
            super.handleMessage(msg);
            getConnectResult();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void getConnectResult() {
        // The next poll is scheduled right after the request is sent, not after its answer, so
        // polls keep a three-second rhythm whatever the response time.
        RaltazoSDK.getService(TopService.class).getTopAuthResult(auth_code, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Left before the answer came: nothing is started or opened any more.
                if (isFinishing()) {
                    return;
                }
                connectTime++;
                final TopAuthResultBean resultBean = (TopAuthResultBean) data;
                LogUtil.e("NetConfigActivityThree", "result=" + resultBean.getResult().getUuids().getString());
                if (resultBean.getResult().getUuids().getString() != null
                        && resultBean.getResult().getUuids().getString().length > 0) {
                    // Removes the already scheduled poll so no further requests start once a
                    // device has answered.
                    mHandler.removeMessages(0);
                    LogUtil.e("NetConfigActivityThree", "result="
                            + resultBean.getResult().getUuids().getString()[0]
                            + ",size=" + resultBean.getResult().getUuids().getString().length);
                    // Both broadcasts are stopped before the success animation, since the device
                    // is already online.
                    AINetSoundConfig.getInstance(NetConfigActivityThree.this)
                            .stopPlayAudio();
                    AINetSmartConfig.getInstance().stopProvision();
                    success();   //配网成功动画
                    // The three-second delay lets the success animation play before the uuid is
                    // reported and the success screen opens.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDevice(resultBean.getResult().getUuids().getString()[0]);
                            NetConfigResultSuccessActivity.start(NetConfigActivityThree.this);
                        }
                    }, 3000);
                } else {
                    // An empty answer before the limit does nothing; the already scheduled message
                    // triggers the next poll.
                    if (connectTime > MAX_SIZE) {
                        goNetConfigWorkError();
                    }
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Left before the answer came: nothing is started or opened any more.
                if (isFinishing()) {
                    return;
                }
                // A 403 gets a long toast saying the device already has an owner; every error, 403
                // or not, then goes to the failure screen.
                if (raltazoHttpException.getCode() == 403) {
                    Toast.makeText(NetConfigActivityThree.this, "设备已有主人,请找主人解绑后使用", Toast.LENGTH_LONG).show();
                }
                goNetConfigWorkError();
            }
        });
        mHandler.sendEmptyMessageDelayed(0, 3000);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AINetSoundConfig.getInstance(this).stopPlayAudio();
        AINetSmartConfig.getInstance().stopProvision();
        mHandler.removeMessages(0);
    }

    @Override
    public boolean hasTitle() {
        return true;
    }


    private void notifyDevice(String uuid) {
        // Reports the first uuid to the server; both outcomes are ignored, and the success screen
        // is opened without waiting for the answer.
        RaltazoSDK.getService(TopService.class).provision(uuid, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                //配网上报成功.
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                //配网上报失败.
            }
        });
    }

    private void getTopCode() {

        RaltazoSDK.getService(TopService.class).getTopAuthCode(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Left before the answer came: nothing is started or opened any more.
                if (isFinishing()) {
                    return;
                }
                // The model returned here is the auth code; it goes to both broadcasts and into
                // auth_code before polling starts.
                final TopAuthCodeBean codeBean = (TopAuthCodeBean) data;
                //开始配网
                AINetSmartConfig.getInstance()
                        .startProvision(wifi_ssid
                                , wifi_password
                                , userId
                                , codeBean.getModel());
                // A failure of the sound broadcast is caught and printed so polling still begins;
                // startProvision above is not wrapped.
                try {
                    AINetSoundConfig.getInstance(NetConfigActivityThree.this).startEncodeAndPlayAudio(wifi_ssid, wifi_password, userId, codeBean.getModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                auth_code = codeBean.getModel();
                checkNetWorkConfigResult();
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // Left before the answer came: nothing is started or opened any more.
                if (isFinishing()) {
                    return;
                }
                // Code 0 is shown as a network problem and any other failure as a failed auth-code
                // fetch; both end in the failure screen.
                if (raltazoHttpException != null && raltazoHttpException.getCode() == 0) {
                    Toast.makeText(NetConfigActivityThree.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NetConfigActivityThree.this, "获取授权码失败!", Toast.LENGTH_SHORT).show();
                }
                goNetConfigWorkError();
            }
        });

    }

    private void goNetConfigWorkError() {
        // Stops polling and both broadcasts, then opens the failure screen with the SSID and
        // password; this activity itself is not finished here.
        mHandler.removeMessages(0);
        AINetSoundConfig.getInstance(NetConfigActivityThree.this)
                .stopPlayAudio();
        AINetSmartConfig.getInstance().stopProvision();
        NetConfigResultFailedActivity.start(NetConfigActivityThree.this, wifi_ssid, wifi_password);
    }

    private void checkNetWorkConfigResult() {
        // Resets the counter so each polling run gets the full MAX_SIZE budget, starts the
        // connecting animation, then sends the first poll at once.
        connectTime = 0;
        connecting();
        getConnectResult();

    }
}
