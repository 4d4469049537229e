/*
 * Loading every clicked url in this same WebView and returning true keeps the system from opening
 * it anywhere else.
 */
package com.calvevio.buttonview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of an in-web overlay inside its own WebView.
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
