/*
 * Shows a bottom dialog telling the user no robot is bound, with one button that just closes it
 * and another that closes it and opens NetConfigActivity through its start method with the
 * dialog's context.
 */
package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;

/**
 * 类简述：提示未绑定robot 的提示view
 */
public class NotBindRobotTipView extends Dialog {

    private Context context;
    private boolean isCancelable;
    private boolean isBackCancelable;
    private Button btn_bind;
    private Button btn_unbind;
    private String apk_url;
    private String checksum;

    public void setUrlAndCheckSum(String apk_url, String checksum) {
        this.apk_url = apk_url;
        this.checksum = checksum;

    }

    /**
     * isCancelable governs cancelling with the back key and isBackCancelable governs cancelling by
     * a touch outside; both are only applied in onCreate.
     */
    public NotBindRobotTipView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.context = context;
        this.isCancelable = isCancelable;
        this.isBackCancelable = isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_robot_bind_tip);
        setCancelable(isCancelable);

        setCanceledOnTouchOutside(isBackCancelable);

        btn_unbind = findViewById(R.id.btn_unbind);
        btn_bind = findViewById(R.id.btn_bind);

        btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity starts, so it is no longer on screen
                // when the user comes back.
                dismiss();
                NetConfigActivity.start(context);
            }
        });
    }

}
