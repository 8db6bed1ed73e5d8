/*
 * Walks the Wi-Fi setup wizard against Cloud with a faked phone Wi-Fi. Step one shows the SSID and
 * a tip that depends on its band and name. Step two shows instructions. Step three plays the
 * sound-wave config and polls until the robot joins, then opens the success or failure screen.
 * Before each test the phone logs in and joins a 2437 MHz network whose name has Chinese
 * characters. Coarse location is granted and every media file gets a 600000 ms duration. The
 * helpers build step three's intent, retry from the failure screen and advance the clock.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.coin.module.AINetSmartConfig;
import com.alibaba.coin.module.AINetSoundConfig;
import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivityThree;
import com.raltazo.intell.sra.netconfig.NetConfigActivityTwo;
import com.raltazo.intell.sra.netconfig.NetConfigResultFailedActivity;
import com.raltazo.intell.sra.netconfig.NetConfigResultSuccessActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The network wizard: the phone's Wi-Fi, the password and the access token, the instructions, the
 * UDP broadcast the robot decodes plus the sound-wave frames, the result polls and both results.
 */
public class NetConfigWizardTest extends AppTest {
    private static final String SSID = "家里WiFi";

    @Before
    public void phoneOnWifi() {
        login();
        wifi(SSID, 2437);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void stepOneWarnsOf5GHzAndAsksForWifi() {
        ActivityController<NetConfigActivity> one = Robolectric.buildActivity(NetConfigActivity.class).setup();
        View page = one.get().getWindow().getDecorView();
        assertEquals(SSID, text(page, R.id.tv_wifi_name));
        // The tip tracks the network. A 2.4 GHz name with Chinese characters gets the rename hint,
        // 5180 MHz (a 5 GHz channel) gets the unsupported tip, and a plain 2.4 GHz name gets the
        // switch hint with no warning icon. Pause and resume make the screen read the Wi-Fi again.
        assertEquals("建议使用不含中文名称的 Wi-Fi ，点击切换", text(page, R.id.tv_wifi_switch_tip));
        wifi("HomeWiFi", 5180);
        one.pause().resume();
        assertEquals("HomeWiFi", text(page, R.id.tv_wifi_name));
        assertEquals("暂不支持 5G Wi-Fi，点击切换", text(page, R.id.tv_wifi_switch_tip));
        wifi("HomeWiFi", 2437);
        one.pause().resume();
        assertEquals("点击换一个 2.4G 的Wi-Fi", text(page, R.id.tv_wifi_switch_tip));
        assertEquals(View.GONE, page.findViewById(R.id.iv_wifi_warnning).getVisibility());
        // With no active network the phone has no connection, which shows the no-Wi-Fi area.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        one.pause().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_wifi).getVisibility());
    }

    @Test
    public void deniedLocationIsNotAskedForAgainOnResume() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<NetConfigActivity> one = Robolectric.buildActivity(NetConfigActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(one.get()).getLastRequestedPermission();
        // The denial is fed back by hand. The later resume must not ask again, so the last request
        // is still the same object.
        one.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        one.pause().resume();
        assertSame(asked, shadowOf(one.get()).getLastRequestedPermission());
    }

    @Test
    public void setupSendsTheWifiToTheRobotAndBindsIt() {
        // Owner 0 leaves the robot unbound, so setup can bind it to account 1.
        Cloud.hook("POST", "/_stub/robot?owner=0");
        // no SSID and a token too long for the broadcast: refused, and the setup below still broadcasts
        AINetSmartConfig.getInstance().startProvision("", "pass1234", "1", "K".repeat(130));
        NetConfigActivity one = open(NetConfigActivity.class);
        EditText password = one.findViewById(R.id.et_wifi_password);
        // "next" goes on once the access token has come
        Intent[] two = new Intent[1];
        // The click repeats inside the wait because next starts nothing until the access token has
        // arrived. The array carries the started intent out of the lambda.
        Cloud.waitFor(() -> {
            password.setText("pass1234");
            one.findViewById(R.id.btn_next).performClick();
            return (two[0] = nextStarted()) != null;
        });
        assertEquals(SSID, two[0].getStringExtra("ssid"));
        assertEquals("pass1234", two[0].getStringExtra("password"));
        assertEquals("1", two[0].getStringExtra("userId"));

        // The tip dialog has to close on its button before begin is tapped.
        NetConfigActivityTwo instructions = follow(expect(NetConfigActivityTwo.class, two[0]));
        instructions.findViewById(R.id.tv_connect_tip).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_know).performClick();
        assertFalse(tip.isShowing());
        instructions.findViewById(R.id.btn_begin).performClick();

        follow(expect(NetConfigActivityThree.class, nextStarted()));
        AINetSoundConfig sound = AINetSoundConfig.getInstance(app);
        // Step three must be playing the sound frames while it polls. Success stops them, and
        // Cloud's state must record the SSID and owner 1.
        Cloud.waitFor(sound::isPlaying);
        Intent done = pollUntilStarted(50);
        expect(NetConfigResultSuccessActivity.class, done);
        assertFalse(sound.isPlaying());
        String state = Cloud.state();
        assertTrue(state, state.contains("\"wifi\":\"" + SSID + "\"") && state.contains("\"owner\":1"));

        follow(done).findViewById(R.id.btn_success).performClick();
        expect(HomePageActivity.class, nextStarted());
    }

