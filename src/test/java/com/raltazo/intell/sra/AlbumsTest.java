/*
 * Robolectric screen tests for the album and story lists. Each starts a screen, lets the main
 * looper and the local server answer, then reads rows from the RecyclerView to check names, counts
 * and paging, and taps rows to check which activity starts next and with which extras.
 * Pull-to-refresh is driven by real touch events on the SwipeRefreshLayout, and paging by
 * scrolling a list to its end. One test calls TopService directly to show that a failed request
 * does not use up a page.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.raltazo.intell.Cloud;
import com.raltazo.intell.Cloud.Reply;
import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.sra.main.AlbumDetailActivity;
import com.raltazo.intell.sra.main.AlbumListActivity;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.BabySayWhatActivity;
import com.raltazo.intell.sra.main.ClassifyAlbumListActivity;
import com.raltazo.intell.sra.main.StoryDetailActivity;
import com.raltazo.intell.sra.main.StoryListActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import com.raltazo.intell.sra.view.NotBindRobotTipView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

/** Album grids (cherry pick, category, story), album and story detail, and the screens nothing starts. */
public class AlbumsTest extends AppTest {

    /**
     * The list screens use a SuperRecyclerView with id srv; the pull acts on its
     * SwipeRefreshLayout.
     */
    private static SwipeRefreshLayout swipe(Activity screen) {
        return ((SuperRecyclerView) screen.findViewById(R.id.srv)).getSwipeToRefresh();
    }

