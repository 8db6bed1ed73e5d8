/*
 * Base for the app's screens. onCreate runs a fixed setup and calls the abstract hooks hasTitle,
 * initViews, bindEvents and initData, in that order, after xUtils has injected the layout and
 * views. hasTitle decides the translucent-status flag, and also whether the window is laid out
 * under the status bar or given a white bar. A top tip banner is added over the content and shown
 * through showTopTipView or showErrorTopTipView. Rx subscriptions passed to addSubscription are
 * held in one composite that is unsubscribed in onDestroy.
 */
package com.raltazo.intell.sra.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.raltazo.intell.auriclibrary.common.util.SystemUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.TopTipTextView;
import com.githang.statusbar.StatusBarCompat;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity基础类
 */

public abstract class BaseActivity extends AppCompatActivity {
    static {
        // Lets AppCompat load vector drawables referenced from resources; this is set once, when
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Created lazily by addSubscription, so it stays null if a screen never registers a
     * subscription.
     */
    protected CompositeSubscription mSubscriptions;
    private TopTipTextView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initViews, because subclasses read their @ViewInject fields there; this
        // call sets the @ContentView layout and fills those fields.
        x.view().inject(this);
        setStatus();
        initViews();
        // Screens without a title are laid out under the status bar. Titled screens keep the
        // normal layout with a white status bar.
        if (!hasTitle()) {
            setFullSCreen();
        } else {
            setStatusBarColor();
        }
        // Added after initViews so the banner sits on top of content that is already set;
        // bindEvents and initData can then use the banner.
        addTopTipView();
        bindEvents();
        initData();
    }

    /**
     * 5.0以下系统：内容区域留出状态栏高度，并让窗口布局延伸到整个屏幕
     */
    public void smoothSwitchScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            // Reads the height from the platform dimen resource status_bar_height; for example, a
            // 72 px bar gives 72 px of top padding.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);//获取系统状态栏的高度
            rootView.setPadding(0, statusBarHeight, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 设置全屏
     */
    private void setFullSCreen() {
        // On Lollipop and up, LAYOUT_FULLSCREEN together with LAYOUT_STABLE lets the content draw
        // under the status bar. Below Lollipop this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //让布局延伸到状态栏区域
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // From API 23 the bar is painted white with the light flag passed as true. The else-if
            // branch is reached only on API 21 and 22, where the bar is made transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);

            }
        }
    }

    /**
     * 全局添加TopTipView
     */
    private void addTopTipView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_top_tip, null);
        textView = (TopTipTextView) view.findViewById(R.id.top_tip_view);
        textView.setVisibility(View.GONE);
        // The banner is full width and 58 dp tall, and its 0 dp top margin pins it to the top of
        // the content frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(58));
        layoutParams.topMargin = DensityUtil.dip2px(0);
        addContentView(view, layoutParams);
    }

    public void setStatus() {
        setTranslucentStatus(this, hasTitle());
    }

    /**
     * 设置透明状态栏
     * @param activity
     * @param on
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Sets or clears only the translucent-status bit and leaves every other window flag as
            // it was; below KitKat the window is not touched.
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * 修改状态栏颜色
     */
    protected void setStatusBarColor() {
        try {
            // API 23 and up, and ROMs for which SystemUtil.checkIsMeizuRom or isMIUI returns true,
            // get a white bar with the light flag. Other devices have the light flag turned off
            // instead. Any exception is printed and ignored, so onCreate continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0
                StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
            } else if (SystemUtil.checkIsMeizuRom() || SystemUtil.isMIUI()) {
                StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
            } else {
                StatusBarCompat.setLightStatusBar(getWindow(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public abstract boolean hasTitle();

    public abstract void initViews();

    public abstract void bindEvents();

    public abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every subscription that was added through addSubscription.
        unSub();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player view is dismissed only if the app process still reports foreground importance
        // when the screen pauses; otherwise the call is skipped.
        if (isAppOnForeground()) {
            PlayerViewManager.dismissOnly(null);
        }
    }

    /**
     * 注册rx事件
     * @param subscription
     */
    protected void addSubscription(Subscription subscription) {
        if (mSubscriptions == null)
            mSubscriptions = new CompositeSubscription();
        // In RxJava 1, a subscription added after unSub has run is unsubscribed at once, because
        // the composite stays unsubscribed.
        mSubscriptions.add(subscription);
    }

    /**
     * 注销rx事件
     */
    protected synchronized void unSub() {
        // Skipped when nothing was added or the composite is already unsubscribed, so repeated
        // calls do nothing more.
        if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
        }
    }

    public void showTopTipView(String text) {
        if (textView != null) {
            textView.setBackgroundResource(R.color.color_5688F0);
            if (TextUtil.isNotEmpty(text)) {
                textView.setText(text);
                textView.show();
            } else {
                // Empty text hides the banner with INVISIBLE instead of showing it.
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showErrorTopTipView(String text) {
        if (textView != null) {
            textView.setBackgroundResource(R.color.color_ff5c4a);
            if (TextUtil.isNotEmpty(text)) {
                textView.setText(text);
                textView.show();
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 隐藏键盘的方法
     *
     * @param view
     */
    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
