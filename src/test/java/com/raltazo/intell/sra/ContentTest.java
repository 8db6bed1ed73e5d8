/*
 * Tests Home's content list crv. It covers the no-network placeholder and its reload, the pick
 * rows with their inner album lists, and the head row's shortcuts, which start category lists, the
 * likes list and smart sleep. Each shortcut and album is checked through the extras its intent
 * carries. The smart-sleep button starts its screen only while the robot is bound and online.
 * openHome fills the home and crv fields, so each test calls it first, and AppTest.row waits until
 * the adapter holds a position and its view holder exists.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.sra.main.AlbumDetailActivity;
import com.raltazo.intell.sra.main.AlbumListActivity;
import com.raltazo.intell.sra.main.ClassifyAlbumListActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.LikesListActivity;
import com.raltazo.intell.sra.main.SmartSleepActivity;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import com.raltazo.intell.sra.view.NotBindRobotTipView;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The content tab: cherry picks with their albums, and the screens it opens. */
public class ContentTest extends AppTest {
    /**
     * Null until openHome runs.
     */
    private HomePageActivity home;
    private RecyclerView crv;

    private void openHome() {
        login();
        // The overlay permission is granted before Home is built, so Home sees it at create time.
        ShadowSettings.setCanDrawOverlays(true);
        home = open(HomePageActivity.class);
        crv = home.findViewById(R.id.crv);
    }

    @Test
    public void picksShowWithTheirAlbumsAndNoNetworkReloads() {
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The current active network is kept so it can be restored for the reload.
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network at create, Home shows the placeholder and hides the list.
        net.setActiveNetworkInfo(null);
        openHome();
        View noNet = home.findViewById(R.id.view_not_net_work);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertEquals(View.GONE, crv.getVisibility());

        net.setActiveNetworkInfo(wifi);
        noNet.findViewById(R.id.btn_reload).performClick();
        // The placeholder is already hidden right after the click, before any answer arrives.
        assertEquals(View.GONE, noNet.getVisibility());
        // Row 0 is the head with the shortcuts, so the first pick is at position 1.
        View pick = row(crv, 1);
        assertEquals("今日推荐", text(pick, R.id.tv_title));
        RecyclerView albums = pick.findViewById(R.id.rv);
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals("儿歌精选", text(row(albums, 0), R.id.tv_name));
        // Four rows in all, with the head at position 0.
        assertEquals(4, crv.getAdapter().getItemCount());
        assertEquals("国学启蒙", text(row(crv, 2), R.id.tv_title));
    }

    @Test
    public void shortcutsAllCoversAndLikesOpenTheirScreens() {
        openHome();
        View head = row(crv, 0);
        int[] shortcuts = {R.id.ll_zaojiao, R.id.ll_ergedianchang, R.id.ll_yingyuqimeng, R.id.ll_guoxue};
        String[] categories = {"story 早教故事", "song 儿歌点唱", "english 英语启蒙", "tradition 国学经典"};
        // shortcuts[i] must start a list whose category and title extras, joined by a space, equal
        // categories[i]; for example the first gives "story" and its title.
        for (int i = 0; i < 4; i++) {
            head.findViewById(shortcuts[i]).performClick();
            // nextStarted is read at once, without waiting, so each start must happen on the click
            // itself.
            Intent list = expect(ClassifyAlbumListActivity.class, nextStarted());
            assertEquals(categories[i], list.getStringExtra("category") + " " + list.getStringExtra("title"));
        }
        head.findViewById(R.id.btn_collect_story).performClick();
        expect(LikesListActivity.class, nextStarted());

        View pick = row(crv, 1);
        pick.findViewById(R.id.tv_all).performClick();
        Intent all = expect(AlbumListActivity.class, nextStarted());
        // The three extras id, title and openword are joined by spaces, so the first pick gives id
        // "1" followed by its title and open word.
        assertEquals("1 今日推荐 我想听儿歌", all.getStringExtra("id") + " " + all.getStringExtra("title") + " " + all.getStringExtra("openword"));
        row((RecyclerView) pick.findViewById(R.id.rv), 0).findViewById(R.id.iv).performClick();
        Intent album = expect(AlbumDetailActivity.class, nextStarted());
        // The cover URL is built from Cloud.URL, so the check holds for whatever address the local
        // server uses.
        assertEquals("201 儿歌精选 " + Cloud.URL + "/files/covers/201.png",
                album.getStringExtra("albumId") + " " + album.getStringExtra("title") + " " + album.getStringExtra("albumImgUrl"));
    }

    @Test
    public void smartSleepOpensOnlyWithTheRobotOnline() {
        openHome();
        View sleep = row(crv, 0).findViewById(R.id.btn_smart_sleep_story);
        sleep.performClick();
        // awaitStarted, because the start comes only after the robot state is answered.
        expect(SmartSleepActivity.class, awaitStarted());

        // Once the robot is offline, the same click gives the toast instead of a screen.
        Cloud.hook("POST", "/_stub/robot?online=0");
        sleep.performClick();
        Cloud.waitFor(() -> "乐迪不在线哦，请打开乐迪再尝试推送".equals(ShadowToast.getTextOfLatestToast()));

        // With no owner, the click shows the bind dialog, and its button leads into network setup.
        Cloud.hook("POST", "/_stub/robot?owner=0");
        sleep.performClick();
        awaitDialog(NotBindRobotTipView.class).findViewById(R.id.btn_bind).performClick();
        expect(NetConfigActivity.class, nextStarted());
    }
}
