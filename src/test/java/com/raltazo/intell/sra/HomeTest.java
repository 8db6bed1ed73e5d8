/*
 * Drives the home screen after login. The first open without overlay permission toasts and starts
 * the system's overlay settings for this package. Each tab click then moves the pager and selects
 * that tab's icon and label. One Back press toasts instead of finishing. Once overlays are
 * allowed, a fresh open starts nothing.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.raltazo.intell.sra.main.HomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Home: the four tabs, the overlay permission prompt, the first Back. */
public class HomeTest extends AppTest {

    @Test
    public void tabsSwitchPagerAndIconsOverlayPromptAndBackToast() {
        login();
        HomePageActivity home = open(HomePageActivity.class);
        assertEquals("请打开显示悬浮窗权限,以便获取更好体验", ShadowToast.getTextOfLatestToast());
        Intent prompt = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, prompt.getAction());
        assertEquals("package:com.raltazo.intell.sra", prompt.getDataString());

        ViewPager pager = home.findViewById(R.id.viewpager_main);
        int[] tabs = {R.id.ll_nvg_content, R.id.ll_nvg_chat, R.id.ll_nvg_skill, R.id.ll_nvg_mine};
        int[] marks = {R.id.iv_content, R.id.tv_content, R.id.iv_chat, R.id.tv_chat, R.id.iv_skill, R.id.tv_skill, R.id.iv_mine, R.id.tv_mine};
        // Tabs are clicked out of order (3, 1, 2, 0), so each click moves the pager off another
        // page. marks holds an icon and a label per tab, so mark i belongs to tab i / 2: index 5
        // (tv_skill) must be selected only while tab 2 is.
        for (int tab : new int[] {3, 1, 2, 0}) {
            home.findViewById(tabs[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < marks.length; i++) {
                assertEquals(i / 2 == tab, home.findViewById(marks[i]).isSelected());
            }
        }

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再点击一下,退出示例应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // the permission granted: no prompt
        ShadowSettings.setCanDrawOverlays(true);
        open(HomePageActivity.class);
        assertNull(nextStarted());
    }
}
