/*
 * Settings screen that shows the signed-in account's mobile number and handles logout. initData
 * fetches the user with getMe and fills tv_phone. The logout button only opens a confirmation
 * BottomView, and the actual logout runs from its onSure callback.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.auriclibrary.business.account.bean.UserBean;
import com.raltazo.intell.auriclibrary.common.activity.ActivityManager;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.view.BottomView;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.TitleView;
import com.raltazo.intell.sra.weclome.WeclomeActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.btn_logout)
    private Button btn_logout;

    /**
     * Starts the screen without extras; the phone number is loaded from the account service once
     * the screen is set up.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        //title_view 设置
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setLeftTitleColor(getResources().getColor(R.color.white));
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitle("设置");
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
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        });
    }

    /**
     * Logout needs confirmation. Nothing happens until onSure fires, and onCancle leaves the
     * session untouched.
     */
    private void loginOut() {
        BottomView mBottomView = new BottomView(this,BottomView.TYPE_LOGOUT,true,true);
        mBottomView.setIClickListener(new BottomView.IClickListener() {
            @Override
            public void onSure() {
                //停止播放
                PlayerViewManager.removePlayerView();
                RaltazoSDK.getService(AccountService.class).logOut();
                ActivityManager.getInstance().delAllActivity();
                WeclomeActivity.start(SettingActivity.this);
            }

            @Override
            public void onCancle() {

            }
        });
        mBottomView.show();
    }

    @Override
    public void initData() {
        // On failure the callback does nothing, so tv_phone keeps its layout text and no error is
        // shown.
        RaltazoSDK.getService(AccountService.class).getMe(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                UserBean userBean = (UserBean) data;
                tv_phone.setText(userBean.getMobile());
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
    }

    @Override
    public boolean hasTitle() {
        return false;
    }
}
