package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.LikesListActivity;
import com.raltazo.intell.sra.view.SwipeItemLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Likes: the liked tracks; a swiped row's delete removes it on the server and in the list; a tap plays. */
public class LikesTest extends AppTest {

    /** A finger moves across the list at a row's height, from x0 to x1 (a tap when equal). */
    private static void drag(RecyclerView list, View row, int x0, int x1) {
        long t = SystemClock.uptimeMillis();
        int y = row.getTop() + row.getHeight() / 2;
        int[][] moves = {{MotionEvent.ACTION_DOWN, x0}, {MotionEvent.ACTION_MOVE, (x0 + x1) / 2}, {MotionEvent.ACTION_MOVE, x1}, {MotionEvent.ACTION_UP, x1}};
        for (int[] m : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], y, 0));
        }
    }

    @Test
    public void swipedLikeIsDeletedAndATapPlays() {
        login();
        LikesListActivity screen = startFrom(LikesListActivity::start);
        RecyclerView list = list(screen);
        SwipeItemLayout first = (SwipeItemLayout) row(list, 1);
        assertEquals("1 小兔子乖乖 儿歌精选", text(first, R.id.tv_number) + " " + text(first, R.id.tv_name) + " " + text(first, R.id.tv_type));
        assertEquals(3, list.getAdapter().getItemCount());

        // swiped left the row opens; a tap on another row only closes it
        drag(list, first, 300, 20);
        assertTrue(first.isOpen());
        drag(list, row(list, 2), 100, 100);
        assertFalse(first.isOpen());
        assertNull(nextStarted());

        // a tap on the open row's menu deletes the like and closes the row
        drag(list, first, 300, 20);
        drag(list, first, 300, 300);
        assertFalse(first.isOpen());
        Cloud.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"101002\"]", Cloud.json().getAsJsonObject("likes").get("1").toString());

        View left = row(list, 1);
        assertEquals("1 三只小猪", text(left, R.id.tv_number) + " " + text(left, R.id.tv_name));
        drag(list, left, 100, 100);
        Intent play = expect(AudioDetailActivity.class, awaitStarted());
        assertEquals("0 [\"101002\"]", play.getIntExtra("index", -1) + " " + play.getStringExtra("aliIdsJson"));
    }
}
