/*
 * Configures a WebView at construction: every constructor calls init. init turns on a hardware
 * layer, JavaScript, DOM storage, the database and the app cache, and on Lollipop and later
 * forbids mixed content. The class also declares a success/error listener interface and two small
 * holder types.
 */
package com.raltazo.intell.sra.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class RaltazoWebView extends WebView {
    private static final String TAG = "RaltazoWebView";
    private String baseUrl;
    private boolean isNoError = true;


    public RaltazoWebView(Context context) {
        super(context);
        init();
    }

    public RaltazoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RaltazoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument WebView constructor exists only from Lollipop onward; the annotation marks
     * this constructor for that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RaltazoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings wSet = this.getSettings();

        // 支持javascript
        wSet.setJavaScriptEnabled(true);
        // 启动DOM存储、数据库及应用缓存
        wSet.setDomStorageEnabled(true);
        wSet.setDatabaseEnabled(true);
        wSet.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A page loaded over https loads no http resources. The call does not exist before
            // Lollipop, hence the version check.
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public interface OnErrorListener {
        public void onSuccess();

        public void onError();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing RaltazoWebView.
     */
    public class WebParamData {
        public int pick_num;
    }

    /**
     * Package-private; pairs a WebParamData with an int type.
     */
    class WebParams {
        WebParamData param;
        int type;
    }
}
