/*
 * Walks the device screen through robot states set with Cloud.hook: live Wi-Fi and charge values,
 * the offline defaults after the 3 s refresh, and reconnect and unbind through the bottom dialog.
 * Unbind first fails when the robot has no owner and then succeeds, finishing both the device and
 * the settings screens. The test also covers the no-device layout and a screen closed while a
 * refresh is due. sure() reads the confirm button of the latest shown dialog, so it is only called
 * after the click that shows that dialog.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.main.DeviceActivity;
import com.raltazo.intell.sra.main.SettingActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device screen: the robot's state, reconnect and unbind through the bottom dialog. */
public class DeviceTest extends AppTest {

    @Test
    public void deviceScreenShowsStateReconnectsAndUnbinds() {
        login();
        // Settings is opened first so the test can check that a successful unbind finishes it too.
        Activity settings = open(SettingActivity.class);
        DeviceActivity device = open(DeviceActivity.class);
        TextView wifi = device.findViewById(R.id.tv_wifi_info);
        Cloud.waitFor(() -> "HomeWiFi".equals(wifi.getText().toString()));
        assertEquals("85%", ((TextView) device.findViewById(R.id.tv_charge_info)).getText().toString());
        // offline: the defaults, still the device layout
        Cloud.hook("POST", "/_stub/robot?online=0");
        // Moving the main looper on by 3 s fires the next status refresh; its answer comes in real
        // time, hence the wait.
        pass(3000);
        Cloud.waitFor(() -> "未连网".equals(wifi.getText().toString()));
        assertEquals(View.VISIBLE, device.findViewById(R.id.ll_device).getVisibility());

        // Drains the intents started so far, so the next nextStarted returns only the one from
        // reconnect.
        while (nextStarted() != null) {
        }
        device.findViewById(R.id.rl_re_connect_area).performClick();
        // The confirm label tells which action the dialog is for.
        assertEquals("重新连网", sure().getText().toString());
        sure().performClick();
        expect(NetConfigActivity.class, nextStarted());

        // someone else unbound it first: the server answers 404
        device.findViewById(R.id.rl_un_bind_area).performClick();
        // The owner is cleared after the dialog is open but before confirming, so the request
        // meets the changed state.
        Cloud.hook("POST", "/_stub/robot?owner=0");
        sure().performClick();
        Cloud.waitFor(() -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed unbind starts no setup screen.
        assertNull(nextStarted());

        Cloud.hook("POST", "/_stub/robot?owner=1");
        device.findViewById(R.id.rl_un_bind_area).performClick();
        assertEquals("解除绑定", sure().getText().toString());
        sure().performClick();
        expect(NetConfigActivity.class, awaitStarted());
        // The server state now records the robot with owner 0.
        assertTrue(Cloud.state().contains("\"owner\":0"));
        assertTrue(device.isFinishing() && settings.isFinishing());

        DeviceActivity unbound = open(DeviceActivity.class);
        Cloud.waitFor(() -> unbound.findViewById(R.id.ll_not_device).getVisibility() == View.VISIBLE);
        unbound.findViewById(R.id.btn_start_connect).performClick();
        expect(NetConfigActivity.class, nextStarted());

        // closed while a refresh is in flight: none after its answer
        Cloud.hook("POST", "/_stub/robot?owner=1&online=0");
        // The robot is bound but offline, so the first load shows the zero defaults.
        DeviceActivity closed = open(DeviceActivity.class);
        settle(500);
        // Fires one refresh tick, and the screen is finished right after it.
        pass(3000);
        closed.finish();
        settle(500);
        Cloud.hook("POST", "/_stub/robot?online=1");
        // The robot is back online and another tick passes; a closed screen must not take the new
        // values, so the charge stays 0%.
        pass(3000);
        settle(500);
        assertEquals("0%", ((TextView) closed.findViewById(R.id.tv_charge_info)).getText().toString());
    }

    /**
     * Only valid right after a click that shows a dialog: otherwise it returns the button of an
     * older dialog.
     */
    private static TextView sure() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.tv_sure);
    }
}
