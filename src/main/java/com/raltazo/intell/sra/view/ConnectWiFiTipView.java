package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.raltazo.intell.sra.R;

/**
 * Tips for a robot that gave no sound during Wi-Fi setup, closed by its button.
 */
public class ConnectWiFiTipView extends Dialog {
    private boolean isCancelable;
    private boolean isBackCancelable;

    /**
     * isCancelable goes to setCancelable, isBackCancelable to setCanceledOnTouchOutside (as
     * BottomView).
     */
    public ConnectWiFiTipView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.isCancelable = isCancelable;
        this.isBackCancelable = isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_connect_wifi_tip);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isBackCancelable);
        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
