package com.raltazo.intell.sra.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.top.bean.AiMessageBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.sra.R;

/**
 * The type Msg right txt view.
 * 右侧 文字视图
 * <p>
 * 1.设置消息
 * 2.设置正在发送
 * 3.设置错误
 *
 */
public class MsgRightTxtView extends LinearLayout {


    private TextView tv_msg;
    private SpinView sv;
    private ImageView iv_error;

    /**
     * The Msg bean.
     */
    private TopMessageBean msgBean;

    /**
     * Instantiates a new Msg right txt view.
     * 初始化视图参数
     *
     * @param context the context
     */
    public MsgRightTxtView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Instantiates a new Msg right txt view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MsgRightTxtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Instantiates a new Msg right txt view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public MsgRightTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Instantiates a new Msg right txt view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public MsgRightTxtView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_msg_right_txt, this);
        tv_msg = mView.findViewById(R.id.tv_msg);
        sv = mView.findViewById(R.id.sv);
        iv_error = mView.findViewById(R.id.iv_error);
        sv.setVisibility(GONE);
    }

    /**
     * Init ai msg data.
     *
     * @param mAiMessageBean the m ai message bean
     */
    public void initAiMsgData(AiMessageBean mAiMessageBean) {
        setError(false);
        setSending(false);
        setMsg(mAiMessageBean.getQuery());
    }

    /**
     * Init data.
     *
     * @param msgBean the msg bean
     */
    public void initData(TopMessageBean msgBean) {
        setMsg(msgBean.getUrl());
        setError(msgBean.getSend_statu() == 2);
        setSending(msgBean.getSend_statu() == 0);
    }

    /**
     * Sets msg.
     * 设置消息
     *
     * @param msg the msg
     */
    public void setMsg(String msg) {
        tv_msg.setText(msg);
    }

    /**
     * Sets sending.
     * 设置是否正在发送
     *
     * @param isSendding the is sendding
     */
    public void setSending(boolean isSendding) {
        if (isSendding) {
            sv.setVisibility(VISIBLE);
        } else {
            sv.setVisibility(GONE);
        }
    }

    /**
     * Sets error.
     * 设置是否错误
     *
     * @param isError the is error
     */
    public void setError(boolean isError) {
        if (isError) {
            iv_error.setVisibility(VISIBLE);
        } else {
            iv_error.setVisibility(GONE);
        }
    }

}
