/*
 * Keeps one floating bottom player view in a system overlay window for the whole app, using static
 * state. showPlayerView discards any existing view and builds a new one without adding it,
 * showWithOnlyDismiss adds it to the WindowManager and positions it, dismissOnly takes it off the
 * window but keeps it, and removePlayerView takes it off and drops it. The flags isShow,
 * isViewAdded and isCreateWithNoAdd record these states and decide whether addView or removeView
 * is called, while the last caller-supplied mask view is kept in v_blank.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.SystemUtil;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.main.AudioDetailActivity;

public class PlayerViewManager {
    private static final String TAG = "PlayerViewManager";

    private static WindowManager mWindowManager;
    private static BottomPlayerStatuBarView mBottomPlayerStatuBarView;
    /**
     * Built once by the first createBottomPlayView and reused for later views, so its width and
     * height come from the first view and y is rewritten by updateLoaction.
     */
    private static WindowManager.LayoutParams mWindowParams;


    //标记 当前播放view是否已经show了or hide了
    private static boolean isShow = false;

    //外置的遮罩层
    public static View v_blank;
    //标记 是否是第一次展示并且没有添加
    private static boolean isCreateWithNoAdd = false;
    //标记 是否 已经添加到windowManager 中了
    public static boolean isViewAdded = false;

    //得到windowmanager
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 创建悬浮播放view
     */
    public static void createBottomPlayView() {
        getWindowManager(getContext());
        // Only a call with no current view builds one; otherwise the existing view is left alone.
        if (mBottomPlayerStatuBarView == null) {
            mBottomPlayerStatuBarView = new BottomPlayerStatuBarView(getContext());

            if (mWindowParams == null) {
                mWindowParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0系统之后，需要申请动态权限
                    // O and later require TYPE_APPLICATION_OVERLAY for app overlays; M to N_MR1
                    // use TYPE_PHONE, and older versions use TYPE_TOAST.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                mWindowParams.format = PixelFormat.RGBA_8888;
                // The window never takes focus and lets touches outside its bounds reach the
                // windows behind it, so the app below stays usable.
                mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                mWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

                mWindowParams.width = mBottomPlayerStatuBarView.getW();
                mWindowParams.height = mBottomPlayerStatuBarView.getH();
                mWindowParams.x = 0;
            }

            // Marks a view that exists but has never been added, so the next showWithOnlyDismiss
            // adds it even though isShow is already true.
            isCreateWithNoAdd = true;

            mBottomPlayerStatuBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioDetailActivity.start(RaltazoSRAApplication.getApplication().getTopActivity(), mBottomPlayerStatuBarView.getAliId(), mBottomPlayerStatuBarView.getAlidsJson());
                }
            });
        }
    }

    private static Context getContext() {
        return RaltazoSRAApplication.getApplication().getApplicationContext();
    }

    /**
     * 移除旧的view并重新创建悬浮播放view（此处不添加到窗口）
     */
    public static void showPlayerView() {

        //进行权限判断
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(RaltazoSRAApplication.getApplication())) {
            // Runs only when overlays may be drawn, which is always below M; without permission
            // the current view is left untouched. removePlayerView always clears isShow, so a
            // fresh view is built every time.
            removePlayerView();
            if (!isShow) {
                createBottomPlayView();
                isShow = true;
            }
        }
    }

    /**
     * 只移除弹出层 对视图没有影响
     */
    public static void dismissOnly(View v_player_blank) {
        if (mBottomPlayerStatuBarView != null) {
            // Only removes when the view is both marked shown and actually added, since removeView
            // on a view that is not in the window throws.
            if (isShow && isViewAdded) {
                WindowManager windowManager = getWindowManager(getContext());
                windowManager.removeView(mBottomPlayerStatuBarView);
            }
        }
        // The view object is kept, so a later showWithOnlyDismiss re-adds the same view through
        // its !isShow branch.
        isViewAdded = false;
        isShow = false;
        //遮罩层也去掉
        setBlankVisible(v_player_blank, false);
    }

    /**
     * 显示view
     *
     * @param isMain 是否在主页面，主页面时位置上移
     */
    public static void showWithOnlyDismiss(boolean isMain, View v_player_blank) {
        if (mBottomPlayerStatuBarView != null) {
            setBlankVisible(v_player_blank, true);
            // After dismissOnly, isShow is false, so the view is added and placed. Right after
            // showPlayerView, isShow and isCreateWithNoAdd are both true, so the else branch adds
            // it once and clears that flag; later calls only move it.
            if (!isShow) {
                WindowManager windowManager = getWindowManager(getContext());
                windowManager.addView(mBottomPlayerStatuBarView, mWindowParams);
                isViewAdded = true;
                updateLoaction(isMain);
                isShow = true;
            } else {
                if (isCreateWithNoAdd) {
                    if (!isViewAdded) {
                        WindowManager windowManager = getWindowManager(getContext());
                        windowManager.addView(mBottomPlayerStatuBarView, mWindowParams);
                    }
                    isViewAdded = true;
                    isCreateWithNoAdd = false;
                }
                updateLoaction(isMain);
            }
        } else {
            setBlankVisible(v_player_blank, false);
        }
    }


    /**
     * 设置新的遮罩层
     * 原来的 遮罩层 进行隐藏
     *
     * @param v_player_blank
     */
    private static void setBlankVisible(View v_player_blank, boolean visible) {
        // A null mask changes nothing and keeps the previous v_blank; otherwise the new mask
        // replaces it so removePlayerView hides the latest one.
        if (v_player_blank != null) {
            v_blank = v_player_blank;
            // The mask is shown only when the overlay can be drawn: on M and later that is
            // canDrawOverlays, while below M only MIUI is checked for the window permission.
            if (visible) {
                //需要显示遮罩层
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0系统之后，需要申请动态权限
                    if (!Settings.canDrawOverlays(RaltazoSRAApplication.getApplication())) {
                        v_player_blank.setVisibility(View.GONE);
                    } else {
                        v_player_blank.setVisibility(View.VISIBLE);
                    }
                } else {
                    //Android6.0以下，通过 xiaomi 系统进行判断
                    if (SystemUtil.isMIUI() && !SystemUtil.checkAlertWindowsPermission(getContext())) {
                        v_player_blank.setVisibility(View.GONE);
                    } else {
                        v_player_blank.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                v_player_blank.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 改变 播放view的位置
     *
     * @param isMain
     */
    private static void updateLoaction(boolean isMain) {
        if (mBottomPlayerStatuBarView != null && mWindowParams != null) {
            if (isMain) {
                // The main page lifts the player 50 dp above the bottom edge; other pages place it
                // on the edge.
                mWindowParams.y = DevicesUtil.dip2px(getContext(), 50);
            } else {
                mWindowParams.y = DevicesUtil.dip2px(getContext(), 0);
            }

            WindowManager windowManager = getWindowManager(getContext());
            windowManager.updateViewLayout(mBottomPlayerStatuBarView, mWindowParams);
        }
    }

    /**
     * 移除播放状态view
     */
    public static void removePlayerView() {
        if (mBottomPlayerStatuBarView != null) {
            if (isShow && isViewAdded) {
                WindowManager windowManager = getWindowManager(getContext());
                windowManager.removeView(mBottomPlayerStatuBarView);
                isViewAdded = false;
            }
            // Dropping the reference makes the next createBottomPlayView build a new view, while
            // mWindowParams is kept.
            mBottomPlayerStatuBarView = null;
        }
        if (v_blank != null) {
            v_blank.setVisibility(View.GONE);
        }
        isShow = false;
    }

    /**
     * Gets bottom player statu bar view.
     *
     * @return the bottom player statu bar view
     */
    public static BottomPlayerStatuBarView getBottomPlayerStatuBarView() {
        return mBottomPlayerStatuBarView;
    }
}
