/*
 * Picks the Adobe Pass layout and image loader for a theme. It turns the theme path into a
 * class-name fragment and loads the matching class by reflection, falling back to the default
 * classes when that fails. The layout is built fresh on each call and handed a loader from
 * getAdobePassImageLoader. That method initialises the first loader it makes and keeps it in a
 * public static field for all later calls.
 */
package com.jalvilix.android.player.theme;

import android.content.Context;

import com.jalvilix.android.player.util.JalvilixDebuger;

public class Factory {
    private static final String TAG = "ThemeFactory";
    public static AdobePassImageLoader ADOBE_PASS_IMAGE_LOADER = null;
    /**
     * Loads com.jalvilix.android.player.theme.<Name>AdobePassLayout, with Name derived from
     * theme_path. Any failure, such as a missing class, the wrong type or no no-arg constructor,
     * falls back to DefaultAdobePassLayout.
     */
    public static IAdoblePassLayout getAdobePassLayout(Context context, String theme_path){
        IAdoblePassLayout layout;
        try {
             String class_name = ConvertFileName2ClassName(theme_path);
             layout = (IAdoblePassLayout) Class.forName("com.jalvilix.android.player.theme."+class_name+"AdobePassLayout").newInstance();
             JalvilixDebuger.d(TAG, "Load theme:"+theme_path);
             }catch (Exception e){
                 JalvilixDebuger.d(TAG, "NOt find theme:"+theme_path+" using default");
                 layout = new DefaultAdobePassLayout();
             }
        // This wiring sits outside the try, so the fallback layout gets the same theme name,
        // loader and context; init runs last.
        layout.setThemName(theme_path);
        layout.setLayoutImageLoader(getAdobePassImageLoader(context, theme_path));
        layout.init(context);
        return layout;
    }
    public static AdobePassImageLoader getAdobePassImageLoader(Context context, String theme_path){
        // Once a loader is built, it stays in this static field and is returned on every later
        // call, whatever theme_path is passed.
        if(ADOBE_PASS_IMAGE_LOADER != null){
            return ADOBE_PASS_IMAGE_LOADER;
        }
        AdobePassImageLoader loader;
        try {
             String class_name = ConvertFileName2ClassName(theme_path);
             loader = (AdobePassImageLoader) Class.forName("com.jalvilix.android.player.theme.AdobePassImageLoader"+class_name).newInstance();
             JalvilixDebuger.d(TAG, "Load theme:"+theme_path);
             }catch (Exception e){
                 JalvilixDebuger.d(TAG, "NOt find theme:"+theme_path+" using default");
                 loader = new AdobePassImageLoaderDefault();
             }
        loader.init(context, theme_path);
        ADOBE_PASS_IMAGE_LOADER = loader;
        return loader;
    }
    private static String ConvertFileName2ClassName(String str) {
        // Drops everything from the last dot on, unless that dot is the first character, then
        // camel-cases the rest. '_' and '.' mark the next character for upper case, every other
        // character is lowercased, and anything not a letter or digit is dropped.
        // "dark_blue.theme" gives "DarkBlue", so the classes tried are DarkBlueAdobePassLayout and
        // AdobePassImageLoaderDarkBlue. A dropped character still uses up the upper-case mark:
        // "x_-y" gives "Xy".
        int i_first_dot = str.lastIndexOf(".");
        if(i_first_dot > 0){
            str = str.substring(0, i_first_dot);
        }
        StringBuffer sb = new StringBuffer();
        boolean is_toupper = true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == "_".charAt(0) || c == ".".charAt(0)) {
                is_toupper = true;
                continue;
            }
            c = Character.toLowerCase(c);
            if (is_toupper) {
                c = Character.toUpperCase(c);
                is_toupper = false;
            }
            if (Character.isLetter(c) || Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
