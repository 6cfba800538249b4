/*
 * Hosts a WebView page whose address and title resource id come from the "url" and "title" intent
 * extras. Page starts are watched for completion addresses: a phone number is taken from the query
 * and handed back to the caller as the activity result. A failed load shows a retry view and marks
 * the page as failed. On the enterprise register page, the back button and back key call the
 * page's own back() script; anywhere else they close the activity.
 */
package ue.ykx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ue.core.common.constant.Urls;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.GetDataByDate;
import ue.ykx.util.LoadErrorViewManager;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	/**
	 * webView访问出现错误时内容显示工具
	 */
	private LoadErrorViewManager loadErrorManager;
	/**
	 * 访问超时后重试提示
	 */
	private TextView overrideText;

	/**
	 * 页面标题
	 */
	private int title;

	/**
	 * 访问地址
	 */
	private String url;

	/**
	 * 返回键
	 */
	private ImageView backButton;

	/**
	 * 手机号
	 */
	private String phoneNumber;
	/**
	 * Filled only by initAuthHeaders and sent only on the first load for the customer rank and
	 * shipment collect pages.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	/**
	 * Cleared at each page start and set in onReceivedError. Back handling reads it to decide
	 * whether to close instead of relying on the page script.
	 */
	private boolean loadFailed = false;

	/**
	 * A result is set only for the password reset and enterprise register titles. Every other
	 * title just closes with no result data.
	 */
	private void goBack() {
        if (title == R.string.reset_password || title == R.string.enterprise_register) {
            Intent intent = new Intent();
            intent.putExtra("phoneNumber", phoneNumber);
            setResult(RESULT_OK, intent);
        }
		finish();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		overrideText = (TextView) findViewById(R.id.tv_register_override);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		setTitle(title);
		showBackKey();
	}

	/***
	 * 初始化webView
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv_register);
		loadErrorManager = new LoadErrorViewManager(this, webView);
		webView.getSettings().setUserAgentString(HttpUtils.getUserAgent(getApplication()));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new GetDataByDate(), "getDataByDate");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the retry hint shown by the error view's click handler, together with the
				// loading indicator.
				overrideText.setVisibility(View.GONE);
				dismissLoading();
				super.onPageFinished(view, url);
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadFailed = false;
				// Completion pages are recognised only when the URL has a query after its first
				// character. The phone number is everything after the first '=', so
				// "complete.jhtml?p=X" yields "X".
				if (url.indexOf("?") > 0) {
					if (url.contains("/register/complete.jhtml")) {
						phoneNumber = url.substring(url.indexOf("=") + 1);
						goBack();
					} else if (url.contains("/password/complete.jhtml")) {
						phoneNumber = url.substring(url.indexOf("=") + 1);
						goBack();
					} else {
						showLoading(R.string.common_loading);
						super.onPageStarted(view, url, favicon);
					}
				} else if (url.contains("/register/return.jhtml")) {
					finish();
				} else {
					showLoading(R.string.common_loading);
					super.onPageStarted(view, url, favicon);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops the broken page and swaps in the error view. The retry listener reloads
				// the same WebView.
				view.stopLoading();
				view.clearView();
				loadFailed = true;
				loadErrorManager.show(getString(R.string.network_req_error), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overrideText.setVisibility(View.VISIBLE);
						webView.reload();
					}
				});
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every followed link in this WebView; returning true keeps the system from
				// handing it to another app.
				view.loadUrl(url);
				return true;
			};
		});
	}

	/**
	 * With no access token, headers stays empty and the page loads without an Authorization
	 * header.
	 */
	private void initAuthHeaders() {
		String token = PrincipalUtils.getAccessToken(getApplicationContext());
		if (token != null) {
			headers.put("Authorization", "Bearer " + token);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			URL targetUrl;
			try {
				// URL.equals compares the parsed addresses. A null current URL makes new URL throw
				// MalformedURLException, which leads to finish.
				targetUrl = new URL(Urls.ENTERPRISE_REGESTER_URL);
				if (targetUrl.equals(new URL(webView.getUrl()))) {
					if (loadFailed) {
						finish();
					}
					webView.loadUrl("javascript: back()");
				} else {
					finish();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// Title defaults to 0 when the extra is absent, which matches none of the special titles.
		// It must be read before initView, which sets the page title from it.
		title = intent.getIntExtra("title", 0);
		initView();
		initWebView();
		if (title == R.string.customer_rank || title == R.string.shipment_collect) {
			initAuthHeaders();
			webView.loadUrl(url, headers);
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on every path, so the default back handling never runs. Other
		// keys go to the base class.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			URL targetUrl;
			try {
				targetUrl = new URL(Urls.ENTERPRISE_REGESTER_URL);
				if (targetUrl.equals(new URL(webView.getUrl()))) {
					if (loadFailed) {
						finish();
					}
					webView.loadUrl("javascript: back()");
				} else {
					finish();
				}
				consumed = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				finish();
				consumed = true;
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

}
