/*
 * Looks up localized strings from plist assets, trying the target language first, then the default
 * language, and finally returning the code itself. init builds one shared table for the player
 * texts and records the context and both languages. getAdobePassTranslate then loads one table per
 * lowercased mvpd id on first use, using those recorded settings, and caches it. init must run
 * before getAdobePassTranslate, because the cache map is created in init. Each instance is filled
 * once in its constructor and read only through get.
 */
package com.jalvilix.android.player;

import android.content.Context;
import android.util.Log;

import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.PlistParse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class JalvilixLocateText {
    private final static String TAG = "JalvilixLocateText";
    private HashMap<String, String> m_lan = null;
    private HashMap<String, String> m_default_lan = null;
    /**
     * Set by the first init; later calls keep the first context and languages.
     */
    public static boolean m_loaded_flag = false;
    public static JalvilixLocateText m_jalvilix_text = null;
    /**
     * Per-mvpd tables keyed by lowercased id; this map is null until init runs.
     */
    public static HashMap<String, JalvilixLocateText> m_adobe_texts = null;
    private static Context m_act;
    private static String m_language;
    private static String m_default_language;

    /**
     * Loads the player texts once; later calls are ignored.
     * 
     * @param act
     * @param lan_nation
     *            : en,zh
     * @param default_nation
     */
    public static void init(Context act, String lan_nation, String default_nation) {
        JalvilixDebuger.d(TAG, "Try to set Local language " + lan_nation + " default:" + default_nation);
        if (!m_loaded_flag) {
            JalvilixDebuger.d(TAG, "Local language setting done: " + lan_nation + " default:" + default_nation);
            m_jalvilix_text = new JalvilixLocateText(act, "jalvilix_player", lan_nation, default_nation);
            m_adobe_texts = new HashMap<String, JalvilixLocateText>();
            m_act = act;
            m_language = lan_nation;
            m_default_language = default_nation;
            m_loaded_flag = true;
        }
    }

    /**
     * A null mvpd id returns the code untranslated. Ids that differ only in case share one table;
     * for example "ABC" and "abc" both load locate/abc_error_codes.<lang>.plist. A table whose
     * files are missing is still cached, so the files are not tried again, and get then returns
     * the code itself.
     */
    public static String getAdobePassTranslate(String trans_code, String mvpd_id) {
        String rt = trans_code;
        JalvilixLocateText mv = null;
        if (mvpd_id == null) {
            Log.e(TAG, "Mvpd id is null");
            return rt;
        }
        mvpd_id = mvpd_id.toLowerCase();
        if (!m_adobe_texts.containsKey(mvpd_id)) {
            mv = new JalvilixLocateText(m_act, mvpd_id + "_error_codes", m_language, m_default_language);
            m_adobe_texts.put(mvpd_id, mv);
        } else
            mv = m_adobe_texts.get(mvpd_id);
        String tr = mv.get(trans_code);
        JalvilixDebuger.d(TAG, "Translate:" + trans_code + " to " + tr + " , for mvpd:" + mvpd_id);
        return tr;
    }

    /**
     * Files are named locate/<head>.<lang>.plist, for example locate/jalvilix_player.en.plist. A
     * missing or unparsable file leaves its table null, and get then falls back.
     */
    public JalvilixLocateText(Context act, String file_name_head, String lan_nation, String default_nation) {
        String fn;
        InputStream default_value_stream;
        // The default table is loaded first so the target can reuse it when both languages are the
        // same.
        if (default_nation != null && default_nation.length() != 0) {
            fn = "locate/" + file_name_head + "." + default_nation + ".plist";
            try {
                default_value_stream = act.getResources().getAssets().open(fn);
                m_default_lan = new PlistParse().parsePlistCodes(default_value_stream);
                default_value_stream.close();
                JalvilixDebuger.d(TAG, "Open xml file:" + fn);
            } catch (IOException e) {
                JalvilixDebuger.d(TAG, "Can not open default codes:" + default_nation + " filename:" + fn);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        // A null or empty target leaves m_lan null, so get consults only the default table.
        if (lan_nation != null && lan_nation.length() != 0) {
            // If lan_nation = default_nation, then we can use the default code
            // directly
            if (lan_nation.equals(default_nation)) {
                m_lan = m_default_lan;
            } else {
                fn = "locate/" + file_name_head + "." + lan_nation + ".plist";
                try {
                    default_value_stream = act.getResources().getAssets().open(fn);
                    m_lan = new PlistParse().parsePlistCodes(default_value_stream);
                    default_value_stream.close();
                    JalvilixDebuger.d(TAG, "Open xml file:" + fn);
                } catch (IOException e) {
                    JalvilixDebuger.d(TAG, "Can not open codes:" + default_nation + " filename:" + fn);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the text in the target language first, then in the default
     * language; falls back to the code itself.
     * 
     * @param code_name
     * @return
     */
    public String get(String code_name) {
        // See if we can find target language code
        if (m_lan != null && m_lan.containsKey(code_name)) {
            // Example: if the target zh table lacks a key that the default en table has, the en
            // text is returned; if neither table has it, the key itself comes back.
            return m_lan.get(code_name);
        }// See if we can find default language code
        else if (m_default_lan != null && m_default_lan.containsKey(code_name)) {
            return m_default_lan.get(code_name);
        } else { // If not found, then just return the code.
            return code_name;
        }
    }
}
