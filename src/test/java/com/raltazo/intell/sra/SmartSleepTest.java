package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.main.SmartSleepActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Smart sleep: lamp, timed sleep stories on the robot, the fading countdown and quitting. */
public class SmartSleepTest extends PlayerTest {
    private final ExecutorService network = Executors.newSingleThreadExecutor();

    /**
     * The screen asks the robot's volume (to restore it) and sets the start volume at once; as on a
     * phone's one connection, the requests leave one at a time in the order they are made.
     */
    @Before
    public void requestsInOrder() {
        final Scheduler inOrder = Schedulers.from(network);
        RxJavaHooks.setOnIOScheduler(io -> inOrder);
    }

    @After
    public void requestsAtOnce() {
        RxJavaHooks.reset();
        network.shutdown();
    }

    /** Opens the screen (lamp on) and starts a session of the chosen minutes from the picker. */
    private SmartSleepActivity startSession(int pickerId) {
        SmartSleepActivity sleep = open(SmartSleepActivity.class, new Intent(app, SmartSleepActivity.class));
        Cloud.waitFor(() -> "on".equals(robot().get("lamp").getAsString())
                && background(sleep.findViewById(R.id.btn_lamp)) == R.drawable.sleep_icon_lamp_on);
        sleep.findViewById(R.id.btn_play_or_pause).performClick();
        ShadowDialog.getLatestDialog().findViewById(pickerId).performClick();
        awaitPlaying("play 901001");
        Cloud.waitFor(() -> "晚安月亮".equals(text(sleep.getWindow().getDecorView(), R.id.tv_name)));
        return sleep;
    }

    /**
     * Waits for a status poll to tell the play button what the robot does (its next tap acts on that);
     * the button's icon is no sign of it: the answer to a pause sent with a play sets it too.
     */
    private static void awaitPoll(SmartSleepActivity sleep, String status) {
        Cloud.waitFor(() -> status.equals(ReflectionHelpers.getField(sleep, "btnPlayStatu")));
    }

    @Test
    public void sessionPlaysStoriesAndQuits() {
        SmartSleepActivity sleep = startSession(R.id.tv_30);
        JsonObject session = robot().getAsJsonObject("sleep");
        assertTrue(session.get("on").getAsBoolean());
        assertEquals(30, session.get("duration").getAsInt());
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 60);
        assertEquals("睡前故事", text(sleep.getWindow().getDecorView(), R.id.tv_type));

        // nothing before the first story; the next is still the second
        sleep.findViewById(R.id.btn_pre).performClick();
        awaitToast("没有上一首了");
        sleep.findViewById(R.id.btn_next).performClick();
        awaitPlaying("play 901002");
        assertEquals("小熊睡觉", text(sleep.getWindow().getDecorView(), R.id.tv_name));
        sleep.findViewById(R.id.btn_pre).performClick();
        awaitPlaying("play 901001");
        View play = sleep.findViewById(R.id.btn_play_or_pause);
        awaitPoll(sleep, "play");
        play.performClick();
        awaitPlaying("pause 901001");
        awaitPoll(sleep, "pause");
        play.performClick();
        awaitPlaying("play 901001");

        sleep.findViewById(R.id.btn_lamp).performClick();
        Cloud.waitFor(() -> "off".equals(robot().get("lamp").getAsString())
                && background(sleep.findViewById(R.id.btn_lamp)) == R.drawable.sleep_icon_lamp_off);
        sleep.findViewById(R.id.btn_lamp).performClick();
        Cloud.waitFor(() -> "on".equals(robot().get("lamp").getAsString()));

        sleep.findViewById(R.id.tv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit).performClick();
        assertTrue(sleep.isFinishing());
        Cloud.waitFor(() -> !robot().getAsJsonObject("sleep").get("on").getAsBoolean()
                && "off".equals(robot().get("lamp").getAsString()) && "pause 901001".equals(playing()));
    }

    @Test
    public void countdownFadesVolumeThenRobotSleeps() {
        SmartSleepActivity sleep = startSession(R.id.tv_15);
        // 15 minutes would take 15 minutes: the running countdown is cut to 3 s, one volume step a second
        Object task = ReflectionHelpers.getField(sleep, "mSmartSleepTask");
        ReflectionHelpers.setField(task, "mSeconds", 100);
        ReflectionHelpers.setField(task, "perMiusVolume", 1);
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 59);
        // a new duration mid-session fades again from the start volume
        sleep.findViewById(R.id.ll_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_15).performClick();
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 60);
        task = ReflectionHelpers.getField(sleep, "mSmartSleepTask");
        ReflectionHelpers.setField(task, "mSeconds", 3);
        ReflectionHelpers.setField(task, "perMiusVolume", 1);
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 59);
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 58);
        awaitToast("睡眠到时退出");
        assertTrue(sleep.isFinishing());
        Cloud.waitFor(() -> "stop".equals(robot().getAsJsonObject("player").get("status").getAsString())
                && !robot().getAsJsonObject("sleep").get("on").getAsBoolean() && "off".equals(robot().get("lamp").getAsString()));
        // the volume from before the session comes back half a second after closing
        pass(500);
        Cloud.waitFor(() -> robot().get("volume").getAsInt() == 40);
    }

    @Test
    public void offlineRobotFailsLampAndSession() {
        Cloud.hook("POST", "/_stub/robot?online=0");
        SmartSleepActivity sleep = open(SmartSleepActivity.class, new Intent(app, SmartSleepActivity.class));
        awaitToast("小夜灯 开启/关闭 失败");
        sleep.findViewById(R.id.btn_play_or_pause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_45).performClick();
        awaitToast("获取睡眠故事失败");
        assertTrue(sleep.isFinishing());
        assertFalse(robot().getAsJsonObject("sleep").get("on").getAsBoolean());
        // back online before the restore: the volume, never read, is left as it is
        Cloud.hook("POST", "/_stub/robot?online=1");
        pass(500);
        settle(500);
        assertEquals(40, robot().get("volume").getAsInt());
    }
}