    @Test
    public void failureScreenRetriesWithTheSameWifi() {
        // the robot has another owner: 403 once it joined
        Cloud.hook("POST", "/_stub/robot?owner=2");
        // Step three is opened directly with account 1. Short 50 ms steps suffice, since the
        // refusal comes soon after the robot joins.
        open(NetConfigActivityThree.class, three("1"));
        Intent failed = pollUntilStarted(50);
        assertEquals("设备已有主人,请找主人解绑后使用", ShadowToast.getTextOfLatestToast());
        retry(failed);

        // the robot drops a packet whose userId is not the code's account, so it never joins:
        // the 21st empty answer gives up
        Cloud.hook("POST", "/_stub/robot?owner=1");
        // Account 2 differs from the logged-in account 1, so polls keep answering empty. Steps of
        // 1000 ms run through them until step three gives up.
        open(NetConfigActivityThree.class, three("2"));
        retry(pollUntilStarted(1000));
    }

    @Test
    public void leavingBeforeTheCodeComesOpensNothing() throws Exception {
        // a server that takes the code request and drops it once the screen is gone
        ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        RaltazoSDK.resetServerUrl("http://127.0.0.1:" + stalled.getLocalPort());
        // Back is pressed and the screen destroyed while the code request is pending. The wait
        // after the close gives a late failure time to act, and no screen may start.
        ActivityController<NetConfigActivityThree> three = Robolectric.buildActivity(NetConfigActivityThree.class, three("1")).setup();
        three.get().onBackPressed();
        three.pause().stop().destroy();
        stalled.close();
        settle(1000);
        assertNull(nextStarted());
    }

    /**
     * Builds step three's intent with the extras it reads: the account id plus the Wi-Fi name and
     * password.
     */
    private Intent three(String userId) {
        Intent intent = new Intent(app, NetConfigActivityThree.class);
        intent.putExtra("userId", userId);
        intent.putExtra("wifi_ssid", SSID);
        intent.putExtra("wifi_password", "pass1234");
        return intent;
    }

    /** The failure screen: customer service sheet, and the retry starts over with the same Wi-Fi. */
    private void retry(Intent failed) {
        // The sound config has already stopped by the time failure is shown.
        assertFalse(AINetSoundConfig.getInstance(app).isPlaying());
        Activity screen = follow(expect(NetConfigResultFailedActivity.class, failed));
        screen.findViewById(R.id.tv_right_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_service).performClick();
        assertEquals(WebActivity.TYPE_CUSTOMER_SERVICES, started(WebActivity.class).getIntExtra("type", -1));
        screen.findViewById(R.id.btn_try_again).performClick();
        assertTrue(screen.isFinishing());
        // The retry reopens step one with the same Wi-Fi, and that screen shows the name and
        // prefills the password.
        Intent again = started(NetConfigActivity.class);
        assertEquals(SSID, again.getStringExtra("wifi_ssid"));
        View one = follow(again).getWindow().getDecorView();
        assertEquals(SSID, text(one, R.id.tv_wifi_name));
        assertEquals("pass1234", text(one, R.id.et_wifi_password));
    }

    /** Runs the main looper's clock on by step while the io threads and the robot answer. */
    private Intent pollUntilStarted(long step) {
        Intent[] next = new Intent[1];
        Cloud.waitFor(() -> {
            pass(step);
            return (next[0] = nextStarted()) != null;
        });
        return next[0];
    }

    /** The next start of that screen; polls answered after giving up open the failure screen again. */
    private Intent started(Class<? extends Activity> type) {
        Intent next;
        // Discards starts of other screens until one of the given type comes.
        while (!type.getName().equals((next = nextStarted()).getComponent().getClassName())) {
        }
        return next;
    }

    private void wifi(String ssid, int mhz) {
        // Builds a WifiInfo with the given name and frequency in MHz and installs it as the
        // phone's connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(mhz);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        onWifi();
    }
}
