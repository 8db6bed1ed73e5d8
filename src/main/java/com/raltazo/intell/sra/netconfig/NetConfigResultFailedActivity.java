/*
 * Failure screen at the end of the network setup flow. It can be started with or without the Wi-Fi
 * name and password. Its retry button clears the activities tracked by ActivityManager and
 * restarts NetConfigActivity with whatever values it holds. The title bar's left action closes the
 * screen, and the right service icon opens a CustomerServiceBottomView that is created on first
 * use.
 */
package com.raltazo.intell.sra.netconfig;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.raltazo.intell.auriclibrary.common.activity.ActivityManager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.view.CustomerServiceBottomView;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_net_config_failed)
public class NetConfigResultFailedActivity extends BaseActivity {

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.btn_try_again)
    private Button btn_try_again;

    private CustomerServiceBottomView mCustomerServiceBottomView;


    /**
     * These start as empty strings, but initData overwrites them with getStringExtra. After the
     * no-argument start, both become null, and retry passes those nulls to NetConfigActivity.
     */
    private String wifi_ssid = "";
    private String password = "";


    /**
     * Variant without extras; a later retry then forwards null Wi-Fi values.
     */
    public static void start(Context mContext){
        Intent intent = new Intent(mContext, NetConfigResultFailedActivity.class);
        mContext.startActivity(intent);
    }

    public static void start(Context mContext , String wifi , String password){
        Intent intent = new Intent(mContext, NetConfigResultFailedActivity.class);
        intent.putExtra("wifi_ssid" , wifi);
        intent.putExtra("password" , password);
        mContext.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setRightTitleColor(getResources().getColor(R.color.black));
        title_view.setIVback(false);
        title_view.setLeftTitle("取消");
        title_view.setTitle("连网失败");
        // The right title is first set to blank text and then to the service icon resource on the
        // next line.
        title_view.setRightTitle("     ");
        title_view.setRightTitle(R.drawable.icon_service);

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
                // Built on the first tap and reused afterwards, so repeated taps show the same
                // bottom view.
                if (mCustomerServiceBottomView == null){
                    mCustomerServiceBottomView = new CustomerServiceBottomView(NetConfigResultFailedActivity.this, true, true);
                }

                mCustomerServiceBottomView.show();
            }
        });



        btn_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracked activities are cleared before NetConfigActivity is started, and this
                // activity's context is still used to launch it along with the saved Wi-Fi name
                // and password.
                ActivityManager.getInstance().delAllActivity();
                NetConfigActivity.start(NetConfigResultFailedActivity.this , wifi_ssid , password);
            }
        });
    }

    @Override
    public void initData() {
        wifi_ssid = getIntent().getStringExtra("wifi_ssid");
        password = getIntent().getStringExtra("password");
    }


    @Override
    public boolean hasTitle() {
        return true;
    }
}
