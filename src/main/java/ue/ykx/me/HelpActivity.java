/*
 * Shows a help page in a WebView and keeps navigation on the help host, choosing one of two pages
 * by whether the signed-in user holds the mgmtApp login authorization.
 */
package ue.ykx.me;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carrequiregoods.JsInterface;
import ue.ykx.util.Utils;

/**
 * 帮助文档
 */
public class HelpActivity extends BaseActivity {
    private WebView helpWebView;
    private JsInterface jsInterface;
    /**
     * Set by initWebView before the first load; the URL callback compares hosts against it.
     */
    private String helpUrl;

    private void initView() {
        setTitle(R.string.title_help);
        showBackKey();
    }

    /**
     * JavaScript is on and JsInterface is exposed to pages as "myjs". Only links on the help host load
     * inside this WebView; other links open in whatever app handles ACTION_VIEW. Returning true marks
     * the navigation as handled here.
     */
    private void initWebView() {
        helpWebView = (WebView) findViewById(R.id.wv_help);
        jsInterface = new JsInterface(this);
        helpWebView.getSettings().setBuiltInZoomControls(true);
        helpWebView.setWebChromeClient(new WebChromeClient());
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.addJavascriptInterface(jsInterface, "myjs");
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // helpUrl is assigned later in this method, but this callback only runs on
                // navigation after loadUrl, when it is already set. A link whose host parses as
                // null fails the equals and goes to openInBrowser.
                if (Uri.parse(helpUrl).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    Utils.openInBrowser(HelpActivity.this, url);
                }
                return true;
            }
        });
        //Boss
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            // Users with the mgmtApp authorization get the boss page; all others get the saleman
            // page.
            helpUrl = "https://docs.example:443/help_document/boss.jhtml";
        }
        else {
            helpUrl = "https://docs.example:443/help_document/saleman.jhtml";
        }
        helpWebView.loadUrl(helpUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
