/*
 * Renders one received text message, or an AI reply, in a chat list as a text bubble with a
 * spinner and an error icon. initData takes the text from a TopMessageBean and sets the two
 * indicators from its send status. initAiMsgData shows an AiMessageBean's reply with both
 * indicators hidden.
 */
package com.raltazo.intell.sra.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

public class MsgLeftTxtView extends LinearLayout {
    private TextView tv_msg;
    private SpinView sv;
    private ImageView iv_error;
    private TopMessageBean msgBean;


    public MsgLeftTxtView(Context context) {
        super(context);
        init(context);
    }


    public MsgLeftTxtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgLeftTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLeftTxtView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_msg_left_txt, this);
        tv_msg = (TextView) mView.findViewById(R.id.tv_msg);
        sv = (SpinView) mView.findViewById(R.id.sv);
        iv_error = (ImageView) mView.findViewById(R.id.iv_error);
    }

    public void initData(TopMessageBean msgBean) {
        this.msgBean = msgBean;
        // The message text is read from the bean's url field.
        setMsg(msgBean.getUrl());
        // send status: 0 sending, 1 sent, 2 failed
        switch (msgBean.getSend_statu()) {
            case 0:
                setError(false);
                setSending(true);
                break;
            case 1:
                setError(false);
                setSending(false);
                break;
            case 2:
                setError(true);
                setSending(false);
                break;
            default:
                // Other status values leave both indicators as they were, which on a reused row
                // means the previous message's state.
                break;
        }
    }



    /**
     * Does not replace msgBean, so after this call the field still holds whatever bean initData
     * last set, or null.
     */
    public void initAiMsgData(AiMessageBean  mAiMessageBean){
        setMsg(mAiMessageBean.getReply());
        setError(false);
        setSending(false);
    }


    /**
     * A null string shows as empty text, as TextView.setText treats it.
     */
    public void setMsg(String msg) {
        tv_msg.setText(msg);
    }


    /**
     * Both branches set visibility, so passing false undoes an earlier true; setError works the
     * same way.
     */
    public void setSending(boolean isSendding) {
        if (isSendding) {
            sv.setVisibility(View.VISIBLE);
        } else {
            sv.setVisibility(View.GONE);
        }
    }

    public void setError(boolean isError) {
        if (isError) {
            iv_error.setVisibility(View.VISIBLE);
        } else {
            iv_error.setVisibility(View.GONE);
        }
    }

}
