/*
 * Reads theme images from the app's assets at theme/<theme>/images/<m_sub_folder><name>, decodes
 * them with BitmapFactory and caches them by name, substituting a built-in image when asked. init
 * must be called first: it sets the context and theme used to build paths and decodes the built-in
 * image bytes. Subclasses set m_sub_folder, as AdobePassImageLoader does with "adobe_pass/".
 */
package com.jalvilix.android.player.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageLoaderBase {
    private static final String TAG = "ImageLoaderBase";
    /**
     * Keyed by resource_name only; the theme and sub folder are not part of the key.
     */
    private Map<String, Bitmap> m_cache = new HashMap<String, Bitmap>();
    protected byte[] m_no_image;
    protected String m_theme;
    protected String m_sub_folder = "";
    protected Context m_context;
    BitmapFactory.Options m_image_opt;

    public void init(Context context, String theme_path) {
        m_theme = theme_path;
        m_context = context;
        m_image_opt = new BitmapFactory.Options();
        // Used only when decoding the built-in image, marking its density as high; asset images
        // are decoded with their own options.
        m_image_opt.inDensity = DisplayMetrics.DENSITY_HIGH;
        // Base64 text of the built-in image, decoded with default flags into m_no_image for the
        // not-found case.
        final String img_data = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABFhJREFUeNrsnD1sE0EQhdckNRF1qOgokEAgUcYFbmkQFHQ0/DSUkIIyRaCk4aehggJEAa1BClIapEQpKOioXKRDIFrL3Mh3wTG+sz1vZ3fv7j1plUiJHWe+nZnd2dnrjEYjR6WjEzRBWlo9+q5zgdaIqdFBpYdsZONDNgbyqxxexyC37caiIWszGzvZuJqNdU5d71rPbbuT2/qYOkdJfRyyhNrnbKzQbkE0zEY3G7tlIWuLMIJqJbd5acg6RxsF1/kqIGu0T3CtcR/CjSFFIARCEQiBUARCIBSBUARCIBSBEAhFIARCmWrV7J0f3nJu+77utfvfnbt00/Y/P3Paub3Xzp06qXu9fD75nLXxkMevnHvX17324lnn3j6xBSLvr4VxZ8sEhn3IQj749d7Yy6xgCHTtRHv5vqY55Odv5248GH/VSEKegPEdSrXv+emrc5tPa57UfwzGnqLVi0fjeO9DAkKb1+T/kMnViFWW5BLtzJI433+mj/eTeUngxvD0JJe9SJIXD9Eas4CaaBKPuw+RWYYkeW24ERjasCeerZ1ItdgYIq6vScgC8cplfagVz270Th1NjsssWW9f0y+dxZORxUitSifo8nGRfFCTJJ4GEHSDJfmg/1z/80XCqnhyBMUtLiKrF/GAsiSPrKjEc8WDIyl+tRdN8tM5AimLREji6QGR0NC7q3+9eEkBACmLiKcG2ImnD6QwBpLkJV8g5f4iiSeg6SttcS+ti0GtKrxVMjrbWIbDvFu4cSReEtowMf5m8iEr1pJTEnjkJJ52yJpc0u69sc9b1sfEtQ9ZocoW6MquVSGrkOzircJJpLJIvYFYJVzkCKD1QEQSWnwleeSQjEA8b9qQY2QCmZHk0dYbw9ad9gGR+pQcNiHy2b3SaiDIQdOkBIZ1N2TjgaDdIlZwWwsE6RYpE3LO3mogSLdIzPduJJBZJ4F18L5GAqk6K085PzUSCNot0oAknxaQGDPW8h5KrYEg3SJog4LFPZRaA0G6RYpaF1qrktClnRCNAoJ0tYsmq8FINTeRJB8XCJpUZ52XyEmjtlyfQHklHhB0RpY1KEgI693TnwjKhjHEsjs5IMjGbF5jHXqvMcTGNCkgSOli0QYFNMlPtqg2Ggg6+5ZpUECPbGWTGri8EhYIWhbRXF9ArjwUea6RQNCyiPaCD3obKsRjPoIDQVdU6BU49F5jwPJKGCDILtjXExRQqIHKK/ZAfJRFfHUZokk+QKOELRC0LGLxBAWkc9HXYz6iAPFRFrHqMkS8Dn3MRxQgaBK3vnyJdr+jnh8cCLKhCvUEBfReI5IbgwJBSg6hn6CAPh0OOVQrUZo3qNqnxG9QtVgEQiAUgRAIRSAEQhEIgVAEQiAUgVAEQiCUFyC/aJLg+lMF5BvtE1z7VUDk9H5IGwXTMLd5KZAv079AmUpsvTsvqW9no5uNj9k4pM286zC3bTe39TFNn6lTsZSfqf8DQnEfQv2vvwIMAIys+BY2O3H9AAAAAElFTkSuQmCC";
        m_no_image = Base64.decode(img_data, 0);
    }

    public Bitmap getBitmap(String resource_name) {
        return getBitmap(resource_name, true, false);
    }

    public Bitmap getBitmap(String resource_name, boolean default_not_found,
            boolean reload) {
        Bitmap result = null;
        // The file is read when reload is set or the name was never stored; otherwise the cached
        // value, which may be null, is used. getBitmap(name) passes default_not_found true and
        // reload false.
        if (reload || !m_cache.containsKey(resource_name)) {
            try {
                AssetManager am = m_context.getResources().getAssets();
                String path = "theme/" + m_theme + "/images/" + m_sub_folder
                        + resource_name;
                JalvilixDebuger.d(TAG, "getBitmap Try to Find a image file:"
                        + path);
                InputStream is = am.open(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution.
                options.inSampleSize = 1;
                result = BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = m_cache.get(resource_name);
        }
        if (result == null && default_not_found) {
            result = BitmapFactory.decodeByteArray(m_no_image, 0,
                    m_no_image.length, m_image_opt);
        }
        // Whatever is found is stored, including the built-in image or null. A name first
        // requested without the fallback is cached as null. Later non-reload calls then return
        // null, unless they ask for the fallback, which is decoded again and replaces the cached
        // null.
        m_cache.put(resource_name, result);
        return result;
    }
}
