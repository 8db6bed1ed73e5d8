/*
 * Shows a full-width sheet pinned to the bottom of the window with three rows: two close the sheet
 * and then open WebActivity with a page type, and the cancel row only closes it. The constructor
 * stores the context and the two cancel flags, and onCreate applies the flags after setting the
 * layout. The context is kept so the row listener can still start the page once the sheet is
 * dismissed.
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

import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.h5.WebActivity;

/**
 * Bottom sheet offering the FAQ page, the customer service page, or cancel.
 */
public class CustomerServiceBottomView extends Dialog {
    /**
     * Kept so WebClickListener can call WebActivity.start with the caller's context.
     */
    private Context context;
    private boolean isCancelable;
    private boolean isBackCancelable;

    /**
     * isCancelable goes to setCancelable, isBackCancelable to setCanceledOnTouchOutside (as
     * BottomView).
     */
    public CustomerServiceBottomView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.context = context;
        this.isCancelable = isCancelable;
        this.isBackCancelable = isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_customer_service);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isBackCancelable);
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height stretches the sheet from
        // edge to edge, and it grows only as tall as its layout.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        findViewById(R.id.tv_faq).setOnClickListener(new WebClickListener(WebActivity.TYPE_FAQ));
        findViewById(R.id.tv_service).setOnClickListener(new WebClickListener(WebActivity.TYPE_CUSTOMER_SERVICES));
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Closes the sheet and opens the web page of the given type.
     */
    private class WebClickListener implements View.OnClickListener {
        /**
         * One of the WebActivity type constants, fixed for each row when the listener is built.
         */
        private int type;

        WebClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Dismissing before the start means the sheet is already gone when the user comes back
            // from the page.
            dismiss();
            WebActivity.start(context, type);
        }
    }
}
