/*
 * A swipeable RecyclerView row. The content child is laid out to fill the row and the menu child
 * just past its right edge, and the row shows the menu by scrolling itself, so getScrollX is how
 * far it is open. onInterceptTouchEvent and onTouchEvent both pass events to track, which decides
 * when a move becomes a drag and where the row settles on release. dispatchTouchEvent closes an
 * open row after a tap. The nested listener, added to the RecyclerView, closes open rows when a
 * touch starts anywhere else.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row whose first child fills it and whose second child (the menu) waits beyond its right edge: a
 * swipe left reveals the menu, a swipe right hides it. A tap on the open menu closes the row after
 * the click.
 */
public class SwipeItemLayout extends FrameLayout {
    /**
     * How far in pixels a finger must move before a gesture can count as a drag.
     */
    private final int touchSlop;
    /**
     * The start point of the gesture, and the x of the previous event, so each move scrolls by its
     * own change.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Expects at least two children: the content first, the menu second.
        getChildAt(0).layout(0, 0, width, height);
        View menu = getChildAt(1);
        // The menu runs from width to width plus its measured width, so scrolling by its width
        // brings it fully into view.
        menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
    }

    public boolean isOpen() {
        return getScrollX() != 0;
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read before dispatch because track clears dragging on ACTION_UP; the release that ends a
        // drag must not close the row it has just opened.
        boolean wasDragging = dragging;
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasDragging && isOpen()) {
            close();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) {
            super.onTouchEvent(ev);
        }
        // Always consumes the event, so the row receives the rest of any gesture that starts on
        // it.
        return true;
    }

    /**
     * Follows a gesture; true while it is a horizontal drag, which moves the menu in or out.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move becomes a drag only once it passes the slop and is more horizontal than
                // vertical, so vertical movement still scrolls the list.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // From here on the RecyclerView cannot take the gesture over for scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int menuWidth = getChildAt(1).getWidth();
                    // Moving the finger left raises the scroll, clamped to 0..menu width. Example:
                    // menu 200 px, scroll 150, finger moves 80 px left, giving 230, clamped to
                    // 200.
                    scrollTo((int) Math.max(0, Math.min(menuWidth, getScrollX() + lastX - ev.getX())), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int menuWidth = getChildAt(1).getWidth();
                    // Snaps to the nearer end: with a 200 px menu, a release at 120 opens it fully
                    // and a release at 100 closes it.
                    scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                    return true;
                }
                break;
        }
        return dragging;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Rows that are detached and reused come back closed.
        close();
        super.onDetachedFromWindow();
    }

    /**
     * A touch that lands anywhere but on an open row's menu closes the open rows and is used up.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        public OnSwipeItemTouchListener(Context context) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Only the first event of a touch is checked.
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            boolean closed = false;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (child instanceof SwipeItemLayout && ((SwipeItemLayout) child).isOpen()) {
                    // The visible menu begins at the row's right edge minus its scroll: a 1080 px
                    // row scrolled by 200 counts x from 880 as on the menu.
                    boolean onMenu = e.getY() >= child.getTop() && e.getY() < child.getBottom()
                            && e.getX() >= child.getRight() - child.getScrollX();
                    if (!onMenu) {
                        ((SwipeItemLayout) child).close();
                        closed = true;
                    }
                }
            }
            // True intercepts the gesture, so the touch that closed rows reaches no row; this
            // listener's onTouchEvent then ignores the rest of it.
            return closed;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
