package com.raltazo.intell.sra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.common.net.RaltazoAliyunOSSManager;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.main.ChatToBabyActivity;
import com.raltazo.intell.sra.main.adapter.P2PMsgAdapter;
import com.raltazo.intell.sra.view.MsgLeftAudioView;
import com.raltazo.intell.sra.view.MsgRightAudioView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Voice messages with the robot: paging, recording, OSS upload and send, playing a robot message. */
public class VoiceMessagesTest extends AppTest {

    @Test
    public void pagesPlaysRobotMessageAndSendsRecording() throws Exception {
        login();
        for (int i = 0; i < 20; i++) {
            Cloud.hook("POST", "/_stub/message?type=text&text=t" + i);
        }
        ChatToBabyActivity chat = open(ChatToBabyActivity.class);
        RecyclerView list = chat.findViewById(R.id.msg_list);
        List<TopMessageBean> rows = ((P2PMsgAdapter) list.getAdapter()).getDatas();
        Cloud.waitFor(() -> rows.size() == 20);

        // scrolled to the top: the page before the oldest row's time
        list.smoothScrollToPosition(19);
        pass(2000);
        Cloud.waitFor(() -> rows.size() == 22);
        TopMessageBean m1 = rows.get(20);
        assertEquals("m1", m1.getId());

        // tapping the unread robot voice message downloads, plays and marks it read
        File played = new File(app.getCacheDir(), "audio_" + TextUtil.md5Lower(m1.getUrl()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        list.scrollToPosition(20);
        View row = audioRow(list, 20);
        row.findViewById(R.id.rl_msg_content).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.v_new).getVisibility());
        TextView time = row.findViewById(R.id.tv_voice_time);
        Cloud.waitFor(() -> "3\"".equals(time.getText().toString()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/cloud/files/dev/m1.mp3").toPath()), Files.readAllBytes(played.toPath()));
        Cloud.waitFor(() -> Cloud.state().matches("(?s).*\"id\":\"m1\",[^}]*\"status\":1,.*"));

        // hold, speak, release: uploaded through OSS, sent, the bubble goes from sending to sent
        list.scrollToPosition(0);
        record(chat, "voice-1");
        TopMessageBean sent = rows.get(0);
        Cloud.waitFor(() -> sent.getSend_statu() == 1);
        View bubble = audioRow(list, 0);
        assertEquals(View.GONE, bubble.findViewById(R.id.sv).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.iv_error).getVisibility());
        assertTrue(sent.getUrl().startsWith(RaltazoSRAApplication.SOURCE_URL + "msg_"));
        assertEquals("voice-1", Cloud.hook("GET", sent.getUrl().substring(Cloud.URL.length())));
        assertTrue(Cloud.state().contains("\"source\":\"app\",\"type\":\"audio\",\"url\":\"" + sent.getUrl() + "\""));
    }

    @Test
    public void failedUploadOrSendMarksTheBubbleFailed() throws Exception {
        login();
        // an OSS endpoint that takes the upload and never answers, until it goes away
        ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        RaltazoAliyunOSSManager.setEndpoint("http://127.0.0.1:" + stalled.getLocalPort());
        Object earlierClient = ossClient();
        ChatToBabyActivity chat = open(ChatToBabyActivity.class);
        RecyclerView list = chat.findViewById(R.id.msg_list);
        List<TopMessageBean> rows = ((P2PMsgAdapter) list.getAdapter()).getDatas();
        Cloud.waitFor(() -> rows.size() == 2 && ossClient() != earlierClient);
        record(chat, "voice-2");
        View bubble = audioRow(list, 0);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.sv).getVisibility());
        stalled.close();
        Cloud.waitFor(() -> rows.get(0).getSend_statu() == 2);
        bubble = audioRow(list, 0);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.iv_error).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.sv).getVisibility());
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());

        // the upload works but the send is refused: no robot bound any more
        RaltazoAliyunOSSManager.setEndpoint(Cloud.URL);
        Cloud.hook("POST", "/_stub/robot?owner=0");
        Object stalledClient = ossClient();
        chat = open(ChatToBabyActivity.class);
        list = chat.findViewById(R.id.msg_list);
        List<TopMessageBean> none = ((P2PMsgAdapter) list.getAdapter()).getDatas();
        View loading = chat.findViewById(R.id.sv_loading);
        // the page has come, and the new screen's credentials have made a client for the new endpoint
        Cloud.waitFor(() -> loading.getVisibility() == View.GONE && ossClient() != stalledClient);
        record(chat, "voice-3");
        Cloud.waitFor(() -> none.get(0).getSend_statu() == 2);
        assertEquals("voice-3", Cloud.hook("GET", none.get(0).getUrl().substring(Cloud.URL.length())));
        assertEquals(View.VISIBLE, audioRow(list, 0).findViewById(R.id.iv_error).getVisibility());
    }

    @Test
    public void aRowBoundToAnotherMessagePlaysAndKeepsThatMessagesAudio() throws Exception {
        login();
        FragmentActivity host = open(FragmentActivity.class);
        for (View row : new View[]{new MsgLeftAudioView(host), new MsgRightAudioView(host)}) {
            TextView time = row.findViewById(R.id.tv_voice_time);
            TopMessageBean a = voice(3000), b = voice(5000), c = new TopMessageBean();
            bind(row, a).performClick();
            assertEquals("3\"", time.getText().toString());
            bind(row, b).performClick();
            assertEquals("5\"", time.getText().toString());
            // rebound while the tapped message downloads
            c.setStatus(1);
            c.setUrl(Cloud.URL + "/files/dev/m1.mp3");
            bind(row, c).performClick();
            String own = b.getLocal_path();
            bind(row, b);
            Cloud.waitFor(() -> c.getLocal_path() != null || !own.equals(b.getLocal_path()));
            assertEquals(own, b.getLocal_path());
        }
    }

    /** The OSS client that the last credentials made; uploads go through it. */
    private static Object ossClient() {
        return ReflectionHelpers.getField(RaltazoAliyunOSSManager.getInstance(), "oss");
    }

    /** A read voice message whose audio of that length is in the cache folder. */
    private TopMessageBean voice(int ms) throws Exception {
        TopMessageBean m = new TopMessageBean();
        m.setStatus(1);
        m.setLocal_path(File.createTempFile("voice", ".mp3", app.getCacheDir()).getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getLocal_path()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return m;
    }

    /** Binds a bubble to a message as the list does; returns the part a tap plays. */
    private static View bind(View row, TopMessageBean m) {
        if (row instanceof MsgLeftAudioView) {
            ((MsgLeftAudioView) row).initData(m);
        } else {
            ((MsgRightAudioView) row).initData(m);
        }
        return row.findViewById(R.id.rl_msg_content);
    }

    /** The voice bubble of a row, once the list is laid out (the next frame). */
    private static View audioRow(RecyclerView list, int position) {
        pass(100);
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.msg_audio);
    }

    /** Holds the button for 2 s while the "microphone" writes the recording where the recorder writes. */
    private void record(ChatToBabyActivity chat, String audio) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View button = chat.findViewById(R.id.btn_speak);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File[] file = chat.getCacheDir().listFiles((dir, name) -> name.startsWith("record_") && new File(dir, name).length() == 0);
        Files.write(file[0].toPath(), audio.getBytes(StandardCharsets.UTF_8));
        pass(2000);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
