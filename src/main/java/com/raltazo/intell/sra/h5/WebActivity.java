/*
 * Shows one web page chosen by an int type. start puts the type in the intent, initViews maps it
 * to a page address and a title, and bindEvents loads that address, which relies on BaseActivity
 * calling initViews first. The load callbacks switch between the web area with its spinner and an
 * error area, whose reload button restores the web area and reloads the page.
 */
package com.raltazo.intell.sra.h5;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseWebActivity;
import com.raltazo.intell.sra.view.RaltazoWebView;
import com.raltazo.intell.sra.view.SpinView;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页展示activity
 *
 */

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseWebActivity {

    /**
     * Type values read by initViews; each maps to one address and one title.
     */
    public static final int TYPE_AGREEMENT = 0x00;
    public static final int TYPE_CONNECT_WIFI_HELP = 0x01;
    public static final int TYPE_FAQ = 0x02;
    public static final int TYPE_CUSTOMER_SERVICES = 0x03;
    public static final int TYPE_PRIVICY = 0x04;

    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.raltazo_webview)
    private RaltazoWebView raltazo_webview;
    @ViewInject(R.id.loading)
    private SpinView loading;
    @ViewInject(R.id.rl_webview_area)
    private RelativeLayout rl_webview_area;
    @ViewInject(R.id.ll_error_area)
    private LinearLayout ll_error_area;
    @ViewInject(R.id.btn_reload)
    private Button btn_reload;

    /**
     * Default page, kept when the type matches none of the constants; in that case no title is
     * set.
     */
    private String url = "https://www.company.example/agreement.html";

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected RaltazoWebView getWebView() {
        return raltazo_webview;
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public void initViews() {
        // A missing extra falls back to TYPE_AGREEMENT. The checks are separate ifs, but the
        // constants are distinct, so at most one of them matches.
        int type = getIntent().getIntExtra("type", TYPE_AGREEMENT);
        if (type == TYPE_AGREEMENT) {
            url = "https://www.company.example/agreement.html";
            title_view.setTitle("用户协议");
        }
        if (type == TYPE_CONNECT_WIFI_HELP) {
            url = "https://support.company.example/hc/kb/article/1143596/";
            title_view.setTitle("连网教程");
        }
        if (type == TYPE_FAQ) {
            url = "https://support.company.example/hc/kb/category/1013736/";
            title_view.setTitle("故障排除&常见问题");
        }
        if (type == TYPE_CUSTOMER_SERVICES) {
            url = "https://support.company.example/hc/";
            title_view.setTitle("我的客服");
        }
        if (type == TYPE_PRIVICY) {
            url = "https://www.company.example/privacy.html";
            title_view.setTitle("隐私条款");
        }
    }

    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onRight() {

            }
        });
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses onLoadError: shows the web area and the spinner, hides the error area,
                // then reloads the current page.
                rl_webview_area.setVisibility(View.VISIBLE);
                raltazo_webview.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                ll_error_area.setVisibility(View.GONE);
                raltazo_webview.reload();
            }
        });
        // Starts in the web-area state before the first load.
        rl_webview_area.setVisibility(View.VISIBLE);
        ll_error_area.setVisibility(View.GONE);
        raltazo_webview.loadUrl(url);
    }

    @Override
    protected void onLoadError() {
        // Hides the whole web area, not just the spinner, so only the error area and its reload
        // button stay visible.
        loading.setVisibility(View.GONE);
        rl_webview_area.setVisibility(View.GONE);
        ll_error_area.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLoadSuccess() {
        // Hides only the spinner; whether the web area shows is left to onLoadError and the reload
        // button.
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadStart() {
        loading.setVisibility(View.VISIBLE);
    }
}
