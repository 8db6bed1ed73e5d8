/*
 * Plays tracks on the robot through Cloud, chosen from album detail or from likes, and checks now
 * playing. It covers play and pause, volume, the like heart, previous and next within the queue,
 * and the move to the next track when the robot ends one. The second test covers the ends of the
 * likes queue, an offline robot, an unknown track id and an index beyond the queue.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.main.AlbumDetailActivity;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.LikesListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Now playing: a track chosen in album detail or likes plays on the robot and the screen follows it. */
public class NowPlayingTest extends PlayerTest {

    @Test
    public void playsChosenTrackAndFollowsRobot() {
        AlbumDetailActivity album = open(AlbumDetailActivity.class, new Intent(app, AlbumDetailActivity.class)
                .putExtra("albumId", "201").putExtra("albumImgUrl", Cloud.URL + "/files/covers/201.png")
                .putExtra("title", "儿歌精选"));
        // Row 2 is the album's second track, sent as index 1, its 0-based place in the queue.
        row(list(album), 2).performClick();
        Intent intent = awaitStarted();
        assertEquals(1, intent.getIntExtra("index", -1));
        AudioDetailActivity detail = open(AudioDetailActivity.class, intent);
        TextView name = detail.findViewById(R.id.tv_name);
        awaitPlaying("play 201002");
        Cloud.waitFor(() -> "两只老虎".equals(name.getText().toString()));
        assertEquals("儿歌精选", text(detail.getWindow().getDecorView(), R.id.tv_type));

        detail.findViewById(R.id.btn_play_or_pause).performClick();
        awaitPlaying("pause 201002");
        assertEquals(R.drawable.play_icon_play, background(detail.findViewById(R.id.btn_play_or_pause)));
        detail.findViewById(R.id.btn_play_or_pause).performClick();
        awaitPlaying("play 201002");

        SeekBar volume = detail.findViewById(R.id.volume_seek);
        // The robot starts at volume 40. setProgress alone does not end a touch, so
        // onStopTrackingTouch is called as a release would, and the robot must then report 70.
        Cloud.waitFor(() -> volume.getProgress() == 40);
        volume.setProgress(70);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 70);

        detail.findViewById(R.id.btn_collect).performClick();
        // The heart click likes the track on the server and turns the icon to the added drawable.
        // After next and previous, the heart must show added again for the returned track.
        Cloud.waitFor(() -> liked("201002")
                && background(detail.findViewById(R.id.btn_collect)) == R.drawable.home_icon_collection_add);
        detail.findViewById(R.id.btn_next).performClick();
        awaitPlaying("play 201003");
        Cloud.waitFor(() -> "小星星".equals(name.getText().toString()));
        detail.findViewById(R.id.btn_pre).performClick();
        awaitPlaying("play 201002");
        Cloud.waitFor(() -> "两只老虎".equals(name.getText().toString())
                && background(detail.findViewById(R.id.btn_collect)) == R.drawable.home_icon_collection_add);
        detail.findViewById(R.id.btn_collect).performClick();
        Cloud.waitFor(() -> !liked("201002")
                && background(detail.findViewById(R.id.btn_collect)) == R.drawable.home_icon_collection_default);

        // the robot ends the track: the next 5 s poll moves on to the next one in the queue
        Cloud.hook("POST", "/_stub/player/end");
        awaitPlaying("play 201003");
        Cloud.waitFor(() -> "小星星".equals(name.getText().toString()));
    }

    @Test
    public void likesQueueEndsUnknownTrackAndOfflineRobot() {
        LikesListActivity likes = open(LikesListActivity.class, new Intent(app, LikesListActivity.class));
        View first = row(list(likes), 1).findViewById(R.id.item_root);
        Cloud.hook("POST", "/_stub/robot?online=0");
        // With the robot offline the tap only toasts. The same tap once online starts now playing
        // at the first liked track.
        first.performClick();
        awaitToast("乐迪不在线哦，请打开乐迪再尝试推送");
        Cloud.hook("POST", "/_stub/robot?online=1");
        first.performClick();
        AudioDetailActivity detail = open(AudioDetailActivity.class, awaitStarted());
        awaitPlaying("play 201001");
        // The queue is the two liked tracks, 201001 and 101002, so previous at the start and next
        // at the end only toast.
        detail.findViewById(R.id.btn_pre).performClick();
        assertEquals("没有上一首了", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_next).performClick();
        awaitPlaying("play 101002");
        detail.findViewById(R.id.btn_next).performClick();
        assertEquals("没有下一首了", ShadowToast.getTextOfLatestToast());

        // an unknown track: the heart's add fails and says so
        AudioDetailActivity lost = open(AudioDetailActivity.class, new Intent(app, AudioDetailActivity.class)
                .putExtra("index", 0).putExtra("aliIdsJson", "[\"999999\"]"));
        lost.findViewById(R.id.btn_collect).performClick();
        awaitToast("收藏失败");

        // an index past the queue: nothing starts, yet the buttons act on the robot and the queue
        AudioDetailActivity past = open(AudioDetailActivity.class, new Intent(app, AudioDetailActivity.class)
                .putExtra("index", 2).putExtra("aliIdsJson", "[\"201001\"]"));
        settle(500); // a pause within 0.5 s of a play counts as sent with it (SERVER.md 4.3)
        past.findViewById(R.id.btn_play_or_pause).performClick();
        // Index 2 is past a one-track queue, so no track starts. Pause still reaches the robot,
        // whose current track is still 101002, and next plays the queue's only track.
        awaitPlaying("pause 101002");
        past.findViewById(R.id.btn_next).performClick();
        awaitPlaying("play 201001");
    }
}
