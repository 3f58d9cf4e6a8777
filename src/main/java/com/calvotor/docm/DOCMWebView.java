/*
 * Helpers for the WebViews that DOCMUtil and the web view activities show: opening a URI in the
 * app that handles it, a WebView with JavaScript on and the given cache mode, the horizontal
 * progress bar (0 to 100) laid over it, and stopping and destroying a WebView that is done.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class DOCMWebView {
	public static void openUri(Activity activity, String uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static WebView createWebView(Context context, int cacheMode) {
		WebView wv = new WebView(context);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(cacheMode);
		return wv;
	}

	public static ProgressBar createProgress(Context context) {
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		return bar;
	}

	public static void cleanWebView(WebView wv) {
		wv.stopLoading();
		wv.destroy();
	}
}
