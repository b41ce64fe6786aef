/*
 * Passes an absolute expiration time and a colour to a CountdownView. Values set before the view
 * arrives are stored and pushed when setView accepts one.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

public class CountdownPresenter extends ViewPresenter {

    private long expirationTime;
    private int mainColor;

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        applyVisibility();
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        applyVisibility();
    }

    public CountdownPresenter(ViewDetails viewDetails) {
        super(viewDetails);
    }

    @Override
    public void setView(View view) {
        // A view that is not a CountdownView, or null, is ignored silently.
        if(view instanceof CountdownView) {
            super.setView(view);
            view.setOnClickListener(this);
            applyVisibility();
        }
    }

    @Override
    public void applyCustomization(TemplateCustomization templateCustomization) {

    }

    /**
     * Both values are pushed together, so changing only the colour also resends the expiration
     * time, which restarts the view's timer.
     */
    private void applyVisibility(){
        if(view!=null){
            ((CountdownView) view).setExpirationTime(expirationTime);
            ((CountdownView) view).setMainColor(mainColor);
        }
    }
}
