/*
 * Shows the URL extra in a full-screen WebView, links staying inside. Back ends it with RESULT_OK
 * and a result holding NAME (the name extra) and COOKIE (the page's cookie, when there is one),
 * which DOCMUtil.onActivityResult hands to Unity. With the JSINTERFACE extra true, the page gets
 * this activity as the JavaScript object "DOCMWebView", whose close() ends it the same way.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DOCMWebViewActivity extends Activity {
	private WebView webView_;
	private String url_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout ll = new FrameLayout(this);
		setContentView(ll);
		webView_ = DOCMUtil.addWebView(this, ll);
		webView_.setWebViewClient(new WebViewClient());
		if (getIntent().getBooleanExtra("JSINTERFACE", false)) {
			webView_.addJavascriptInterface(this, "DOCMWebView");
		}
		url_ = getIntent().getStringExtra("URL");
		webView_.loadUrl(url_);
	}

	@JavascriptInterface
	public void close() {
		Intent result = new Intent();
		result.putExtra("NAME", getIntent().getStringExtra("NAME"));
		String cookie = CookieManager.getInstance().getCookie(url_);
		if (cookie != null) {
			result.putExtra("COOKIE", cookie);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	protected void onDestroy() {
		DOCMWebView.cleanWebView(webView_);
		super.onDestroy();
	}
}
