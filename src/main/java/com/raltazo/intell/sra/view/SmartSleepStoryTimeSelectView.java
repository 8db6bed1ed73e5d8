/*
 * Shows a bottom dialog offering 15, 30, 45 and 60 minute choices for the smart sleep story;
 * tapping one closes the dialog and reports the time in seconds to the listener, and select
 * highlights the current choice. select and the click handlers depend on the text views that
 * onCreate looks up, so select must be called after the dialog is shown.
 */
package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.sra.R;

/**
 * 类简述：智能睡眠故事-时间选择view
 */
public class SmartSleepStoryTimeSelectView extends Dialog {

    private Context context;
    private boolean isCancelable;
    private boolean isBackCancelable;
    /**
     * The four choices, each both a highlight target in select and a button wired in onCreate.
     */
    private TextView tv_15;
    private TextView tv_30;
    private TextView tv_45;
    private TextView tv_60;
    private ISmartSleepStoryTimeListener mISmartSleepStoryTimeListener;

    public void setISmartSleepStoryTimeListener(ISmartSleepStoryTimeListener mISmartSleepStoryTimeListener) {
        this.mISmartSleepStoryTimeListener = mISmartSleepStoryTimeListener;
    }

    public SmartSleepStoryTimeSelectView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.context = context;
        this.isCancelable = isCancelable;
        this.isBackCancelable = isBackCancelable;
    }

    /**
     * 选中时间
     * @param minutes
     */
    public void select(int minutes) {
        // Every option is reset to black first so at most one stays highlighted; a value other
        // than 15, 30, 45 or 60 leaves all four black. Calling this before show() throws, since
        // the views are null until onCreate.
        tv_15.setTextColor(context.getResources().getColor(R.color.black));
        tv_30.setTextColor(context.getResources().getColor(R.color.black));
        tv_45.setTextColor(context.getResources().getColor(R.color.black));
        tv_60.setTextColor(context.getResources().getColor(R.color.black));
        // For example select(30) turns only tv_30 to color_ff5c4a.
        switch (minutes) {
            case 15:
                tv_15.setTextColor(context.getResources().getColor(R.color.color_ff5c4a));
                break;
            case 30:
                tv_30.setTextColor(context.getResources().getColor(R.color.color_ff5c4a));
                break;
            case 45:
                tv_45.setTextColor(context.getResources().getColor(R.color.color_ff5c4a));
                break;
            case 60:
                tv_60.setTextColor(context.getResources().getColor(R.color.color_ff5c4a));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_smart_time_select);
        setCancelable(isCancelable);

        setCanceledOnTouchOutside(isBackCancelable);

        tv_15 = findViewById(R.id.tv_15);
        tv_30 = findViewById(R.id.tv_30);
        tv_45 = findViewById(R.id.tv_45);
        tv_60 = findViewById(R.id.tv_60);

        // Each handler closes the dialog before calling the optional listener; without a listener
        // a tap just closes it.
        tv_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mISmartSleepStoryTimeListener != null) {
                    // Minutes are converted to seconds here: 15 * 60 gives 900, and the 60-minute
                    // option gives 3600.
                    mISmartSleepStoryTimeListener.onSelectTime(15 * 60);
                }
            }
        });
        tv_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mISmartSleepStoryTimeListener != null) {
                    mISmartSleepStoryTimeListener.onSelectTime(30 * 60);
                }
            }
        });
        tv_45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mISmartSleepStoryTimeListener != null) {
                    mISmartSleepStoryTimeListener.onSelectTime(45 * 60);
                }
            }
        });
        tv_60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mISmartSleepStoryTimeListener != null) {
                    mISmartSleepStoryTimeListener.onSelectTime(60 * 60);
                }
            }
        });
    }

    /**
     * time is in seconds, one of 900, 1800, 2700 or 3600.
     */
    public interface ISmartSleepStoryTimeListener {

        void onSelectTime(int time);
    }
}
