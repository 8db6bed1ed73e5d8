/*
 * Robolectric tests for the JSBridgeForGenie plug-in. They call execute with action names and JSON
 * arguments the way a web page would, then check which Answer callback fired, whether
 * AINetSoundConfig is playing, and that the stream volume set before a start is back after a stop.
 * Every media player is told its file lasts 600 s, so the main looper's virtual clock decides when
 * a frame ends. Other tests cover music that fails to load, input too long for the encoder, and a
 * frame file the encoder cannot write.
 */
package com.alibaba.coin.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The JS bridge plug-in as a WindVane host calls it; the frames play through the JNI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeForGenieTest {
    /**
     * Complete link arguments; the first call in startAndStopLink leaves out the password field.
     */
    private static final String LINK = "{\"ssid\":\"HomeWiFi\",\"password\":\"12345678\",\"userId\":\"1\",\"token\":\"K7Q2ZD\"}";

    /**
     * Records which callback the plug-in answered with, so a test can tell success from error.
     */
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

    private final Answer answer = new Answer();
    private JSBridgeForGenie plugin;
    private AINetSoundConfig sound;
    private VolumeController volume;

    @Before
    public void host() {
        // Every data source reports a 600000 ms duration, which is why idling for 600 s ends a
        // frame.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The instance initializer sets the inherited mContext to the test application before any
        // execute call.
        plugin = new JSBridgeForGenie() {
            {
                mContext = RuntimeEnvironment.getApplication();
            }
        };
        sound = AINetSoundConfig.getInstance(RuntimeEnvironment.getApplication());
        volume = VolumeController.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startAndStopLink() {
        // Without a password the action still counts as handled (true), but it answers error and
        // no sound starts.
        assertTrue(plugin.execute("genieForTaobaoStartLink", "{\"ssid\":\"HomeWiFi\",\"userId\":\"1\",\"token\":\"K7Q2ZD\"}", answer));
        assertEquals("error", answer.got);
        assertFalse(sound.isPlaying());

        // Volume 10 is set before the start so that the check after the stop shows it was
        // restored.
        volume.setStreamVolumeInt(AudioManager.STREAM_MUSIC, 10);
        assertTrue(plugin.execute("genieForTaobaoStartLink", LINK, answer));
        assertEquals("success", answer.got);
        assertTrue(sound.isPlaying());
        // the first frame ends; the next starts 1.5 s later, the main thread free meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertFalse(sound.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(sound.isPlaying());
        // started again, the page's second start replaces the first run
        assertTrue(plugin.execute("genieForTaobaoStartLink", LINK, answer));

        assertTrue(plugin.execute("genieForTaobaoStopLink", "{}", answer));
        assertFalse(sound.isPlaying());
        assertEquals(10, volume.getStreamVolume(AudioManager.STREAM_MUSIC));
        // An action name the plug-in does not know is reported as not handled.
        assertFalse(plugin.execute("other", "{}", answer));
    }

    @Test
    public void musicThatCannotLoadStillStops() {
        // Loading this music URL throws IOException, so that player is never prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://media.example/sound_music/musicfile.wav"),
                new IOException("no network"));
        // as on a phone: stop() on a player never prepared throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Ring volume 2 checks that the stop restores this stream too, even though the load
        // failed.
        volume.setStreamVolumeInt(AudioManager.STREAM_RING, 2);
        assertTrue(plugin.execute("genieForTaobaoStartLink", LINK, answer));
        assertTrue(plugin.execute("genieForTaobaoStopLink", "{}", answer));
        assertEquals(2, volume.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test(expected = IOException.class)
    public void withoutSsidTheUserIdAndTokenCountToo() throws IOException {
        // past 127 bytes with them
        sound.startEncodeAndPlayAudio("", "12345678", "1", "K".repeat(130));
    }

    @Test
    public void encoderFailureIsNoCrash() throws Exception {
        // Reads the private appFs directory by reflection to find where the frames are written.
        Field dir = AINetSoundConfig.class.getDeclaredField("appFs");
        dir.setAccessible(true);
        // the encoder cannot write the first frame's file
        File frame = new File((File) dir.get(sound), "encoded_1.wav");
        frame.delete();
        // A directory with the frame's name blocks writing the file; the test only requires that
        // execute still returns true without throwing.
        assertTrue(frame.mkdir());
        try {
            assertTrue(plugin.execute("genieForTaobaoStartLink", LINK, answer));
        } finally {
            // Removed in finally so later tests can write the frame again.
            frame.delete();
        }
    }
}
