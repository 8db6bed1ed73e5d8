/*
 * Success screen for network setup. It is started without extras and shows a title bar with empty
 * texts and no back icon. Its single button clears the activities tracked by ActivityManager, then
 * opens DeviceActivity when RaltazoSRAApplication.isVersion1 is set or HomePageActivity otherwise,
 * and finally finishes itself.
 */
package com.raltazo.intell.sra.netconfig;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.raltazo.intell.auriclibrary.common.activity.ActivityManager;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.main.DeviceActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_net_config_success)
public class NetConfigResultSuccessActivity extends BaseActivity {

    @ViewInject(R.id.title_view)
    private TitleView title_view;

    @ViewInject(R.id.btn_success)
    private Button btn_success;
    

    public static void start(Context mContext){
        Intent intent = new Intent(mContext, NetConfigResultSuccessActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setRightTitleColor(getResources().getColor(R.color.black));
        // With the back icon off, every title text empty and no title listener registered, the
        // button is the screen's only on-screen way forward.
        title_view.setIVback(false);
        title_view.setLeftTitle("");
        title_view.setTitle("");
        title_view.setRightTitle("");
    }

    @Override
    public void bindEvents() {


        btn_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().delAllActivity();
                // A static application flag picks the landing screen: when isVersion1 is true,
                // DeviceActivity opens; when it is false, HomePageActivity opens.
                if (RaltazoSRAApplication.isVersion1){
                    DeviceActivity.start(NetConfigResultSuccessActivity.this);
                }else {
                    HomePageActivity.start(NetConfigResultSuccessActivity.this);
                }

                // finish is called explicitly after the next screen is started, in addition to the
                // stack clear above.
                finish();
            }
        });
    }

    /**
     * Nothing to read here, because start adds no extras.
     */
    @Override
    public void initData() {

    }

    @Override
    public boolean hasTitle() {
        return true;
    }
}
