package com.alibaba.coin.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.taobao.windvane.jsbridge.WVCallBackContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The JS bridge plug-in as a WindVane host calls it; the frames play through the JNI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeForGenieTest {

    static class Answer extends WVCallBackContext {
        String got;

        @Override
        public void success() {
            got = "success";
        }

        @Override
        public void error() {
            got = "error";
        }
    }

    @Test
    public void startAndStopLink() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        JSBridgeForGenie plugin = new JSBridgeForGenie() {
            {
                mContext = RuntimeEnvironment.getApplication();
            }
        };
        AINetSoundConfig sound = AINetSoundConfig.getInstance(RuntimeEnvironment.getApplication());
        Answer answer = new Answer();
        assertTrue(plugin.execute("genieForTaobaoStartLink", "{\"ssid\":\"HomeWiFi\",\"userId\":\"1\",\"token\":\"K7Q2ZD\"}", answer));
        assertEquals("error", answer.got);
        assertFalse(sound.isPlaying());

        assertTrue(plugin.execute("genieForTaobaoStartLink",
                "{\"ssid\":\"HomeWiFi\",\"password\":\"12345678\",\"userId\":\"1\",\"token\":\"K7Q2ZD\"}", answer));
        assertEquals("success", answer.got);
        assertTrue(sound.isPlaying());

        assertTrue(plugin.execute("genieForTaobaoStopLink", "{}", answer));
        assertFalse(sound.isPlaying());
        assertFalse(plugin.execute("other", "{}", answer));
    }
}
