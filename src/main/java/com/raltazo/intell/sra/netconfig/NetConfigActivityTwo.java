/*
 * Second step of a device network setup flow, shown with the title "2/3". It reads the Wi-Fi name,
 * password, access token and user id from intent extras, and when the begin button is tapped it
 * hands the user id, Wi-Fi name and password to NetConfigActivityThree. The title bar's back
 * action closes the screen, and its right action opens a WebActivity help page. The tip text opens
 * a ConnectWiFiTipView that is built on the first tap. getTopCode fetches an auth code from
 * TopService, starts smart-config and sound-config provisioning with it, and stores it in
 * auth_code. Both beginConfigNet and getTopCode read fields that only initData fills in.
 */
package com.raltazo.intell.sra.netconfig;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.coin.module.AINetSmartConfig;
import com.alibaba.coin.module.AINetSoundConfig;
import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthCodeBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.view.ConnectWiFiTipView;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.activity_net_config_two)
public class NetConfigActivityTwo extends BaseActivity {

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.vv_video)
    private GifImageView vv_video;

    @ViewInject(R.id.btn_begin)
    private Button btn_begin;

    @ViewInject(R.id.tv_connect_tip)
    private TextView tv_connect_tip;


    /**
     * Built on the first tap of the tip text and kept afterwards, so every later tap shows the
     * same dialog instance.
     */
    private ConnectWiFiTipView mConnectWiFiTipView;

    /**
     * Copied from intent extras in initData; each one is null if the starter left that extra out.
     */
    private String access_token;
    private String ssid;
    private String password;
    private String userId;

    /**
     * Set only when getTopCode's request succeeds, after both provisioning calls have been started
     * with the same model value.
     */
    private String auth_code;

    /**
     * Stores the four values under the keys that initData reads back, so the key strings in both
     * places must match or the fields stay null. Callers pass the arguments in the order ssid,
     * password, access_token, userId.
     */
    public static void start(Context mCotext, String ssid, String password, String access_token, String userId){
        Intent intent = new Intent(mCotext, NetConfigActivityTwo.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        intent.putExtra("access_token", access_token);
        intent.putExtra("userId", userId);
        mCotext.startActivity(intent);
    }


    @Override
    public void initViews() {
        title_view.setRightTitleColor(getResources().getColor(R.color.black));
        title_view.setRightTitle("连网教程");
        title_view.setTitle("2/3");
        title_view.setLeftTitle("");
        // The left title text is cleared and the back icon is turned on, so going back relies on
        // the icon and the onBack listener below.
        title_view.setIVback(true);

        // The button is enabled unconditionally; nothing here checks whether the Wi-Fi values are
        // present.
        btn_begin.setEnabled(true);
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
                // Opens the help page in a WebActivity, selected by its connect-Wi-Fi type
                // constant.
                WebActivity.start(NetConfigActivityTwo.this , WebActivity.TYPE_CONNECT_WIFI_HELP);
            }
        });

        btn_begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginConfigNet();
            }
        });

        tv_connect_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the dialog lazily so it is only built if the user actually asks for the
                // tip.
                if (mConnectWiFiTipView == null){
                    mConnectWiFiTipView = new ConnectWiFiTipView(NetConfigActivityTwo.this, true, true);
                }

                mConnectWiFiTipView.show();
            }
        });
    }

    private void beginConfigNet() {
        // Forwards userId first, then ssid and password; access_token is not passed on to the next
        // step.
        NetConfigActivityThree.start(this,userId,ssid,password);
    }

    @Override
    public void initData() {
        // Reads back the extras written by start; any key that is missing yields null.
        access_token = getIntent().getStringExtra("access_token");
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        userId = getIntent().getStringExtra("userId");
    }

    /**
     * The reply arrives asynchronously, so ssid, password and userId must already hold their
     * values from initData when it comes back.
     */
    private void getTopCode(){
        RaltazoSDK.getService(TopService.class).getTopAuthCode(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object beanData) {
                TopAuthCodeBean codeBean = (TopAuthCodeBean) beanData;

                // Smart-config provisioning and sound-config encoding are both started with the
                // same four values: ssid, password, userId and the auth code.
                AINetSmartConfig.getInstance().startProvision(ssid, password, userId, codeBean.getModel());

                // Sound-config is wrapped in try/catch, so an exception there only prints a stack
                // trace and auth_code is still stored below.
                try {
                    AINetSoundConfig.getInstance(NetConfigActivityTwo.this).startEncodeAndPlayAudio(ssid, password, userId, codeBean.getModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                auth_code = codeBean.getModel();

            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // A null exception is ignored. Only code 0 shows the network-error toast; any
                // other code ends silently with no feedback.
                if (raltazoHttpException == null){
                    return;
                }
                if (raltazoHttpException.getCode() == 0){
                    Toast.makeText(NetConfigActivityTwo.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public boolean hasTitle() {
        return true;
    }


}
