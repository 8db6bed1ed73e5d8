/*
 * Shows a confirmation dialog pinned to the bottom of the screen at full width. An int type given
 * at construction picks its tip text and confirm-button text. The constructor only stores the type
 * and the two cancel flags, and onCreate applies them when the dialog is first shown. Each button
 * dismisses the dialog and then calls the matching method of an optional IClickListener.
 */
package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltazo.intell.sra.R;

public class BottomView extends Dialog {
    public final static int TYPE_UNBIND=0;//解除绑定
    public final static int TYPE_RECONNECT_WIFI=1;
    public final static int TYPE_LOGOUT=2;

    private int type;
    private TextView tv_sure,tv_cancle,tv_tip;
    /**
     * Read at click time, so it may be set before or after show; when it is null, the buttons only
     * dismiss the dialog.
     */
    private IClickListener mIClickListener;
    private Context context;
    /**
     * Passed to setCancelable, which governs the back key; isBackCancelable goes to
     * setCanceledOnTouchOutside.
     */
    private boolean isCancelable;
    private boolean isBackCancelable;


    public void setIClickListener(IClickListener mIClickListener) {
        this.mIClickListener = mIClickListener;
    }

    public BottomView(@NonNull Context context,int type,boolean isCancelable,boolean isBackCancelable) {
        super(context,R.style.bottom_dialog);
        this.context=context;
        this.type=type;
        this.isCancelable=isCancelable;
        this.isBackCancelable=isBackCancelable;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isBackCancelable);
        Window window=getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params=window.getAttributes();
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Dismissing comes before the callback, so the listener runs with the dialog
                 // already closing; closing by back key or outside touch calls neither listener
                 // method.
                 dismiss();
                if(mIClickListener!=null){
                    mIClickListener.onSure();
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(mIClickListener!=null){
                    mIClickListener.onCancle();
                }
            }
        });

        // A type other than the three constants keeps whatever text the layout already holds.
        if(type==TYPE_UNBIND){
            tv_tip.setText(R.string.un_bind_tip);
            tv_sure.setText("解除绑定");
        }

        if(type==TYPE_RECONNECT_WIFI){
            tv_tip.setText(R.string.reconnect_wifi_tip);
            tv_sure.setText("重新连网");
        }

        if(type==TYPE_LOGOUT){
            tv_tip.setText(R.string.login_out_tip);
            tv_sure.setText("退出登录");
        }
    }


    public interface IClickListener{
        void onSure();
        void onCancle();
    }

}
