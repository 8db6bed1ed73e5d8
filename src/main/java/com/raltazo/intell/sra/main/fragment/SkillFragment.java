/*
 * Hosts a skills web page in RaltazoWebView below a title bar, switching between a loading
 * overlay, the page and a no-network view. initData hides both views, loads the fixed url and
 * shows LoadingView. The WebViewClient then reports the outcome: onPageStarted resets isNoError,
 * any main-frame, SSL or legacy error clears it and shows the no-network view, and onPageFinished
 * reveals the page only when no error was flagged. Navigations stay inside the WebView, and the
 * title's back arrow appears only while the WebView has history. The no-network view's reload runs
 * initData again.
 */
package com.raltazo.intell.sra.main.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.view.RaltazoWebView;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.NotNetWorkView;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_skill)
public class SkillFragment extends BaseFragment{

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.view_not_net_work)
    private NotNetWorkView view_not_net_work;
    @ViewInject(R.id.raltazo_webview)
    private RaltazoWebView raltazo_webview;

    private LoadingView mLoadingView;
    /**
     * WebView still calls onPageFinished after a failed load, so this flag stops that call from
     * revealing the page over the error view.
     */
    private boolean isNoError = true; //是否未发生错误
    private boolean isLoaded = false;

    private String url = "https://cdn.example/h5/skills/index.html#/skills";

    @Override
    public void init() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        // The back arrow starts hidden; initTitle shows it once the WebView has history to go back
        // to.
        title_view.setIVback(false);
        title_view.setTitle("技能");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
        // LoadingView must exist before initData runs, because initData shows it right away.
        mLoadingView = new LoadingView(getActivity());

        bindEvent();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isLoaded) {
            isLoaded = true;
        }
    }

    private void bindEvent() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                // Back only steps through the web history; on the first page it does nothing.
                if (raltazo_webview.canGoBack()) {
                    raltazo_webview.goBack();
                }
            }

            @Override
            public void onRight() {

            }
        });
        view_not_net_work.setINotNewWorkListener(new NotNetWorkView.INotNewWorkListener() {
            @Override
            public void reload() {
                initData();
            }
        });

        if (raltazo_webview != null) {
            raltazo_webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtil.w("BaseWebActivity", "webview =====>onPageFinished() url : " + url);
                    if (isNoError) {
                        onLoadSuccess();
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The reset must happen at each page start; otherwise an error from an earlier
                    // load would keep a later successful load hidden.
                    isNoError = true;
                    onLoadStart();
                    LogUtil.w("BaseWebActivity", "webview =====>onPageStarted() url : " + url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtil.w("BaseWebActivity", "webview =====>shouldOverrideUrlLoading() url : " + url);
                    // Loading the url into the same view and returning true keeps every link
                    // inside this WebView.
                    view.loadUrl(url);
                    return true;
                }

                // This overload exists from API 21. Any exception while loading is printed and
                // swallowed, and true is still returned, so that navigation is then dropped.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        view.loadUrl(request.getUrl().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // 证书无效时不继续加载，由父类取消请求
                    isNoError = false;
                    onLoadError();
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // Only main-frame failures switch to the error view; failing sub-resources
                    // such as images leave the page shown.
                    if (request.isForMainFrame()) {
                        isNoError = false;
                        onLoadError();
                    }
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        isNoError = false;
                        onLoadError();
                    }
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    isNoError = false;
                    onLoadError();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
            });
        }
    }

    /**
     * Both outcome handlers dismiss the overlay, swap the two views and refresh the back arrow,
     * since the load may have changed the history.
     */
    private void onLoadSuccess() {
        mLoadingView.dismissLoadingView();
        view_not_net_work.setVisibility(View.GONE);
        raltazo_webview.setVisibility(View.VISIBLE);
        initTitle();
    }

    private void onLoadStart() {

    }

    private void onLoadError() {
        mLoadingView.dismissLoadingView();
        view_not_net_work.setVisibility(View.VISIBLE);
        raltazo_webview.setVisibility(View.GONE);
        initTitle();
    }

    public void initData() {
        // Both views are hidden so only the loading overlay shows until a client callback decides
        // which one to reveal.
        view_not_net_work.setVisibility(View.GONE);
        raltazo_webview.setVisibility(View.GONE);
        raltazo_webview.loadUrl(url);
        mLoadingView.showLoadingView();
    }

    /**
     * Reads canGoBack after each load, so the arrow follows the current history.
     */
    private void initTitle() {
        if (raltazo_webview.canGoBack()) {
            title_view.setIVback(true);
            title_view.setBackIcon(R.drawable.content_icon_back);
        } else {
            title_view.setIVback(false);
        }
    }
}
