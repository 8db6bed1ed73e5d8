/*
 * Bottom dialog showing a read-only progress bar, moved by a downloader's callbacks through
 * setProgress.
 */
package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.SeekBar;

import com.raltazo.intell.sra.R;

/**
 * 类简述：显示OTA的过程
 */
public class OTAPorgressView extends Dialog {

    private Context context;
    private boolean isCancelable;
    private boolean isBackCancelable;

    private SeekBar seek;

    public OTAPorgressView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.context=context;
        this.isCancelable=isCancelable;
        this.isBackCancelable=isBackCancelable;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_ota_progress);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isBackCancelable);
        seek=findViewById(R.id.seek);
        // Disabled so the user cannot drag the bar; it only moves through setProgress.
        seek.setEnabled(false);
    }

    /**
     * 设置进度条
     * @param progress
     */
    public void setProgress(int progress) {
        // seek is only found in onCreate, so this must be called after show(), or it throws a
        // NullPointerException.
        seek.setProgress(progress);
    }
}
