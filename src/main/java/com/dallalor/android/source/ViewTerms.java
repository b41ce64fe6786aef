/*
 * Static Terms of Use screen: onCreate inflates the terms layout into the base frame and sets the
 * analytics screen name, and onStart sends the screen view.
 */
package com.dallalor.android.source;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

public class ViewTerms extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);

        getLayoutInflater().inflate(R.layout.view_terms, frameLayout);

        MainAppDelegate.getGaTracker().setScreenName("Terms of Use");

    }

    @Override
    public void onStart() {

        super.onStart();

        // Track for analytics
        MainAppDelegate.getGaTracker().send(new
                HitBuilders.ScreenViewBuilder()
                .build());

    }

}
