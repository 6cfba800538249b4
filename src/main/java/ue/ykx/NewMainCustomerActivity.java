/*
 * Shows the customer pages in a WebView with JavaScript, DOM storage, an app cache in the app's
 * cache directory, and a JavaScript bridge registered as myjs. Links with the same scheme, host
 * and port as the home page load in the WebView; others open in the browser. The Back key asks the
 * page, through isQuit(), whether to step back in its history or close the activity.
 */
package ue.ykx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.base.BaseActivity;
import ue.ykx.other.carrequiregoods.JsInterface;
import ue.ykx.util.Utils;

public class NewMainCustomerActivity extends BaseActivity {
    private WebView webView;
    private JsInterface jsInterface;
    /**
     * Holds the outcome of the last Back press: false when the page went back in its history, true
     * when the activity finished.
     */
    public boolean isLogOut = true;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer instance's reference is kept.
     */
    public static Activity INSTANCE = null;
    private String homeUrl;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_main_customer);
        jsInterface = new JsInterface(this);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        //设置缓存路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        //设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);//开启应用程序缓存
        webView.addJavascriptInterface(jsInterface, "myjs");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (isHomeOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    Utils.openInBrowser(view.getContext(), url);
                }
                // Returning true in every case means the WebView never loads a URL by itself:
                // same-origin URLs are loaded with loadUrl, and all others are handed to the
                // browser.
                return true;
            }
        });
        homeUrl = "https://customer.example/customer_app/index.html";
        webView.loadUrl(homeUrl);
    }

    /**
     * Compares scheme and host ignoring case, and the port exactly, as Uri parses them. A URL with
     * an explicit :443 does not match the home URL, whose port parses as -1. A null URL, or a home
     * URL with no scheme or host, gives false.
     */
    private boolean isHomeOrigin(String url) {
        if (url == null || homeUrl == null) {
            return false;
        }
        Uri home = Uri.parse(homeUrl);
        Uri target = Uri.parse(url);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(target.getHost())
                && home.getPort() == target.getPort();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main_customer);
        initWebView();
        INSTANCE = this;
    }

    @Override
    protected void onDestroy() {
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    @TargetApi(19)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 由页面判断是返回上一页还是退出
            webView.evaluateJavascript("javascript:isQuit()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // evaluateJavascript returns the result JSON-encoded, so a string arrives
                    // wrapped in quotes; substring(1, 5) skips the opening quote, and "\"back\""
                    // matches. Any other result, including null or empty, finishes the activity.
                    if (StringUtils.isNotEmpty(s) && s.length() >= 5 && "back".equals(s.substring(1, 5))) {
                        webView.loadUrl("javascript:historyBack()");
                        isLogOut = false;
                    } else {
                        isLogOut = true;
                        finish();
                    }
                }
            });

            // Back is not passed to super, so whether the activity closes is left to the page's
            // answer.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
