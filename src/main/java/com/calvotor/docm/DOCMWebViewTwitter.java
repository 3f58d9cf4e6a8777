/*
 * Shows Twitter's sign-in page (the URL extra). When the page goes on to a URL with an
 * oauth_verifier parameter, that value is the PIN: the activity ends with RESULT_OK and the PIN
 * extra, which DOCMUtil.onActivityResult sends to ProfTwitterAnd.OnDialog. Back ends it cancelled.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DOCMWebViewTwitter extends Activity {
	private WebView webView_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout ll = new FrameLayout(this);
		setContentView(ll);
		webView_ = DOCMUtil.addWebView(this, ll);
		webView_.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String pin = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (pin == null) {
					return false;
				}
				Intent result = new Intent();
				result.putExtra("PIN", pin);
				setResult(RESULT_OK, result);
				finish();
				return true;
			}
		});
		webView_.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	protected void onDestroy() {
		DOCMWebView.cleanWebView(webView_);
		super.onDestroy();
	}
}