    /**
     * A finger drags the list down from its top and lets go; the screen asks 1 s later. Robolectric
     * runs the spinner's view animation but gives no end callback (a drawn frame does): sent here.
     */
    private static void pull(Activity screen) {
        SwipeRefreshLayout swipe = swipe(screen);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position, with x fixed at 100: down at 10, moves to 60
        // and then 300, up at 300, a drag of 290 px that the assertion below shows is enough to
        // start a refresh.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
        for (int[] m : moves) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // Half a second for the spinner animation, then its end is called on the layout's second
        // child, then the 1 s wait before the request.
        pass(500);
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(1), "onAnimationEnd");
        pass(1000);
    }

    /** Scrolls to the end, where the list asks for the next page 1 s later. */
    private static void scrollToEnd(RecyclerView list) {
        // 100000 px is past any page, so the list stops at its last row.
        list.scrollBy(0, 100000);
        pass(1000);
    }

    @Test
    public void pickAlbumsShowInAGridPullRefreshesAndTapOpensDetail() {
        // no token yet: the first load fails; after login a pull loads the grid
        AlbumListActivity screen = startFrom(h -> AlbumListActivity.start(h, "1", "今日推荐", "我想听儿歌"));
        // Waits until the latest dialog is hidden, which marks the failed first load as done.
        Cloud.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView grid = list(screen);
        // No token yet, so the grid stays empty.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("\"我想听儿歌\"", text(screen.getWindow().getDecorView(), R.id.tv_title_tip));
        login();
        pull(screen);
        assertEquals("小红帽故事集", text(row(grid, 1), R.id.tv_name));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(swipe(screen).isRefreshing());
        row(grid, 2).performClick();
        // albumId and title are passed as string extras; row 2 leads to album 301.
        Intent detail = expect(AlbumDetailActivity.class, nextStarted());
        assertEquals("301 英文儿歌", detail.getStringExtra("albumId") + " " + detail.getStringExtra("title"));
    }

    @Test
    public void categoryListLoadsMorePagesUpToTheTotal() {
        login();
        ClassifyAlbumListActivity screen = startFrom(h -> ClassifyAlbumListActivity.start(h, "story", "早教故事"));
        RecyclerView grid = list(screen);
        assertEquals("小红帽故事集", text(row(grid, 0), R.id.tv_name));
        // The first page holds 20 items; scrolling to the end brings the total to 22.
        assertEquals(20, grid.getAdapter().getItemCount());
        scrollToEnd(grid);
        assertEquals("故事盒子22", text(row(grid, 21), R.id.tv_name));
        assertEquals(22, grid.getAdapter().getItemCount());
        row(grid, 21).performClick();
        // Row 21, the 22nd album, carries id 122.
        assertEquals("122", expect(AlbumDetailActivity.class, nextStarted()).getStringExtra("albumId"));
    }

    /**
     * Runs one TopService call with a new Reply and waits for it; on failure the value is null,
     * which the calls made while the URL is wrong simply ignore.
     */
    private static TopDataBean<?> ask(Consumer<Reply<TopDataBean<?>>> call) {
        Reply<TopDataBean<?>> reply = new Reply<TopDataBean<?>>();
        call.accept(reply);
        return reply.await().value;
    }

    @Test
    public void failedRefreshAndFailedPageAreAskedAgainByTheNextPage() {
        login();
        TopService top = RaltazoSDK.getService(TopService.class);
        // Nothing listens on port 1, so all four requests fail.
        RaltazoSDK.resetServerUrl("http://127.0.0.1:1");
        ask(r -> top.reflashAlbums("story", r));
        ask(r -> top.moreAlbums("story", r));
        ask(r -> top.reflashAlbumDetail("102", r));
        ask(r -> top.moreAlbumDetail("102", r));
        RaltazoSDK.resetServerUrl(Cloud.URL);
        // A full page of 20 for each call after the failures shows that the failed requests did
        // not use up a page.
        assertEquals(20, ask(r -> top.moreAlbums("story", r)).getData().size());
        assertEquals(20, ask(r -> top.moreAlbumDetail("102", r)).getData().size());
    }

    @Test
    public void albumDetailPagesTracksAndATapPlaysOnlyOnAnOnlineRobot() {
        login();
        AlbumDetailActivity screen = startFrom(h -> AlbumDetailActivity.start(h, "102", Cloud.URL + "/files/covers/102.png", "安徒生童话"));
        RecyclerView tracks = list(screen);
        assertEquals("\"我想听安徒生童话\"", text(row(tracks, 0), R.id.tv_tip));
        assertEquals("3 卖火柴的小女孩", text(row(tracks, 3), R.id.tv_number) + " " + text(row(tracks, 3), R.id.tv_name));
        // 21 rows: the tip row at 0 and then the first 20 tracks, so row 3 is track 3; after
        // paging the numbers reach 25.
        assertEquals(21, tracks.getAdapter().getItemCount());
        scrollToEnd(tracks);
        assertEquals("25", text(row(tracks, 25), R.id.tv_number));

        row(tracks, 3).performClick();
        Intent play = expect(AudioDetailActivity.class, awaitStarted());
        // Track 3 is passed on as index 2, and the queue holds all 25 track ids in list order.
        assertEquals(2, play.getIntExtra("index", -1));
        String[] queue = new Gson().fromJson(play.getStringExtra("aliIdsJson"), String[].class);
        assertEquals("25 102003", queue.length + " " + queue[2]);

        // With the robot offline a tap shows a toast and starts nothing; with no owner the
        // not-bound dialog appears, and its bind button opens network setup.
        Cloud.hook("POST", "/_stub/robot?online=0");
        row(tracks, 3).performClick();
        Cloud.waitFor(() -> "乐迪不在线哦，请打开乐迪再尝试推送".equals(ShadowToast.getTextOfLatestToast()));
        Cloud.hook("POST", "/_stub/robot?owner=0");
        row(tracks, 3).performClick();
        awaitDialog(NotBindRobotTipView.class).findViewById(R.id.btn_bind).performClick();
        expect(NetConfigActivity.class, nextStarted());
    }

    @Test
    public void storyScreensOpenFromTheirOwnStartRefreshAndPlay() {
        // the first load is a refresh: without a token it fails and the spinner stops
        StoryListActivity stories = startFrom(h -> StoryListActivity.start("story", "早教故事", h));
        // Waits out the screen's 1 s delay before its first request.
        pass(1000);
        Cloud.waitFor(() -> !swipe(stories).isRefreshing());
        login();
        pull(stories);
        RecyclerView grid = list(stories);
        assertEquals("小红帽故事集", text(row(grid, 0), R.id.tv_name));
        assertEquals(20, grid.getAdapter().getItemCount());
        assertFalse(swipe(stories).isRefreshing());
        scrollToEnd(grid);
        // The next page arrives from the server, so the count is polled until all 22 items are
        // there.
        Cloud.waitFor(() -> grid.getAdapter().getItemCount() == 22);

        row(grid, 0).performClick();
        StoryDetailActivity story = follow(expect(StoryDetailActivity.class, nextStarted()));
        View page = story.getWindow().getDecorView();
        assertEquals("小红帽故事集 我想听小红帽故事集", text(page, R.id.tv_story) + " " + text(page, R.id.tv_tip));
        // The detail screen's own track request also goes out after the 1 s delay.
        pass(1000);
        RecyclerView tracks = list(story);
        assertEquals("2 三只小猪", text(row(tracks, 1), R.id.tv_number) + " " + text(row(tracks, 1), R.id.tv_name));
        // The count label for this album shows 4.
        assertEquals("4首", text(page, R.id.tv_num));
        pull(story);
        Cloud.waitFor(() -> !swipe(story).isRefreshing());
        row(tracks, 1).performClick();
        Cloud.waitFor(() -> "点播成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server state records the tapped track's id, 101002, as the audio of the robot's
        // player.
        assertEquals("101002", Cloud.json().getAsJsonObject("robot").getAsJsonObject("player").get("audioId").getAsString());

        // BabySayWhatActivity.start needs only the starting context, so a method reference serves.
        BabySayWhatActivity baby = startFrom(BabySayWhatActivity::start);
        assertEquals("宝贝说了啥", text(baby.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView asked = baby.findViewById(R.id.msg_list);
        row(asked, 2);
        assertEquals(3, asked.getAdapter().getItemCount());
        // Row 0's text is read from inside its ai_msg_right part.
        assertEquals("唱首儿歌", text(row(asked, 0).findViewById(R.id.ai_msg_right), R.id.tv_msg));
        // The back area finishes the screen.
        baby.findViewById(R.id.ll_back_area).performClick();
        assertTrue(baby.isFinishing());
    }
}
