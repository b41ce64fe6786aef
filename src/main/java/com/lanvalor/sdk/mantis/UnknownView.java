package com.lanvalor.sdk.mantis;

import android.content.Context;

/**
 * View that ViewFactory builds for DefaultViewDetails. The only such type is "ribbon", whose
 * presenter (RibbonPresenter) needs a RibbonView.
 */
public class UnknownView extends RibbonView {
    public UnknownView(Context context) {
        super(context);
    }
}
