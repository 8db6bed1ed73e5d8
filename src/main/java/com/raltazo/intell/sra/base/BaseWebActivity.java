/*
 * Installs one WebViewClient on the subclass's web view when initData runs. Each page start clears
 * the error flag and calls onLoadStart. Every error route goes through loadError, which sets the
 * flag and calls onLoadError, and onPageFinished calls onLoadSuccess only if no error was seen
 * since that start. Link clicks are loaded back into the same view.
 */
package com.raltazo.intell.sra.base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.sra.view.RaltazoWebView;

/**
 * Activity showing a web page: reports start, success and error of each load to the subclass and
 * keeps every link inside the same web view.
 */
public abstract class BaseWebActivity extends BaseActivity {
    private static final String TAG = "BaseWebActivity";
    /**
     * Shared by every callback of the current load: reset at each onPageStarted and cleared by
     * loadError.
     */
    private boolean isNoError = true;

    protected abstract RaltazoWebView getWebView();

    protected abstract void onLoadError();

    protected abstract void onLoadSuccess();

    protected abstract void onLoadStart();

    /**
     * getWebView must already return the view by the time initData runs.
     */
    @Override
    public void initData() {
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.w(TAG, "webview =====>onPageStarted() url : " + url);
                isNoError = true;
                onLoadStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.w(TAG, "webview =====>onPageFinished() url : " + url);
                // A failed load still reaches onPageFinished, so the flag keeps it from also being
                // reported as a success.
                if (isNoError) {
                    onLoadSuccess();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true means this client decides where the link
                // opens, and it always opens in the same view.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The parent cancels the load.
                loadError();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only failures of the page itself count; a failed image or script inside the page
                // does not mark the load as failed.
                if (request.isForMainFrame()) {
                    loadError();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // No super: it would report a main-frame error again through the old callback.
                if (request.isForMainFrame()) {
                    loadError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback carries no request, so every error it reports is treated as
                // a failure of the load.
                loadError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void loadError() {
        isNoError = false;
        onLoadError();
    }
}
