/*
 * Maps four MVPD ids to logo files under the adobe_pass/ image folder. getBitmapByMvpdId returns
 * null for an unmapped id. For a mapped id it rereads the file on each call and uses the built-in
 * image when the file is missing.
 */
package com.jalvilix.android.player.theme;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public abstract class AdobePassImageLoader extends ImageLoaderBase{
    Map<String, String> m_id_to_image_file_map;

    public AdobePassImageLoader() {
        super();
        m_sub_folder = "adobe_pass/";
        m_id_to_image_file_map = new HashMap<String, String> ();
        m_id_to_image_file_map.put("ATT", "att.png");
        m_id_to_image_file_map.put("Cablevision", "optimum.png");
        m_id_to_image_file_map.put("DTV", "directiv.png");
        m_id_to_image_file_map.put("Dish", "tvprov-dish.png");
    }
    
    public Bitmap getBitmapByMvpdId(String id){
        return m_id_to_image_file_map.containsKey(id) ? getBitmap(m_id_to_image_file_map.get(id), true, true) : null;
    }
    
}
