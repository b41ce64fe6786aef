package com.adobe.adobepass.apps.anvato;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a provider's login page. The WebView is handed to OnPageLoadStartLister when the page
 * starts loading (the caller shows it); reaching the redirect URL ends the login with success,
 * a logout URL reports the logout, and a load failure reports the error.
 */
public class MvpdLoginWebView extends WebView {

	public interface OnLoginFinishListener {
		void onWebViewSuccess(String url);
		void onWebViewError(int error, String failingUrl);
		void onWebViewLogout();
	}

	public interface OnPageLoadStartLister {
		void onLoaded(WebView view, String url);
	}

	public MvpdLoginWebView(Context context, String url, final String redirectUrl,
			final OnLoginFinishListener finishListener, final OnPageLoadStartLister loadListener) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			private boolean shown = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				if (newUrl.startsWith(redirectUrl)) {
					finishListener.onWebViewSuccess(newUrl);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				if (pageUrl.startsWith(redirectUrl)) {
					view.stopLoading();
					finishListener.onWebViewSuccess(pageUrl);
					return;
				}
				if (pageUrl.indexOf("/logout") > 0) {
					finishListener.onWebViewLogout();
				}
				if (!shown) {
					shown = true;
					loadListener.onLoaded(view, pageUrl);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finishListener.onWebViewError(errorCode, failingUrl);
			}
		});
		loadUrl(url);
	}
}
