/*
 * Checks the Mine tab on Home against Cloud's robot state. While shown, the tab polls every 3
 * seconds and shows the Wi-Fi name, the battery text and matching icons. Switching to another tab
 * ends the polling. Its rows start their screens. An owner-less robot swaps in the connect area
 * and polling stops.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.main.AboutMeActivity;
import com.raltazo.intell.sra.main.DeviceActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.SettingActivity;
import com.raltazo.intell.sra.main.fragment.MineFragment;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;

import org.junit.Test;

/** The Mine tab: the robot's Wi-Fi and battery, polled while shown, and its rows. */
public class MineTabTest extends AppTest {

    @Test
    public void mineTabShowsRobotStateWhileShownAndOpensRows() {
        login();
        HomePageActivity home = open(HomePageActivity.class);
        home.findViewById(R.id.ll_nvg_mine).performClick();
        View tab = tab(home, MineFragment.class);
        TextView wifi = tab.findViewById(R.id.tv_wifi_info);
        TextView battery = tab.findViewById(R.id.tv_charge_info);
        Cloud.waitFor(() -> "HomeWiFi".equals(wifi.getText().toString()));
        assertEquals("85%", battery.getText().toString());
        assertEquals(R.drawable.icon_my_wifi_strong, icon(wifi));
        assertEquals(R.drawable.icon_my_electricity_good, icon(battery));

        // the next poll, 3 s on: weak signal, charging (100-299), then 300 and up reads "100%"
        Cloud.hook("POST", "/_stub/robot?battery=150&quality=35");
        // One poll period. Battery 150 falls in the charging range and quality 35 draws the weak
        // icon; on the next poll, 36 draws the middle one.
        pass(3000);
        Cloud.waitFor(() -> "充电中".equals(battery.getText().toString()));
        assertEquals(R.drawable.icon_my_wifi_weak, icon(wifi));
        assertEquals(R.drawable.icon_my_electricity_charging, icon(battery));
        Cloud.hook("POST", "/_stub/robot?battery=300&quality=36");
        pass(3000);
        Cloud.waitFor(() -> "100%".equals(battery.getText().toString()));
        assertEquals(R.drawable.icon_my_wifi_middle, icon(wifi));

        // hidden while a poll is in flight: no more polls
        pass(3000);
        home.findViewById(R.id.ll_nvg_content).performClick();
        settle(500);
        Cloud.hook("POST", "/_stub/robot?battery=50");
        twoPollsLater();
        assertEquals("100%", battery.getText().toString());

        // Drains the start queue so each row click below is checked against its own start alone.
        while (nextStarted() != null) {
        }
        tab.findViewById(R.id.ll_has_device).performClick();
        expect(DeviceActivity.class, nextStarted());
        tab.findViewById(R.id.ll_about_me_area).performClick();
        expect(AboutMeActivity.class, nextStarted());
        tab.findViewById(R.id.ll_my_customer_service).performClick();
        // Customer service opens the web screen, so it is told apart by its type extra.
        assertEquals(WebActivity.TYPE_CUSTOMER_SERVICES, nextStarted().getIntExtra("type", -1));
        tab.findViewById(R.id.btn_set).performClick();
        expect(SettingActivity.class, nextStarted());

        // no robot bound: the connect area, and polling stops
        Cloud.hook("POST", "/_stub/robot?owner=0");
        home.findViewById(R.id.ll_nvg_mine).performClick();
        Cloud.waitFor(() -> tab.findViewById(R.id.ll_not_device).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_has_device).getVisibility());
        // Owner goes back to 1, yet two periods later the connect area still shows, so no poll ran
        // after the unbound reply.
        Cloud.hook("POST", "/_stub/robot?owner=1");
        twoPollsLater();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_not_device).getVisibility());
        tab.findViewById(R.id.btn_start_connect).performClick();
        expect(NetConfigActivity.class, nextStarted());
    }

    /** Two poll periods pass, and any request they sent has time to answer. */
    private static void twoPollsLater() {
        pass(6000);
        settle(500);
    }

    private static int icon(TextView view) {
        // The left compound drawable's resource id, as Robolectric records it, tells which icon is
        // showing.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
