/*
 * Tests the app update offer that Home shows when logged in. On Wi-Fi, the download button fetches
 * the APK into StorageManager's temp path, checks it byte for byte against the served file, and
 * starts an ACTION_VIEW install intent through the file provider. Other cases: an installed
 * version equal to the offered one shows no dialog, a click off Wi-Fi does nothing, a failed
 * download shows a toast, and a checksum mismatch keeps no file. tip() logs in, opens Home and
 * waits for the dialog; progressViews counts every progress dialog shown so far, closed ones
 * included.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.update.UpdateService;
import com.raltazo.intell.auriclibrary.business.update.bean.AppBean;
import com.raltazo.intell.auriclibrary.common.storage.StorageManager;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.view.NewAppVersionTipView;
import com.raltazo.intell.sra.view.OTAPorgressView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home offers a newer release; on Wi-Fi the APK downloads into the temp folder and installs. */
public class AppUpdateTest extends AppTest {

    @Test
    public void newerReleaseDownloadsOnWifiAndInstalls() throws Exception {
        // This has to come before the click: off Wi-Fi the button shows no progress dialog, as the
        // third test checks.
        onWifi();
        Dialog tip = tip();
        assertEquals("修复若干问题", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.btn_download).performClick();
        Intent install;
        // Other activities may start first, so started intents are skipped until one carries
        // ACTION_VIEW.
        do {
            install = awaitStarted();
        } while (!Intent.ACTION_VIEW.equals(install.getAction()));
        File apk = new File(StorageManager.getTempPath(), "app-9.9.9.apk");
        // The saved file must equal the one the local server serves from stubs/cloud/files.
        assertArrayEquals(Files.readAllBytes(new File("stubs/cloud/files/app-9.9.9.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI of the app's file provider, not a file path, and the read
        // grant checked below lets the installer open it.
        assertEquals("com.raltazo.intell.sra.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/temp/app-9.9.9.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Exactly one progress dialog appeared during the download, and the latest dialog is
        // closed once the install has started.
        assertEquals(1, progressViews());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nothingWhenNotNewer() {
        // Sets the installed versionName to 9.9.9, the offered release, so the check finds nothing
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.9.9";
        login();
        open(HomePageActivity.class);
        // Reply collects the check's callback; await blocks until the answer arrives.
        Cloud.Reply<AppBean> reply = new Cloud.Reply<AppBean>();
        RaltazoSDK.getService(UpdateService.class).check(reply);
        // A null URL is how the answer says there is no update.
        assertNull(reply.await().value.getUrl());
        // Half a second of real time lets Home's own check answer before the test asserts that no
        // dialog came.
        settle(500);
        assertNull(dialog(NewAppVersionTipView.class));
    }

    @Test
    public void offWifiNothingAndFailedDownloadSaysSo() {
        Dialog tip = tip();
        // This first click happens off Wi-Fi; the count of one progress dialog below shows that it
        // did nothing.
        tip.findViewById(R.id.btn_download).performClick();
        onWifi();
        ((NewAppVersionTipView) tip).setUrlAndCheckSum(Cloud.URL + "/files/app-0.0.1.apk", "");
        tip.findViewById(R.id.btn_download).performClick();
        // The empty checksum and this URL lead to the failure toast, and the temp folder keeps no
        // partial file.
        Cloud.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, progressViews());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(StorageManager.getTempPath(), "app-0.0.1.apk").exists());

        // a package that is not the one the checksum names is not installed
        ((NewAppVersionTipView) tip).setUrlAndCheckSum(Cloud.URL + "/files/app-9.9.9.apk", "0123456789abcdef0123456789abcdef");
        tip.findViewById(R.id.btn_download).performClick();
        // The second progress dialog has to appear and then close before the file check is
        // meaningful.
        Cloud.waitFor(() -> progressViews() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(StorageManager.getTempPath(), "app-9.9.9.apk").exists());
    }

    /** Opens Home and waits for its update dialog. */
    private Dialog tip() {
        login();
        open(HomePageActivity.class);
        return awaitDialog(NewAppVersionTipView.class);
    }

    private static long progressViews() {
        // getShownDialogs keeps dialogs after they close, so this counts every progress dialog
        // shown in the test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OTAPorgressView).count();
    }
}
