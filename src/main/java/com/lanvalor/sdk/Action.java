package com.lanvalor.sdk;

import android.content.Context;

/**
 * What a click on an ad does: open a website (OpenUrlAction) or a store page (StoreClickHandler).
 */
public interface Action {
    void execute(Context context);
}
