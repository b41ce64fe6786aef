/*
 * Concrete loader Factory creates when no theme-specific loader class loads.
 */
package com.jalvilix.android.player.theme;

public class AdobePassImageLoaderDefault extends AdobePassImageLoader{
    
    public AdobePassImageLoaderDefault() {
        super();
    }

    
}
