/*
 * Shows the bound device's state (wifi name and signal, battery level) and offers reconnect,
 * unbind and start-setup actions. initData starts a polling loop: getTopDevice requests the
 * status, its callback fills the views through initRobotInfo, and initRobotInfo queues a handler
 * message that calls getTopDevice again three seconds later. A failed request switches to the
 * no-device layout and removes the queued message, which ends the loop. onPause also removes the
 * queued message. The reconnect and unbind sheets share the mBottomView field, and each open
 * replaces the previous instance.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.update.UpdateService;
import com.raltazo.intell.auriclibrary.business.update.bean.AppBean;
import com.raltazo.intell.auriclibrary.common.activity.ActivityManager;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import com.raltazo.intell.sra.view.BottomView;
import com.raltazo.intell.sra.view.NewAppVersionTipView;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_device)
public class DeviceActivity extends BaseActivity {

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.ll_not_device)
    private LinearLayout ll_not_device;
    @ViewInject(R.id.ll_device)
    private LinearLayout ll_device;
    @ViewInject(R.id.tv_wifi_info)
    private TextView tv_wifi_info;
    @ViewInject(R.id.tv_charge_info)
    private TextView tv_charge_info;
    @ViewInject(R.id.rl_re_connect_area)
    private RelativeLayout rl_re_connect_area;
    @ViewInject(R.id.rl_un_bind_area)
    private RelativeLayout rl_un_bind_area;
    @ViewInject(R.id.btn_start_connect)
    private Button btn_start_connect;
    private BottomView mBottomView;
    /**
     * Last online value taken from a non-null status. It starts at 0 and keeps its previous value
     * whenever initRobotInfo receives null.
     */
    private int isConnect = 0;
    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void start(Context mContext) {
        Intent mIntent = new Intent(mContext, DeviceActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public void initViews() {
        title_view.setIVback(true);
        title_view.setLeftTitle("");
        title_view.setTitle("设备");
        title_view.setRightTitleColor(getResources().getColor(R.color.color_ff001f));
    }

    @Override
    public void bindEvents() {
        //点击标题栏的监听事件
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onRight() {
            }
        });
        rl_re_connect_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reconnect_wifi();
            }
        });
        rl_un_bind_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbind();
            }
        });

        // Opens network setup at once, with no confirmation sheet, unlike the reconnect area.
        btn_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetConfigActivity.start(DeviceActivity.this);
            }
        });
    }

    /**
     * Confirming the sheet opens network setup and leaves this screen open underneath; cancelling
     * does nothing.
     */
    private void reconnect_wifi() {
        mBottomView = new BottomView(this, BottomView.TYPE_RECONNECT_WIFI, true, true);
        mBottomView.setIClickListener(new BottomView.IClickListener() {
            @Override
            public void onSure() {
                NetConfigActivity.start(DeviceActivity.this);
            }

            @Override
            public void onCancle() {

            }
        });
        mBottomView.show();
    }

    /**
     * Asks for confirmation before unbinding; only the confirm button reaches onUnbind.
     */
    private void unbind() {
        mBottomView = new BottomView(this, BottomView.TYPE_UNBIND, true, true);
        mBottomView.setIClickListener(new BottomView.IClickListener() {
            @Override
            public void onSure() {
                onUnbind();
            }

            @Override
            public void onCancle() {

            }
        });
        mBottomView.show();
    }

    /**
     * Sends the unbind request with argument 0. Success with null data counts as unbound: every
     * activity tracked by ActivityManager is cleared, then network setup is opened. Non-null data
     * and a request exception both show the same failure toast.
     */
    private void onUnbind(){
        RaltazoSDK.getService(TopService.class).ubBind(0, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null){
                    ActivityManager.getInstance().delAllActivity();
                    NetConfigActivity.start(DeviceActivity.this);
                }else{
                    Toast.makeText(DeviceActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                Toast.makeText(DeviceActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initData() {
        getTopDevice();
    }

    /**
     * Shows the update tip only when the response carries a non-empty download URL, passing the
     * checksum along. A failed check is ignored silently.
     */
    private void checkAppVersion() {
        RaltazoSDK.getService(UpdateService.class).check(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    AppBean appBean = (AppBean) data;
                    if (TextUtil.isNotEmpty(appBean.getUrl())) {
                        NewAppVersionTipView mNewAppVersionTipView = new NewAppVersionTipView(DeviceActivity.this, true, true);
                        mNewAppVersionTipView.setUrlAndCheckSum(appBean.getUrl(), appBean.getChecksum());
                        mNewAppVersionTipView.show();

                    }
                }
            }

            @Override
            public void onException(RaltazoHttpException e) {

            }
        });
    }
    /**
     * Fetches the device status once. Every successful reply shows the device layout, and every
     * failure shows the no-device layout.
     */
    private void getTopDevice(){
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceStatusBean deviceBean  = (TopDeviceStatusBean) data;
                // Only an online value of exactly 1 passes the bean on. For example, online 0
                // gives initRobotInfo(null), so the device layout shows "未连网" and "0%" and polling
                // carries on.
                if (deviceBean.getOnline() == 1){
                    initRobotInfo(deviceBean);
                }else {
                    initRobotInfo(null);
                }
                ll_device.setVisibility(View.VISIBLE);
                ll_not_device.setVisibility(View.GONE);
            }

            @Override
            public void onException(RaltazoHttpException e) {
                // initRobotInfo(null) queues the next poll, and the removeMessages call after it
                // cancels that poll at once. One failure therefore ends the loop, and nothing else
                // in this class queues it again.
                initRobotInfo(null);
                ll_device.setVisibility(View.GONE);
                ll_not_device.setVisibility(View.VISIBLE);
                mHandler.removeMessages(0);
            }
        });
    }
    /**
     * Resets the wifi text, battery text and wifi icon to defaults first, so missing fields show
     * "未连网" and "0%". The battery icon is not reset. The next poll is queued even for null,
     * unless the screen is finishing.
     */
    private void initRobotInfo(TopDeviceStatusBean mTopDeviceStatusBean){
        tv_wifi_info.setText("未连网");
        tv_charge_info.setText("0%");
        Drawable icon=getResources().getDrawable(R.drawable.icon_my_wifi_no);
        //这一步必须要做,否则不会显示.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv_wifi_info.setCompoundDrawables(icon, null, null, null);
        if (mTopDeviceStatusBean != null){
            // Recorded before the field checks below, so a status with no network or battery data
            // still updates it.
            isConnect = mTopDeviceStatusBean.getOnline();
        }
        if (mTopDeviceStatusBean != null){
            //设置wifi
            if (mTopDeviceStatusBean.getStatus() != null){
                // The wifi name and the signal icon are only applied when a non-empty name is
                // present. Otherwise the "未连网" text and icon set above stay.
                if (mTopDeviceStatusBean.getStatus().getNetwork() != null && TextUtil.isNotEmpty(mTopDeviceStatusBean.getStatus().getNetwork().getName())){
                    tv_wifi_info.setText(mTopDeviceStatusBean.getStatus().getNetwork().getName());
                    int quantity =  mTopDeviceStatusBean.getStatus().getNetwork().getQuantity();
                    // Signal buckets: 70 and above is strong, 35 and below is weak, 36 to 69 is
                    // middle. For example, 50 shows the middle icon.
                    if (quantity >= 70){
                        icon=getResources().getDrawable(R.drawable.icon_my_wifi_strong);
                    }else if (quantity <= 35){
                        icon=getResources().getDrawable(R.drawable.icon_my_wifi_weak);
                    }else{
                        icon=getResources().getDrawable(R.drawable.icon_my_wifi_middle);
                    }
                    //这一步必须要做,否则不会显示.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    tv_wifi_info.setCompoundDrawables(icon, null, null, null);

                }

                if (mTopDeviceStatusBean.getStatus().getExtendInfo() !=null && mTopDeviceStatusBean.getStatus().getExtendInfo().getBattery() !=null){
                    int power =  mTopDeviceStatusBean.getStatus().getExtendInfo().getBattery().getPercent();
                    // A value of 100 or more is treated as charging and gets the charging icon.
                    // From 300 up the text is "100%", and from 100 to 299 it is "充电中". For
                    // example, 150 gives "充电中" and 320 gives "100%".
                    if (power - 100 >= 0){
                        icon=getResources().getDrawable(R.drawable.icon_my_electricity_charging);
                        if (power - 300 >= 0){
                            tv_charge_info.setText("100%");
                        }else{
                            tv_charge_info.setText("充电中");
                        }
                    }else{
                        tv_charge_info.setText(power+"%");
                        // Below 100 the raw value is shown as a percent. The icon is excellent
                        // above 90, good from 71 to 90, general from 21 to 70 and low at 20 or
                        // below. For example, 85 gives "85%" with the good icon.
                        if (power > 90){
                            icon=getResources().getDrawable(R.drawable.icon_my_electricity_excellent);
                        }else if(power > 70){
                            icon=getResources().getDrawable(R.drawable.icon_my_electricity_good);
                        }else if(power > 20){
                            icon=getResources().getDrawable(R.drawable.icon_my_electricity_general);
                        }else{
                            icon=getResources().getDrawable(R.drawable.icon_my_electricity_low);
                        }
                    }
                    //这一步必须要做,否则不会显示.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    tv_charge_info.setCompoundDrawables(icon, null, null, null);
                }
            }
        }

        //每隔三秒请求一次机器人属性
        // A screen that is closing queues no more.
        if (!isFinishing()) {
            // Message code 0 is the one that onPause and the failure branch remove, so those calls
            // cancel exactly this poll.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }
    /**
     * Created with no Looper during construction, so it runs on the thread that built the
     * activity. Each message, whatever its code, starts one new status request.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getTopDevice();
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // Drops the queued refresh while paused. A request already in flight will still queue
        // another one when it returns, unless the screen is finishing.
        mHandler.removeMessages(0);
    }


}
