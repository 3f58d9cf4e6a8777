/*
 * The client of showDialogWebView's page. That WebView is built on the application context, so a
 * link tapped in the page leaves through DOCMWebView.openUri with the dialog's owner activity; the
 * dialog stays until one of its buttons closes it.
 */
package com.calvotor.docm;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DOCMDialogWebViewClient extends WebViewClient {
	private final AlertDialog dialog_;

	public DOCMDialogWebViewClient(AlertDialog dialog) {
		dialog_ = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DOCMWebView.openUri(dialog_.getOwnerActivity(), url);
		return true;
	}
}
