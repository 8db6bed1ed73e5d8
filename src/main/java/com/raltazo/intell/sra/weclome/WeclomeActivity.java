/*
 * A welcome screen whose start button is enabled only while the agreement toggle is selected. The
 * start button opens LoginActivity and finishes this screen. The agreement text opens WebActivity
 * with TYPE_AGREEMENT. Tapping the logo rapidly opens ConfigServerUrlActivity. Views and the
 * layout are wired by xUtils annotations.
 */
package com.raltazo.intell.sra.weclome;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.login.LoginActivity;
import com.raltazo.intell.sra.urlconfig.ConfigServerUrlActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * weclome
 */

@ContentView(R.layout.activity_weclome)
public class WeclomeActivity extends BaseActivity {


    @ViewInject(R.id.iv_agree)
    private ImageView iv_agree;
    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;
    @ViewInject(R.id.btn_start)
    private Button btn_start;
    @ViewInject(R.id.iv_logo)
    private ImageView iv_logo;

    /**
     * This field is static, so the last logo tap time carries over into later instances;
     * mClickCount, however, starts at 0 in each instance.
     */
    private static long lastClickTime = 0;

    private int mClickCount = 0;
    private final static int MIN_CLICK_DELAY_TIME = 500;
    private final static int ENTER_SET_SERVER_URL_COUNT = 20;

    /**
     * start Activity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WeclomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    public void initData() {

    }

    /**
     * The screen starts with the toggle unselected and the start button disabled, which keeps it
     * consistent with the click handler below.
     */
    @Override
    public void initViews() {
        iv_agree.setSelected(false);
        btn_start.setEnabled(false);
    }

    @Override
    public void bindEvents() {
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the toggle and the enabled state of the start button
                // always change together.
                if (iv_agree.isSelected()) {
                    // not selected
                    iv_agree.setSelected(false);
                    btn_start.setEnabled(false);
                } else {
                    iv_agree.setSelected(true);
                    btn_start.setEnabled(true);
                }
            }
        });

        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(WeclomeActivity.this,WebActivity.TYPE_AGREEMENT);
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(WeclomeActivity.this);
                // Finishing this screen removes it from the back stack after login opens.
                finish();
            }
        });

        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetServerUrl();
            }
        });
    }

    private void onSetServerUrl(){
        long curClickTime = System.currentTimeMillis();

        // The very first tap is measured against itself (a gap of 0), so it counts as a rapid tap.
        if (lastClickTime == 0){
            lastClickTime = curClickTime;
        }

        // A tap counts only if it comes less than 500 ms after the previous tap. A slower tap
        // resets the count to 0 without counting itself. So 20 rapid taps in a row open the config
        // screen: for example, taps 100 ms apart reach the limit on the 20th tap, and the count
        // restarts at 0.
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME){
            mClickCount++;
            if (mClickCount >= ENTER_SET_SERVER_URL_COUNT){
                mClickCount = 0;
                ConfigServerUrlActivity.start(WeclomeActivity.this);
            }
        }else {
            mClickCount = 0;
        }

        // The time is updated on every tap, so each gap is measured from the tap just before it.
        lastClickTime = curClickTime;
    }
}
