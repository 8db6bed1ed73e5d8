/*
 * Shows a bottom dialog asking whether to quit the smart sleep story; cancel only closes it, while
 * quit closes it and then notifies the listener set through setIQuitListener.
 */
package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.raltazo.intell.sra.R;

/**
 * 类简述：退出智能睡眠故事
 */
public class QuitSmartSleepStoryView extends Dialog {

    private Context context;
    private boolean isCancelable;
    private boolean isBackCancelable;
    private Button btn_cancle;
    private Button btn_quit;
    private IQuitListener mIQuitListener;

    public void setIQuitListener(IQuitListener mIQuitListener) {
        this.mIQuitListener = mIQuitListener;
    }

    /**
     * The two flags are applied in onCreate: isCancelable for the back key and isBackCancelable
     * for touches outside.
     */
    public QuitSmartSleepStoryView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.context = context;
        this.isCancelable = isCancelable;
        this.isBackCancelable = isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_quit_samrt_sleep_story);
        setCancelable(isCancelable);

        setCanceledOnTouchOutside(isBackCancelable);
        btn_cancle = findViewById(R.id.btn_cancle);
        btn_quit = findViewById(R.id.btn_quit);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional; with none set, quit behaves like cancel, and because
                // dismiss() comes first the dialog is already closing when the callback runs.
                if (mIQuitListener != null) {
                    mIQuitListener.onQuitSmartSleepStory();
                }
            }
        });
    }


    /**
     * Fired only from the quit button, never from cancel, the back key or an outside touch.
     */
    public interface IQuitListener {
        void onQuitSmartSleepStory();
    }

}
