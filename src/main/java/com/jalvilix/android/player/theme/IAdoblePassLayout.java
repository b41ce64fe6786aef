/*
 * Contract for a themed Adobe Pass sign-in layout, which Factory loads by class name. Factory
 * calls setThemName, setLayoutImageLoader and init before returning it. The VIEW_NAME constants
 * are the keys getViewByName accepts to find views the implementation registered in its frame
 * layout.
 */
package com.jalvilix.android.player.theme;

import android.content.Context;
import android.view.View;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.apps.anvato.MvpdListView;

import java.util.ArrayList;

public interface IAdoblePassLayout {
    String VIEW_NAME_CANCEL = "VIEW_NAME_CANCEL";
    String VIEW_NAME_CONTROL_AREA = "VIEW_ID_CONTROL_AREA";
    String VIEW_NAME_TITLE_TEXT = "VIEW_NAME_TITLE_TEXT";
    String VIEW_NAME_RESELECT_MVPD_BUTTON="VIEW_NAME_RESELECT_MVPD_BUTTON";
    public void init(Context context);
    public void setThemName(String name);
    public void setLayoutImageLoader(AdobePassImageLoader image_loader);
    public View getFrameLayout();
    public View getSuccessView();
    public View getLoginErrorView(int errCode, String... params);
    public View getWaitingView();
    public View getViewByName(View root, String name);
    public View getMVPDListView(ArrayList<Mvpd> m_mvpd_list, int view_w, MvpdListView.OnUserPickupMVPDListener mCallBack);

}
