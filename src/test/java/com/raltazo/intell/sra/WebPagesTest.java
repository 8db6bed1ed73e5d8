/*
 * WebActivity is opened once for each type index, and its title and loaded URL are compared with
 * the matching PAGES row. One page's client callbacks are then called by hand to check three
 * views: the loading view, the page area and the error area. That covers a start, a missing
 * subresource, an intercepted link, a page error and a retry.
 */
package com.raltazo.intell.sra;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raltazo.intell.sra.h5.WebActivity;

import org.junit.Test;

/** The web pages: title and address per type, and the spinner / error area around each load. */
public class WebPagesTest extends AppTest {
    /**
     * Each row holds a title and a URL, indexed by the type extra. Row order must match the type
     * numbers: for example, type 0 is the agreement and type 4 the privacy page, which the about
     * screen passes.
     */
    private static final String[][] PAGES = {
            {"用户协议", "https://www.company.example/agreement.html"},
            {"连网教程", "https://support.company.example/hc/kb/article/1143596/"},
            {"故障排除&常见问题", "https://support.company.example/hc/kb/category/1013736/"},
            {"我的客服", "https://support.company.example/hc/"},
            {"隐私条款", "https://www.company.example/privacy.html"}};

    @Test
    public void eachTypeShowsItsTitleAndPage() {
        for (int type = 0; type < PAGES.length; type++) {
            WebActivity web = open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("type", type));
            assertEquals(PAGES[type][0], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(PAGES[type][1], shadowOf((WebView) web.findViewById(R.id.raltazo_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void loadShowsSpinnerAndOnlyAPageErrorShowsErrorAreaAndRetryShowsThePageAgain() {
        WebActivity web = open(WebActivity.class);
        WebView page = web.findViewById(R.id.raltazo_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Mixed content is never allowed, so an https page loads no plain-http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        String url = PAGES[0][1];
        client.onPageStarted(page, url, null);
        assertVisibility(web, VISIBLE, VISIBLE, GONE);
        // A not-found for the favicon, flagged false, leaves the page area shown once the load
        // finishes.
        notFound(client, page, "https://www.company.example/favicon.ico", false);
        client.onPageFinished(page, url);
        assertVisibility(web, GONE, VISIBLE, GONE);
        // The client takes over the link and loads it in the same view, so the last loaded URL
        // becomes the privacy page.
        assertTrue(client.shouldOverrideUrlLoading(page, PAGES[4][1]));
        assertEquals(PAGES[4][1], shadowOf(page).getLastLoadedUrl());
        client.onPageStarted(page, url, null);
        // A host lookup error for the page's own URL shows the error area, but only once
        // onPageFinished arrives.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        client.onPageFinished(page, url);
        assertVisibility(web, GONE, GONE, VISIBLE);
        // Retry brings back the spinner and the page area at once and calls the web view's reload
        // exactly once.
        web.findViewById(R.id.btn_reload).performClick();
        assertVisibility(web, VISIBLE, VISIBLE, GONE);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    /**
     * The arguments are the expected visibilities of the spinner, the page area and the error
     * area, in that order.
     */
    private static void assertVisibility(WebActivity web, int spinner, int pageArea, int errorArea) {
        assertEquals(spinner, web.findViewById(R.id.loading).getVisibility());
        assertEquals(pageArea, web.findViewById(R.id.rl_webview_area).getVisibility());
        assertEquals(errorArea, web.findViewById(R.id.ll_error_area).getVisibility());
    }
}
