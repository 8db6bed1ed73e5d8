/*
 * Checks the floating player bar that PlayerViewManager holds. It appears once now playing has
 * played a track and sits over Home's content tab and each list screen while that screen is
 * resumed, with a blank view reserving its space. It shows the robot's track from its polls,
 * controls play and likes, opens now playing, and goes once the robot is offline.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.main.AlbumDetailActivity;
import com.raltazo.intell.sra.main.AlbumListActivity;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.ClassifyAlbumListActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.LikesListActivity;
import com.raltazo.intell.sra.view.BottomPlayerStatuBarView;
import com.raltazo.intell.sra.view.PlayerViewManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The floating player bar: the robot's current track over Home's content tab and the list screens. */
public class PlayerBarTest extends PlayerTest {

    /** Plays the second track of a queue from now playing, which leaves the bar behind. */
    private BottomPlayerStatuBarView playTrack() {
        // The bar exists once now playing is up. Pausing that screen leaves the bar for the next
        // resumed screen to attach.
        ActivityController<AudioDetailActivity> detail = screen(AudioDetailActivity.class, new Intent(app, AudioDetailActivity.class)
                .putExtra("index", 1).putExtra("aliIdsJson", "[\"201001\",\"201002\"]"));
        awaitPlaying("play 201002");
        Cloud.waitFor(() -> PlayerViewManager.getBottomPlayerStatuBarView() != null);
        detail.pause();
        return PlayerViewManager.getBottomPlayerStatuBarView();
    }

    /** Empties the bar's title and waits for its next status poll to fill it again. */
    private static void awaitPoll(BottomPlayerStatuBarView bar) {
        TextView name = bar.findViewById(R.id.tv_name);
        // Clearing the title first makes the wait prove that a new poll arrived, not that old text
        // remained.
        name.setText("");
        Cloud.waitFor(() -> name.getText().length() > 0);
    }

    /** Whether the bar is in a window once the frame ran. */
    private static boolean shown(View bar) {
        // Advancing 50 ms lets posted attach and detach work run before the check.
        pass(50);
        return bar.isAttachedToWindow();
    }

    @Test
    public void barOnHomeContentTabFollowsRobot() {
        ActivityController<HomePageActivity> home = screen(HomePageActivity.class, null);
        View blank = home.get().findViewById(R.id.v_player_blank);
        assertEquals(View.GONE, blank.getVisibility());
        // Home is paused while now playing runs, so its resume is what must attach the bar and
        // show the blank.
        home.pause();
        BottomPlayerStatuBarView bar = playTrack();
        home.resume();
        assertTrue(shown(bar));
        assertEquals(View.VISIBLE, blank.getVisibility());
        awaitPoll(bar);
        assertEquals("两只老虎", text(bar, R.id.tv_name));
        assertEquals("儿歌精选", text(bar, R.id.tv_type));

        bar.findViewById(R.id.iv_play_statu).performClick();
        awaitPlaying("pause 201002");
        awaitPoll(bar);
        bar.findViewById(R.id.iv_play_statu).performClick();
        awaitPlaying("play 201002");
        bar.findViewById(R.id.btn_collect).performClick();
        Cloud.waitFor(() -> liked("201002")
                && background(bar.findViewById(R.id.btn_collect)) == R.drawable.home_icon_collection_add);

        bar.performClick();
        assertEquals("201002", expect(AudioDetailActivity.class, nextStarted()).getStringExtra("aliId"));

        // On the Mine tab the bar detaches and the blank goes. Back on the content tab the bar
        // attaches again.
        home.get().findViewById(R.id.ll_nvg_mine).performClick();
        assertFalse(shown(bar));
        assertEquals(View.GONE, blank.getVisibility());
        home.get().findViewById(R.id.ll_nvg_content).performClick();
        assertTrue(shown(bar));
    }

    @Test
    public void barShowsOnListScreensAndGoesWhenRobotIsOffline() {
        BottomPlayerStatuBarView bar = playTrack();
        FragmentActivity host = open(FragmentActivity.class);
        // Each start queues an intent from a plain host. The loop opens them in turn, checking
        // that the bar attaches on resume and detaches on pause.
        AlbumListActivity.start(host, "1", "今日推荐", "我想听儿歌");
        ClassifyAlbumListActivity.start(host, "story", "故事");
        AlbumDetailActivity.start(host, "201", Cloud.URL + "/files/covers/201.png", "儿歌精选");
        LikesListActivity.start(host);
        ActivityController<Activity> list = null;
        for (Intent next; (next = nextStarted()) != null; ) {
            list = screen(next);
            assertTrue(next.getComponent().getClassName(), shown(bar));
            assertEquals(View.VISIBLE, list.get().findViewById(R.id.v_player_blank).getVisibility());
            list.pause();
            assertFalse(shown(bar));
        }
        // The last list screen is resumed so the bar is up when the robot goes offline. The next
        // poll must clear the manager's bar and hide the blank.
        list.resume();
        Cloud.hook("POST", "/_stub/robot?online=0");
        Cloud.waitFor(() -> PlayerViewManager.getBottomPlayerStatuBarView() == null);
        assertFalse(shown(bar));
        assertEquals(View.GONE, list.get().findViewById(R.id.v_player_blank).getVisibility());
    }
}
