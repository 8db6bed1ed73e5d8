package com.raltazo.intell.sra;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.view.BottomPlayerStatuBarView;
import com.raltazo.intell.sra.view.PlayerViewManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the player tests: logged in, overlay allowed; afterwards the floating bar is stopped and
 * dropped, so no timer thread plays on into later tests.
 */
public abstract class PlayerTest extends AppTest {
    @Before
    public void robotOwner() {
        login();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void quiet() {
        BottomPlayerStatuBarView bar = PlayerViewManager.getBottomPlayerStatuBarView();
        if (bar != null) {
            bar.stopCheckPlayer();
        }
        PlayerViewManager.removePlayerView();
        // the next test has a new Application, as after a restart: drop the window manager kept from this one
        ReflectionHelpers.setStaticField(PlayerViewManager.class, "mWindowManager", null);
    }

    /** The robot's state in the stand-in (player, volume, lamp, sleep). */
    protected static JsonObject robot() {
        return Cloud.json().getAsJsonObject("robot");
    }

    protected static String playing() {
        JsonObject p = robot().getAsJsonObject("player");
        return p.get("status").getAsString() + " " + p.get("audioId").getAsString();
    }

    protected static void awaitPlaying(String statusAndId) {
        Cloud.waitFor(() -> statusAndId.equals(playing()));
    }

    /** Whether account 1 likes the track. */
    protected static boolean liked(String aliId) {
        return Cloud.json().getAsJsonObject("likes").getAsJsonArray("1").contains(new JsonPrimitive(aliId));
    }

    protected static void awaitToast(String text) {
        Cloud.waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The drawable resource a view's background was set from. */
    protected static int background(View v) {
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
