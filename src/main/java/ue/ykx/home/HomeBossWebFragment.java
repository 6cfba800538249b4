/*
 * Shows a web report page inside a fragment. onCreateView inflates the layout, then initViews
 * looks up the WebView and overlay text and builds the error-view manager, then initWebView sets
 * up JavaScript, a script bridge and the page callbacks and starts the load through
 * initReportIndex. initWebView must run after fragmentView is assigned, because the bridge object
 * is built from that view. Page start shows a loading dialog and page finish dismisses it. A load
 * error swaps in an error view whose retry button reloads the page.
 */
package ue.ykx.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.GetDataByDate;
import ue.ykx.util.LoadErrorViewManager;

public class HomeBossWebFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

	private WebView reportWebView;
	private TextView overrideText;
	private LoadErrorViewManager errorViewManager;
	private View fragmentView;
	/**
	 * Headers sent with each load. The map is kept for the fragment's lifetime, so an
	 * Authorization entry set once stays until it is overwritten.
	 */
	private Map<String, String> headers = new HashMap<>();

	private void initViews(View fragmentView) {
		reportWebView = (WebView) fragmentView.findViewById(R.id.wv_report);
		overrideText = (TextView) fragmentView.findViewById(R.id.tv_home_override);
		errorViewManager = new LoadErrorViewManager(getActivity(), fragmentView, reportWebView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = reportWebView.getSettings();
		webSettings.setUserAgentString(HttpUtils.getUserAgent(getApplication()));
		webSettings.setJavaScriptEnabled(true);
		// Exposes a GetDataByDate object to page scripts under the name getDataByDate. Scripts can
		// only reach it because JavaScript is enabled on the line above.
		reportWebView.addJavascriptInterface(new GetDataByDate(fragmentView),"getDataByDate");
		initReportIndex();
		reportWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoading();
				overrideText.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading( R.string.common_loading);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops the failed load and blanks the view before the error view is shown. Its
				// retry listener shows the overlay text again and reloads the last page, and
				// onPageFinished hides that text once the reload completes.
				view.stopLoading();
				view.clearView();
				errorViewManager.show(HomeBossWebFragment.this.getString(R.string.network_req_error), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overrideText.setVisibility(View.VISIBLE);
                        reportWebView.reload();
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void addAuthHeader() {
		String accessToken = PrincipalUtils.getAccessToken(getActivity().getApplicationContext());
		if (accessToken != null) {
			// Uses put, so repeated calls replace the single Authorization header instead of
			// adding more. With no token nothing is written, and any earlier value is left in
			// place.
			headers.put("Authorization", "Bearer " + accessToken);
		}
	}

	public void initReportIndex() {
		reportWebView.setVisibility(View.VISIBLE);
		//加上header
		addAuthHeader();
		//加载web资源
		reportWebView.loadUrl( null, headers);
		reportWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 1000 ms after the load call, so the back/forward list is wiped after the
				// page has had time to start loading, not at the moment the load is issued.
				reportWebView.clearHistory();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_boss_home_web, container, false);
		initViews(fragmentView);
		initWebView();
		return fragmentView;
	}

}
