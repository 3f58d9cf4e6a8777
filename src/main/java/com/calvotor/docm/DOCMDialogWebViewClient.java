/*
 * The client of showDialogWebView's page. That WebView is built on the application context, so a
 * link tapped in the page leaves through DOCMWebView.openUri with the activity that owns the dialog; the
 * dialog stays until one of its buttons closes it.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DOCMDialogWebViewClient extends WebViewClient {
	private final AlertDialog dialog_;

	public DOCMDialogWebViewClient(AlertDialog dialog) {
		dialog_ = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The dialog's context wraps the activity that it was built on.
		Context owner = dialog_.getContext();
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		DOCMWebView.openUri((Activity) owner, url);
		return true;
	}
}
