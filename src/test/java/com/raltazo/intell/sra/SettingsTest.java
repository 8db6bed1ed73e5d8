/*
 * Each test drives the settings or about screen by clicks and then checks the outcome in three
 * places: the stored token, whether the activities are finishing, and the stub cloud's recorded
 * state. Logout goes through a confirmation dialog, and the about screen's two link rows each
 * start a page with its own type extra.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;
import com.raltazo.intell.sra.main.AboutMeActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.SettingActivity;
import com.raltazo.intell.sra.weclome.WeclomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings (account, logout) and about screens the Mine tab opens. */
public class SettingsTest extends AppTest {

    @Test
    public void logoutClosesEverythingAndOpensWelcome() {
        login();
        HomePageActivity home = open(HomePageActivity.class);
        SettingActivity settings = open(SettingActivity.class);
        TextView phone = settings.findViewById(R.id.tv_phone);
        // The screen shows the account's phone number only once the account reply has come;
        // waiting for it here keeps that reply from arriving after the logout.
        Cloud.waitFor(() -> "13800000000".contentEquals(phone.getText()));
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout happens only after the confirm button in the dialog the logout button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("", TokenUtil.getToken());
        // Logout finishes the home screen underneath as well as the settings screen.
        assertTrue(settings.isFinishing() && home.isFinishing());
        expect(WeclomeActivity.class, nextStarted());
        // The logout request reaches the cloud asynchronously, so the test waits until the stub's
        // state has counted exactly one.
        Cloud.waitFor(() -> Cloud.state().contains("\"logouts\":1"));
    }

    @Test
    public void aboutShowsVersionAndOpensTerms() {
        AboutMeActivity about = open(AboutMeActivity.class);
        assertEquals("示例科技1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_xieyi).performClick();
        // The -1 default would show a missing extra; the terms row passes type 0 and the privacy
        // row type 4, matching the web page types.
        assertEquals(0, nextStarted().getIntExtra("type", -1));
        about.findViewById(R.id.ll_privacy).performClick();
        assertEquals(4, nextStarted().getIntExtra("type", -1));
    }
}
