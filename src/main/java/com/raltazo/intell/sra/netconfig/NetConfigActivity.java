/*
 * First step of a three-step Wi-Fi setup. It shows the phone's current Wi-Fi and collects its
 * password, then hands both to NetConfigActivityTwo together with an access token and user id.
 * Each onResume runs checkWifiPermission, which on Android O and later asks for coarse location
 * before calling initWifiInfo. initWifiInfo fills in the SSID, the tip banner and the password
 * box, then requests the token. The token and user id arrive asynchronously into fields that
 * goConfigNet reads, so pressing next before they arrive shows a toast and retries instead of
 * advancing.
 */
package com.raltazo.intell.sra.netconfig;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_net_config)
public class NetConfigActivity extends BaseActivity {


    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.tv_wifi_name)
    private TextView tv_wifi_name;
    @ViewInject(R.id.et_wifi_password)
    private EditText et_wifi_password;
    @ViewInject(R.id.iv_del)
    private ImageView iv_del;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.ll_swich_wifi_area)
    private LinearLayout ll_swich_wifi_area;
    @ViewInject(R.id.tv_wifi_switch_tip)
    private TextView tv_wifi_switch_tip;
    @ViewInject(R.id.iv_wifi_warnning)
    private ImageView iv_wifi_warnning;
    @ViewInject(R.id.ll_wifi_connect_area)
    private LinearLayout ll_wifi_connect_area;
    @ViewInject(R.id.ll_no_wifi)
    private LinearLayout ll_no_wifi;
    @ViewInject(R.id.btn_go_connect_wifi)
    private Button btn_go_connect_wifi;
    /**
     * Holds the connected SSID with one pair of surrounding quotes removed; it is set only by
     * initWifiInfo while on Wi-Fi and passed on unchanged to the next step.
     */
    private String ssid = "";
    /**
     * Read from the password box in initWifiInfo and again in goConfigNet; the field name is used
     * as it stands.
     */
    private String passowrd = "";
    /**
     * Empty until getAccessToken succeeds; goConfigNet treats an empty value here or in userId as
     * not yet authorised.
     */
    private String access_token = "";
    private String userId = "";

    /**
     * Opens the screen with no extras, so the "password" extra reads as null and the box starts
     * empty unless the user has already typed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NetConfigActivity.class);
        context.startActivity(intent);
    }

    /**
     * The password goes under the "password" key, which initWifiInfo reads; the SSID shown always
     * comes from the live connection, not from this extra.
     */
    public static void start(Context context, String wifi_ssid, String passowrd) {
        Intent intent = new Intent(context, NetConfigActivity.class);
        intent.putExtra("wifi_ssid", wifi_ssid);
        intent.putExtra("password", passowrd);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        // The left title is empty when RaltazoSRAApplication.isVersion1 is set and a cancel label
        // otherwise; the back arrow is hidden, the title shows step 1/3, and the right title opens
        // the networking tutorial.
        title_view.setLeftTitleColor(getResources().getColor(R.color.black));
        title_view.setRightTitleColor(getResources().getColor(R.color.black));
        title_view.setIVback(false);
        if (RaltazoSRAApplication.isVersion1) {
            title_view.setLeftTitle("");
        } else {
            title_view.setLeftTitle("取消");
        }
        title_view.setTitle("1/3");
        title_view.setRightTitle("连网教程");
    }

    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                // Opens the home page without finishing this activity, unlike onBackPressed, which
                // also calls finish.
                HomePageActivity.start(NetConfigActivity.this);
            }

            @Override
            public void onRight() {
                WebActivity.start(NetConfigActivity.this, WebActivity.TYPE_CONNECT_WIFI_HELP);
            }
        });

        ll_swich_wifi_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this banner and the no-Wi-Fi button open system Wi-Fi settings; coming back
                // triggers onResume, which reruns the permission check and initWifiInfo, so a
                // newly chosen network is picked up.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        btn_go_connect_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        et_wifi_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear icon only while the box has text; next is enabled in both
                // branches, so an empty password is passed on as an empty string.
                String password = editable.toString();
                if (TextUtil.isNotEmpty(password)) {
                    iv_del.setVisibility(View.VISIBLE);
                    btn_next.setEnabled(true);
                } else {
                    iv_del.setVisibility(View.GONE);
                    btn_next.setEnabled(true);
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this icon again.
                et_wifi_password.setText("");
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goConfigNet();
            }
        });
    }

    /**
     * Advances only when both the token and the user id are present. Otherwise it warns and calls
     * initWifiInfo, which requests the token again if the phone is still on Wi-Fi, so a later
     * press can succeed. The password is reread from the box here, so edits made after
     * initWifiInfo are included.
     */
    private void goConfigNet() {
        if (TextUtil.isEmpty(access_token) || TextUtil.isEmpty(userId)) {
            Toast.makeText(NetConfigActivity.this, "网络异常，获取授权码失败", Toast.LENGTH_SHORT).show();
            initWifiInfo();
        } else {
            passowrd = et_wifi_password.getEditableText().toString();
            NetConfigActivityTwo.start(NetConfigActivity.this, ssid, passowrd
                    , access_token, userId);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // Unlike the title's back action, this also finishes the screen, so it is not left on the
        // stack under the home page.
        HomePageActivity.start(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including from Wi-Fi settings and after the
        // permission dialog, so the SSID and token are refreshed each time.
        checkWifiPermission();
    }

    private void initWifiInfo() {
        // On Wi-Fi it reads and shows the SSID, prefills the password and fetches a token. Off
        // Wi-Fi it only swaps to the no-Wi-Fi area, and ssid, access_token and userId keep
        // whatever values they had before.
        if (DevicesUtil.isWifi(this)) {
            ll_no_wifi.setVisibility(View.GONE);
            ll_wifi_connect_area.setVisibility(View.VISIBLE);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            ssid = whetherToRemoveTheDoubleQuotationMarks(ssid);
            showWifiSwitchTip(ssid);
            tv_wifi_name.setText(ssid);
            // The password is prefilled from the "password" extra set by the three-argument
            // start(). It is only read while on Wi-Fi; a password already typed stays on resume.
            passowrd = et_wifi_password.length() > 0 ? et_wifi_password.getText().toString() : getIntent().getStringExtra("password");
            if (TextUtil.isNotEmpty(passowrd)) {
                // setText fires afterTextChanged, which may show the clear icon; the GONE below
                // then overrides it until the next edit.
                et_wifi_password.setText(passowrd);
            } else {
                et_wifi_password.setText("");
            }
            iv_del.setVisibility(View.GONE);
            // A new token request is sent each time this branch runs, so every resume on Wi-Fi
            // refreshes access_token and userId.
            getAccessToken();
        } else {
            ll_no_wifi.setVisibility(View.VISIBLE);
            ll_wifi_connect_area.setVisibility(View.GONE);
        }
    }

    private void showWifiSwitchTip(String ssid) {
        Drawable drawable;
        // The checks run in order, so a 5 GHz connection wins: a 5G network with a Chinese name
        // shows only the 5G warning. The first two cases share the error icon, red colours and the
        // warning image; the last invites switching to another 2.4G network.
        if (DevicesUtil.isWifi5G(this)) {
            tv_wifi_switch_tip.setText("暂不支持 5G Wi-Fi，点击切换");
            drawable = getResources().getDrawable(R.drawable.icon_refresh_error);
            tv_wifi_switch_tip.setTextColor(getResources().getColor(R.color.color_e54d4c));
            ll_swich_wifi_area.setBackgroundColor(getResources().getColor(R.color.color_fee7ef));
            iv_wifi_warnning.setVisibility(View.VISIBLE);
        } else if (TextUtil.isChinese(ssid)) {
            tv_wifi_switch_tip.setText("建议使用不含中文名称的 Wi-Fi ，点击切换");
            drawable = getResources().getDrawable(R.drawable.icon_refresh_error);
            tv_wifi_switch_tip.setTextColor(getResources().getColor(R.color.color_e54d4c));
            ll_swich_wifi_area.setBackgroundColor(getResources().getColor(R.color.color_fee7ef));
            iv_wifi_warnning.setVisibility(View.VISIBLE);
        } else {
            tv_wifi_switch_tip.setText("点击换一个 2.4G 的Wi-Fi");
            drawable = getResources().getDrawable(R.drawable.icon_refresh_normal);
            tv_wifi_switch_tip.setTextColor(getResources().getColor(R.color.white));
            ll_swich_wifi_area.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlueHint));
            iv_wifi_warnning.setVisibility(View.GONE);
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size before it is placed left of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_wifi_switch_tip.setCompoundDrawables(drawable, null, null, null);
    }

    private void getAccessToken() {
        // On success both fields are overwritten from the TopAuthBean. On failure they keep their
        // old values; only error code 0 shows the network toast, and other codes stay silent.
        RaltazoSDK.getService(TopService.class).getTopAccessToken(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopAuthBean authBean = (TopAuthBean) data;
                access_token = authBean.getAccessToken();
                userId = authBean.getUserId();

            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (raltazoHttpException != null && raltazoHttpException.getCode() == 0) {
                    Toast.makeText(NetConfigActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 去掉SSID两端的双引号
     *
     * @param SSID
     * @return 去掉一双引号的SSID
     */
    public String whetherToRemoveTheDoubleQuotationMarks(String SSID) {
        // From API 17 on, a UTF-8 SSID comes back wrapped in double quotes; one pair is stripped
        // only when both ends carry one, so "\"Home\"" becomes Home, while Home or "\"Home" stay
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && SSID.startsWith("\"") && SSID.endsWith("\"")) {
            SSID = SSID.substring(1, SSID.length() - 1);
        }
        return SSID;
    }

    @Override
    public boolean hasTitle() {
        return true;
    }


    /**
     * 点击其他地方收起输入法的方法
     * <p>
     * 获取触摸动作，如果ACTION_DOWN的时候，没有隐藏输入法，获取当前焦点，隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, if the focused view is an EditText and the touch lands outside it,
        // the keyboard is hidden. When hiding succeeds the event is consumed, so that tap only
        // closes the keyboard and does not reach the view under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if (hideInputMethod(this, v)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 隐藏输入法
     *
     * @param context 上下文
     * @param v       获取焦点的View
     * @return boolean
     */
    public static Boolean hideInputMethod(Context context, View v) {
        // Returns the manager's report of whether it hid the keyboard, so a keyboard that was
        // already closed gives false and the touch goes through.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 获取焦点view，判断触摸点的位置，如果不是点击到输入框，则隐藏输入法
     *
     * @param v     view
     * @param event event
     * @return boolean
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // The box comes from getLocationInWindow and the view's size, and the tests are
            // strict, so edges count as outside. For example, a box at left 100 with width 200
            // spans 100 to 300: x of 100 or 300 returns true, and x of 150 with y inside returns
            // false.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Matched in doNext to tell this permission answer from others.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 0;
    /**
     * Set by denyPermission and never reset in this instance, so after one refusal resumes no
     * longer ask and initWifiInfo is not reached on Android O and later.
     */
    private boolean locationDenied = false;

    private void checkWifiPermission() {
        // Reading the connected SSID needs location permission on newer Android. Without it the
        // SSID comes back as unknown, so initWifiInfo runs only once the permission is held.
        // Once denied it is not asked for again on resume, as the dialog itself resumes this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(NetConfigActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                if (!locationDenied) {
                    ActivityCompat.requestPermissions(NetConfigActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                }
            } else {
                initWifiInfo();
            }
        } else {
            initWifiInfo();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);

    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            // An empty grantResults, which is what an interrupted request delivers, counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已经获取权限  自己的逻辑
                initWifiInfo();
            } else {  //不同意授权
                denyPermission();
            }
        }
    }

    private void denyPermission() {
        locationDenied = true;
        Toast.makeText(NetConfigActivity.this, "获取Wifi被拒绝", Toast.LENGTH_SHORT).show();
    }
}
