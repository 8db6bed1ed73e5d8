package com.raltazo.intell.sra.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raltazo.intell.sra.R;

/**
 * The type Not net work view.
 * 没有网络 视图
 * 1.点击重新加载
 * 2.回调重新加载接口
 *
 */
public class NotNetWorkView extends LinearLayout {
    private Button btn_reload;
    private INotNewWorkListener mINotNewWorkListener;

    /**
     * Instantiates a new Not net work view.
     *
     * @param context the context
     */
    public NotNetWorkView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Instantiates a new Not net work view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NotNetWorkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Instantiates a new Not net work view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public NotNetWorkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Instantiates a new Not net work view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public NotNetWorkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Sets the not new work listener.
     * 设置 重新加载接口回调
     *
     * @param mINotNewWorkListener the not new work listener
     */
    public void setINotNewWorkListener(INotNewWorkListener mINotNewWorkListener) {
        this.mINotNewWorkListener = mINotNewWorkListener;
    }

    /**
     * Init.
     * 初始化 界面 设置 重新加载 按钮 点击回调
     *
     * @param context the context
     */
    private void init(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.view_not_net_work, this);

        btn_reload = mView.findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mINotNewWorkListener != null) {
                    mINotNewWorkListener.reload();
                }
            }
        });
    }


    /**
     * The interface I not new work listener.
     * 重新加载接口
     *
     */
    public interface INotNewWorkListener {
        void reload();
    }
}
