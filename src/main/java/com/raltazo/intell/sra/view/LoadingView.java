/*
 * Shows a non-cancelable progress dialog built from a layout and dismisses it on request; both
 * methods share the dialog field, which is null before the first show and after each dismissal.
 */
package com.raltazo.intell.sra.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.sra.R;

public class LoadingView {
    private Context mContext;
    private AlertDialog.Builder builder;

    private AlertDialog dialog;
    private ImageView mVoice;
    private TextView mLable;
    private ImageView mIcon;


    public LoadingView(Context mContext) {
        this.mContext = mContext;
    }


    public void showLoadingView(){
        builder=new AlertDialog.Builder(mContext,R.style.AudioDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_loading, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.create();
        dialog=builder.show();
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Does nothing when no dialog is showing, so it may be called repeatedly or before
     * showLoadingView.
     */
    public void dismissLoadingView(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog=null;
        }
    }

}
