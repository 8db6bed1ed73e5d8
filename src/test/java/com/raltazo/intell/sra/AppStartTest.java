/*
 * Checks how screens are launched. Opening StartActivity leads to WeclomeActivity being started.
 * Each screen's static start helper, called from a plain FragmentActivity host, leaves one intent
 * that, when followed, builds an activity whose content frame has children. Everything goes
 * through the AppTest helpers: open and follow build and show activities, nextStarted reads back
 * the intents recorded on the application's shadow, and closeScreens finishes every built screen
 * after each test.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.login.LoginActivity;
import com.raltazo.intell.sra.main.AboutMeActivity;
import com.raltazo.intell.sra.main.AlbumDetailActivity;
import com.raltazo.intell.sra.main.AlbumListActivity;
import com.raltazo.intell.sra.main.AudioDetailActivity;
import com.raltazo.intell.sra.main.BabySayWhatActivity;
import com.raltazo.intell.sra.main.ChatToBabyActivity;
import com.raltazo.intell.sra.main.ClassifyAlbumListActivity;
import com.raltazo.intell.sra.main.DeviceActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.LikesListActivity;
import com.raltazo.intell.sra.main.SettingActivity;
import com.raltazo.intell.sra.main.SmartSleepActivity;
import com.raltazo.intell.sra.main.StoryDetailActivity;
import com.raltazo.intell.sra.main.StoryListActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivityThree;
import com.raltazo.intell.sra.netconfig.NetConfigActivityTwo;
import com.raltazo.intell.sra.netconfig.NetConfigResultFailedActivity;
import com.raltazo.intell.sra.netconfig.NetConfigResultSuccessActivity;
import com.raltazo.intell.sra.start.StartActivity;
import com.raltazo.intell.sra.urlconfig.ConfigServerUrlActivity;
import com.raltazo.intell.sra.weclome.WeclomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The app starts from its launcher, and every screen opens from its own start(...). */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensWelcomeOnFirstStart() {
        // No login is done here, so the launcher runs without a saved token.
        open(StartActivity.class);
        // awaitStarted polls because the start may come from an io thread rather than the main
        // looper.
        expect(WeclomeActivity.class, awaitStarted());
    }

    @Test
    public void everyScreenOpensWithItsLayout() {
        // The token for seed account 1 is saved before any screen is built, so every screen below
        // runs logged in.
        login();
        // A bare FragmentActivity is enough as host: each start helper only needs an activity to
        // start from, and the intents it starts are recorded for nextStarted.
        FragmentActivity host = open(FragmentActivity.class);
        // These calls only record intents; no target screen is built until the loop below follows
        // each one.
        WeclomeActivity.start(host);
        LoginActivity.start(host);
        ConfigServerUrlActivity.start(host);
        NetConfigActivity.start(host);
        NetConfigActivityTwo.start(host, "HomeWiFi", "12345678", "tat", "1");
        NetConfigActivityThree.start(host, "1", "HomeWiFi", "12345678");
        NetConfigResultSuccessActivity.start(host);
        NetConfigResultFailedActivity.start(host, "HomeWiFi", "12345678");
        HomePageActivity.start(host);
        DeviceActivity.start(host);
        ChatToBabyActivity.start(host);
        SettingActivity.start(host);
        AboutMeActivity.start(host);
        // StoryListActivity and StoryDetailActivity further down take the host as their last
        // argument, unlike the others.
        AudioDetailActivity.start(host, 0, "[\"100101\"]");
        SmartSleepActivity.start(host);
        AlbumListActivity.start(host, "1", "今日推荐", "我想听儿歌");
        ClassifyAlbumListActivity.start(host, "story", "故事");
        AlbumDetailActivity.start(host, "201", "http://127.0.0.1:8787/files/covers/201.png", "儿歌精选");
        LikesListActivity.start(host);
        StoryListActivity.start("story", "故事", host);
        StoryDetailActivity.start("{\"id\":\"201\",\"name\":\"儿歌精选\",\"cover\":\"c\"}", host);
        BabySayWhatActivity.start(host);
        WebActivity.start(host, WebActivity.TYPE_FAQ);
        List<Intent> starts = new ArrayList<Intent>();
        // getNextStartedActivity hands each recorded intent back once, so the loop drains the
        // queue and stops at null.
        for (Intent intent; (intent = nextStarted()) != null; ) {
            starts.add(intent);
        }
        // The 23 calls above must each start exactly one activity; a helper that starts none, or
        // two, changes this count.
        assertEquals(23, starts.size());
        for (Intent intent : starts) {
            // follow builds the named class through setup with the same intent, so its extras
            // reach the screen as in a real launch, and it is registered for closeScreens.
            Activity screen = follow(intent);
            ViewGroup content = screen.findViewById(android.R.id.content);
            // android.R.id.content is the frame that setContentView fills, so no children means no
            // layout was set; the class name is the failure message that tells which screen it
            // was.
            assertTrue(intent.getComponent().getClassName(), content.getChildCount() > 0);
        }
    }
}
