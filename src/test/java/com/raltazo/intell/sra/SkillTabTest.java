/*
 * The web view's client callbacks are called by hand, so each test step decides exactly what
 * happened to a load. The load helper picks the loading dialog out of the shown dialogs and checks
 * that it stays up through onPageStarted. After onPageFinished the test checks which of the
 * no-network view and the web view is visible.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebViewClient;

import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.view.NewAppVersionTipView;
import com.raltazo.intell.sra.view.RaltazoWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The skills tab loads its page; the spinner follows the load; a page error (not a failed image) offers a reload. */
public class SkillTabTest extends AppTest {

    @Test
    public void skillPageLoadsFailsAndReloads() {
        login();
        HomePageActivity home = open(HomePageActivity.class);
        home.findViewById(R.id.ll_nvg_skill).performClick();
        RaltazoWebView web = home.findViewById(R.id.raltazo_webview);
        // The no-network view is a sibling of the web view, so it is found through the web view's
        // parent.
        View noNet = ((View) web.getParent()).findViewById(R.id.view_not_net_work);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://cdn.example/h5/skills/index.html#/skills", url);
        WebViewClient client = shadowOf(web).getWebViewClient();

        Dialog spinner = load(client, web, url);
        // A not-found for the page's own URL, with true as the flag, is what turns the finished
        // load into the error view.
        notFound(client, web, url, true);
        // Only onPageFinished closes the spinner; the error view is shown at this point, not when
        // the error arrives.
        client.onPageFinished(web, url);
        assertFalse(spinner.isShowing());
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Reload hides the error view at once, before any new load has started.
        noNet.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.GONE, noNet.getVisibility());
        // The reload shows a new spinner dialog, so load finds it again instead of reusing the old
        // one.
        spinner = load(client, web, url);
        // A not-found for an image inside the page, flagged false, must not count as a page error:
        // the web view stays visible after the finish.
        notFound(client, web, "https://cdn.example/h5/skills/logo.png", false);
        client.onPageFinished(web, url);
        assertFalse(spinner.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, noNet.getVisibility());
    }

    /** The spinner shown for the load stays up once the page starts. */
    private static Dialog load(WebViewClient client, RaltazoWebView web, String url) {
        Dialog spinner = null;
        // The loop keeps the last dialog in the shown list that is not the update tip. An update
        // offer from Home may be shown after the spinner and must not be taken for it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Home's update offer may come in between
            spinner = shown instanceof NewAppVersionTipView ? spinner : shown;
        }
        assertTrue(spinner.isShowing());
        // The spinner stays up after onPageStarted; it is closed only by onPageFinished.
        client.onPageStarted(web, url, null);
        assertTrue(spinner.isShowing());
        return spinner;
    }
}
