/*
 * Shows the comments page for one item in a WebView, inside the shared base layout with an ad
 * banner. onCreate reads the adzone, title, sid, path and container extras, sets the analytics
 * screen name, builds the ad view and loads a page on the domain saved in default shared
 * preferences. The ad view follows the activity through pause, resume and destroy. Quantcast
 * measurement runs between onStart and onStop except on Amazon devices or Amazon Store installs.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

public class ViewComments extends BaseActivity {

	LinearLayout subContainer;
	FrameLayout webContainer;
	String activeContainer = null;
	private PublisherAdView adView;
	RelativeLayout adview;

	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;

	String wnszNum;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_webview, frameLayout);
		webContainer = (FrameLayout) this.findViewById(R.id.web_container);
		subContainer = (LinearLayout) this.findViewById(R.id.sub_container);

		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		String installer = getApplicationContext().getPackageManager()
				.getInstallerPackageName(getApplicationContext().getPackageName());
		fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");


		// getExtras is used without a null check, so the launching intent must carry extras.
		Bundle bundle = getIntent().getExtras();
		wnszNum = bundle.getString("adzone");
		String title = bundle.getString("title");

		String sid = bundle.getString("sid");
		String path = bundle.getString("path");
		activeContainer = bundle.getString("container");
		setContainer(activeContainer);

		// The screen name is the given tracker string, or else the container, with the title
		// appended: container "news" and title "Story" give "news/Story".
		String trackerString = bundle.getString("trackerString", "");
		if(!trackerString.equals("")){
			trackerString = trackerString + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = activeContainer + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		Log.e("HERE", trackerString);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		adview = (RelativeLayout) this.findViewById(R.id.adview);
		AdViewHelper adhelper = new AdViewHelper();
		// The returned PublisherAdView is the one onPause, onResume and onDestroy act on.
		adView = adhelper.setupAdView(adview, wnszNum, this,
				this, false);

		WebView webView = (WebView) findViewById(R.id.webView);

		final Activity comments = this;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// mailto links open ACTION_SEND with the address as recipient, and tel links open
				// the dialer. Any other link loads in this WebView. Returning true tells WebView
				// the URL was handled here.
				if (url.startsWith("mailto:")) {
					url = url.replaceFirst("mailto:", "").trim();
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("plain/text");
					i.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { url });
					startActivity(i);
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;

			}

			// Hides the loading view and shows the content once a load ends; it runs again for
			// each link followed.
			public void onPageFinished(WebView x, String url) {

				findViewById(R.id.loadingView).setVisibility(View.GONE);
				subContainer.setVisibility(View.VISIBLE);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				// The progress meter will automatically disappear when we reach
				// 100%
				comments.setProgress(progress * 100);
			}

			// Returning true consumes page console messages.
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				return true;
			}
		});

		String domain = sharedPrefs.getString("domain", "");

		 // sid and path are appended as given, without URL encoding.
		 webView.loadUrl("http://" + domain + "/templates/mobileFeaturesFrontPage?typeName=comments&sid=" + sid + "&spath=" + path + "&device=android");


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.basic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Child views are removed and the ad destroyed before the activity's own teardown.
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

		// The Quantcast session is tagged with the station's call letters; onStop uses the same
		// test, so each start has a matching stop.
		if (!isAmazonDevice && !fromAmazonStore) {
			String[] quantTargets = {"Stations." + getString(R.string.call_letters)};
			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, quantTargets);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isAmazonDevice && !fromAmazonStore) {
			QuantcastClient.activityStop();
		}
	}

}
