package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An action that stores and performs the task of opening an external URL in the phone's browser.
 */
public class OpenUrlAction implements Action {
    String url;

    /**
     * Create a new action that can open a URL.
     *
     * @param url the url to open when the action is performed
     */
    public OpenUrlAction(String url) {
        this.url = url;
    }

    /**
     * Opens the given URL when invoked.
     * @param context to Open the URL in
     */
    @Override
    public void execute(Context context) {
        // Uri.parse throws NullPointerException when url is null, and startActivity throws
        // ActivityNotFoundException if no app handles the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }
}
