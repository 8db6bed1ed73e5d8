/*
 * A tip text view with a timed show and hide. show() plays the show animator, makes the view
 * visible and posts message 1 for 3000 ms later; that message calls hide(), which plays the hide
 * animator and posts message 2 to set INVISIBLE after 300 ms. For example, show at t=0, hide
 * starts at t=3000, invisible at t=3300. Calling show again first drops every pending message,
 * which restarts the 3-second timer and also cancels a pending INVISIBLE.
 */
package com.raltazo.intell.sra.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.raltazo.intell.sra.R;

import java.lang.ref.WeakReference;

public class TopTipTextView extends AppCompatTextView {
    /**
     * A value of 0 means not measured yet, so the measurement runs only on the first show().
     */
    private int textViewHeight;

    public TopTipTextView(Context context) {
        super(context);
        init();
    }

    public TopTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private MHandler handler;

    private void init() {
        handler = new MHandler(this);
    }

    public void show() {
        //取消消失消息
        handler.removeCallbacksAndMessages(null);
        if (textViewHeight == 0) {
            // UNSPECIFIED specs measure the view at its natural size, even while it is not laid
            // out or is hidden.
            int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(width,height);

            textViewHeight = getMeasuredHeight();
        }
        //加载动画
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.warning_text_show);
        //设置view的rotationY的缩放点位置
        setPivotY(0);
        animator.setTarget(this);
        animator.start();
        animator.setDuration(300);
        setVisibility(VISIBLE);
        animator.start();
        //发送3000毫秒后隐藏的消息
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 隐藏自己
     */
    public void hide() {
        // This guard makes a late message 1 do nothing once the view is no longer visible.
        if (getVisibility() == VISIBLE) {
            //加载消失动画
            Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.warning_text_hide);
            //设置rotationY变化的位置
            setPivotY(0);
            animator.setTarget(this);
            animator.start();
            animator.setDuration(300);
            animator.start();
            // INVISIBLE once the 300 ms animation has run.
            handler.sendEmptyMessageDelayed(2, 300);
        }
    }

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * view alive; once the view is collected, messages are ignored.
     */
    private static class MHandler extends Handler {
        private WeakReference<TopTipTextView> reference;
        public MHandler(TopTipTextView textView) {
            reference = new WeakReference<TopTipTextView>(textView);
        }
        @Override
        public void handleMessage(Message msg) {
            TopTipTextView textView = reference.get();
            if (textView != null) {
                // Message 1 is the 3-second auto-hide and message 2 is the end of the 300 ms hide
                // animation.
                if (msg.what == 1) {
                    //隐藏自己
                    textView.hide();
                } else if (msg.what == 2) {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
