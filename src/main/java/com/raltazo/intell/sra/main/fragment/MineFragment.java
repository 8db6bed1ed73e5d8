/*
 * Renders the personal page, which has entry points to network setup, device details, about,
 * customer service and settings, and a live status card for the bound device. Device status is
 * polled through mHandler. Becoming visible sends message 0, each message fetches status from
 * TopService, and each render in initRobotInfo queues the next fetch while the fragment is still
 * visible. A status response shows the device panel. An exception that is null or has a non-zero
 * code shows the not-bound panel and stops the polling. Hiding the fragment removes the queued
 * message, so no new request starts while it is hidden.
 */
package com.raltazo.intell.sra.main.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.auriclibrary.business.account.bean.UserBean;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.main.AboutMeActivity;
import com.raltazo.intell.sra.main.DeviceActivity;
import com.raltazo.intell.sra.main.SettingActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_me)
public class MineFragment extends BaseFragment {

    @ViewInject(R.id.ll_not_device)
    private LinearLayout ll_not_device;         //未绑定界面

    @ViewInject(R.id.btn_start_connect)
    private Button btn_start_connect;

    @ViewInject(R.id.ll_has_device)
    private LinearLayout ll_has_device;

    @ViewInject(R.id.ll_about_me_area)
    private LinearLayout ll_about_me_area;

    @ViewInject(R.id.ll_my_customer_service)
    private LinearLayout ll_my_customer_service;

    @ViewInject(R.id.tv_wifi_info)
    private TextView tv_wifi_info;

    @ViewInject(R.id.tv_charge_info)
    private TextView tv_charge_info;

    @ViewInject(R.id.btn_set)
    private Button btn_set;

    @Override
    public void init() {
        // bindEvent only wires click handlers, and initData only requests the profile; the device
        // status polling starts from setUserVisibleHint, not from here.
        bindEvent();
        initData();
    }

    private void bindEvent() {
        // Every click handler launches its screen with the host activity as the context.
        btn_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetConfigActivity.start(getActivity());
            }
        });

        ll_has_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceActivity.start(getActivity());
            }
        });

        ll_about_me_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutMeActivity.start(getActivity());
            }
        });

        ll_my_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(getActivity(), WebActivity.TYPE_CUSTOMER_SERVICES);
            }
        });

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.start(getActivity());
            }
        });
    }

    //初始化数据
    private void initData() {
        RaltazoSDK.getService(AccountService.class).getMe(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                UserBean ub = (UserBean) data;
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility drives polling. Becoming visible triggers an immediate fetch, and becoming
        // hidden drops the pending delayed fetch until the page is shown again.
        if (isVisibleToUser) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Always begins from the offline defaults (the not-connected text, 0% and the no-wifi icon),
     * then overrides them with network and battery details where present, so passing null renders
     * the offline state. The getActivity() check skips rendering once the fragment is detached,
     * because getResources needs an attached fragment; in that case no next poll is queued either.
     */
    private void initRobotInfo(TopDeviceStatusBean mTopDeviceStatusBean) {
        if (getActivity() != null) {
            tv_wifi_info.setText("未连网");
            tv_charge_info.setText("0%");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_my_wifi_no);
            // setCompoundDrawables draws the icon within its current bounds, so without setBounds
            // the icon would have empty bounds and would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_wifi_info.setCompoundDrawables(drawable, null, null, null);
            // A null bean, passed for an offline device or after an error, keeps the defaults
            // above.
            if (mTopDeviceStatusBean != null && mTopDeviceStatusBean.getStatus() != null) {
                //网络信息
                if (mTopDeviceStatusBean.getStatus().getNetwork() != null && TextUtil.isNotEmpty(mTopDeviceStatusBean.getStatus().getNetwork().getName())) {
                    tv_wifi_info.setText(mTopDeviceStatusBean.getStatus().getNetwork().getName());
                    int quantity = mTopDeviceStatusBean.getStatus().getNetwork().getQuantity();
                    // Signal thresholds: 70 and above is strong, 36 to 69 is middle, and 35 or
                    // below is weak. For example, 70 gives strong, 36 gives middle and 35 gives
                    // weak.
                    if (quantity >= 70) {
                        drawable = getResources().getDrawable(R.drawable.icon_my_wifi_strong);
                    } else if (quantity > 35) {
                        drawable = getResources().getDrawable(R.drawable.icon_my_wifi_middle);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.icon_my_wifi_weak);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_wifi_info.setCompoundDrawables(drawable, null, null, null);
                }
                //电量信息
                if (mTopDeviceStatusBean.getStatus().getExtendInfo() != null && mTopDeviceStatusBean.getStatus().getExtendInfo().getBattery() != null) {
                    int power = mTopDeviceStatusBean.getStatus().getExtendInfo().getBattery().getPercent();
                    // A percent of 100 or more takes the charging icon: 100 to 299 shows the
                    // charging text, and 300 or more shows 100%. For example, 150 shows the
                    // charging text and 300 shows 100%.
                    if (power - 100 >= 0) {
                        drawable = getResources().getDrawable(R.drawable.icon_my_electricity_charging);
                        if (power - 300 >= 0) {
                            tv_charge_info.setText("100%");
                        } else {
                            tv_charge_info.setText("充电中");
                        }
                    } else {
                        tv_charge_info.setText(power + "%");
                        // Below 100 the number is shown with a level icon. For example, 95 gives
                        // excellent, 80 gives good, 50 gives general, and 20 gives low, because
                        // the tests are strict greater-than.
                        if (power > 90) {
                            drawable = getResources().getDrawable(R.drawable.icon_my_electricity_excellent);
                        } else if (power > 70) {
                            drawable = getResources().getDrawable(R.drawable.icon_my_electricity_good);
                        } else if (power > 20) {
                            drawable = getResources().getDrawable(R.drawable.icon_my_electricity_general);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.icon_my_electricity_low);
                        }
                    }
                    // The battery text gets an icon only in this branch; without battery info the
                    // text keeps whatever icon it already had.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_charge_info.setCompoundDrawables(drawable, null, null, null);
                }
            }
            // The next poll is queued 3000 ms after each render, only while shown and in place of
            // any queued one. The real interval is therefore the request time plus 3 s.
            if (getUserVisibleHint()) {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment, so the fetch and the view updates that follow run on that thread. Only message
     * what 0 is used, which lets removeMessages(0) cancel any pending poll.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getTopDevice();
        }
    };

    /**
     * A successful response always shows the device panel, even when online is not 1; in that case
     * initRobotInfo(null) renders the offline defaults and polling continues.
     */
    private void getTopDevice() {
        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceStatusBean tr = (TopDeviceStatusBean) data;
                if (tr.getOnline() == 1) {
                    initRobotInfo(tr);
                } else {
                    initRobotInfo(null);
                }
                ll_has_device.setVisibility(View.VISIBLE);
                ll_not_device.setVisibility(View.GONE);
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                // An exception with code 0 changes nothing: the panels stay as they are and no
                // next fetch is queued, because only initRobotInfo queues one, so polling pauses
                // until visibility changes again.
                if(raltazoHttpException == null || raltazoHttpException.getCode() != 0){
                    initRobotInfo(null);
                    ll_has_device.setVisibility(View.GONE);
                    ll_not_device.setVisibility(View.VISIBLE);
                    // This must come after initRobotInfo(null), which queues a new poll when the
                    // fragment is visible; removing afterwards cancels that poll so an unbound
                    // device is not polled.
                    mHandler.removeMessages(0);
                }
            }
        });
    }
}
