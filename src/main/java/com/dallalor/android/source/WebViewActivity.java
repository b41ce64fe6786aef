/*
 * Shows a URL either in an in-app WebView with an ad banner or, when the openExternal extra asks
 * for it, hands the URL to another app and finishes. onCreate reads the intent extras, sets the
 * analytics screen name, builds the final URL (gallery URLs get the stored domain prefixed) and
 * installs a WebViewClient that reroutes mail and phone links and toggles the loading view. The
 * inner chrome client drives the progress bar and stores a file-upload callback, which
 * onActivityResult later answers. The lifecycle methods pause, resume and destroy the ad view, and
 * onStart and onStop pair Quantcast calls under the Amazon flags set in onCreate.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

public class WebViewActivity extends BaseActivity {

    /**
     * Request code for the upload chooser; the settings screen in onOptionsItemSelected is started
     * with the same value 1, so its results also reach the chooser branch of onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ProgressBar progressBar;
    /**
     * Both Amazon flags are set in onCreate and read in onStart and onStop, so Quantcast start and
     * stop are skipped together and stay paired.
     */
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    private final Activity activity = this;
    private PublisherAdView adView;
    /**
     * Callback from the WebView's file chooser request, held until onActivityResult answers it;
     * null when nothing is pending, and a second request replaces it.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending upload, for example after the settings screen returns, there is
            // nothing to answer.
            if (null == mUploadMessage)
                return;
            // A cancelled chooser or a missing intent still delivers null, so the stored callback
            // always gets an answer.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_webview, frameLayout);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        // detect if the app was installed through the amazon store
        String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia");
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; title, adzone, url, container and openExternal
        // are read without checks, and openExternal must be present because equals is called on it
        // below.
        String title = bundle.getString("title");
        String wnszNum = bundle.getString("adzone");
        String url = bundle.getString("url");
        String activeContainer = bundle.getString("container");
        setContainer(activeContainer);

        String trackerString = bundle.getString("trackerString", "");
        String domain = PreferenceManager.getDefaultSharedPreferences(this).getString("domain", "");
        // The screen name is the tracker path or, when that is empty, the container, followed by
        // the title; trackerString News with title Weather gives News/Weather.
        if(!trackerString.equals("")) {
            trackerString += "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }
        else {
            String str = container + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(str);
        }

        // An openExternal value of true or external sends the URL to another app and finishes; any
        // other value shows it here, and only this path creates adView, which is why the lifecycle
        // methods null-check it.
        if (!(bundle.getString("openExternal").equals("true") || bundle.getString("openExternal").equals("external"))) {
            RelativeLayout adview = (RelativeLayout) findViewById(R.id.adview);
            AdViewHelper adhelper = new AdViewHelper();
            adView = adhelper.setupAdView(adview, wnszNum, this, this, false);

            WebView webView = (WebView) findViewById(R.id.webView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                // Returning true for every URL keeps all navigation under this method: mailto
                // links open an email composer with the address after the scheme as the sole
                // recipient, tel links open the dialer, and everything else is loaded into the
                // same view.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("mailto:")) {
                        String recipient = url.replaceFirst("mailto:", "").trim();
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
                        startActivity(emailIntent);
                    }
                    else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    }
                    else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Reset to 0 so the previous page's progress is not shown; the loading view
                    // covers sub_container until onPageFinished reverses both.
                    progressBar.setProgress(0);
                    findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
                    findViewById(R.id.sub_container).setVisibility(View.GONE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    findViewById(R.id.loadingView).setVisibility(View.GONE);
                    findViewById(R.id.sub_container).setVisibility(View.VISIBLE);
                }
            });
            webView.setWebChromeClient(new CustomWebChromeClient());

            if (url != null && !url.equals("")) {
                // Handle image gallery navigation
                if(bundle.containsKey("isImageGallery") && bundle.getString("isImageGallery").equals("true")) {
                    // With fromStory true the url is a story id placed in the slide-show template;
                    // fromStory present with any other value leaves url unchanged; without
                    // fromStory the url is a path appended to the stored domain.
                    if(bundle.containsKey("fromStory")) {
                        if(bundle.getString("fromStory").equals("true")) {
                            url = "http://" + domain + "/templates/App_Slide_Show?sid=" + url;
                        }
                    }
                    else {
                        url = "http://" + domain + url;

                        if(bundle.containsKey("showFullScreen") && bundle.getString("showFullScreen").equals("true")) {
                            // Appended with & rather than ?, so the gallery path is expected to
                            // already carry a query string.
                            url += "&fs=y";
                        }
                    }
                }
                webView.loadUrl(url);
            }

        }
        else {
            // External videos arrive as domain-relative paths and get the same http prefix; other
            // external URLs are used as given.
            if(bundle.getString("isExternalVideo","false").equals("true")) {
                url = "http://" + domain + url;
            }
            MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();
        // Refresh is reported as handled but does nothing.
        if (id == R.id.menu_refresh) {

        }
        else if (id == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 1);
        }
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes; on destroy its
        // child views are removed before it is destroyed.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        if (!isAmazonDevice && !fromAmazonStore) {
            String[] labels = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }


    /**
     * Forwards page progress to the layout's bar and to the window progress, and stores
     * file-upload callbacks for onActivityResult.
     */
    protected class CustomWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            // The bar's max is 100, but Activity.setProgress takes 0 to 10000, so 45 percent
            // becomes 4500.
            activity.setProgress(progress * 100);
        }

        // file upload callback invoked by the WebView
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // setType allows any type, and EXTRA_MIME_TYPES narrows the picker to images and
            // videos.
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        // file upload callback invoked by the WebView
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // The accept type and capture hints are ignored; all three overloads open the same
            // chooser.
            openFileChooser(uploadMsg);
        }

        // file upload callback invoked by the WebView
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg);
        }
    }

}
