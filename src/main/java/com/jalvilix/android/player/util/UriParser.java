/*
 * Turns the query part of a URI into an ordered list of names with URL-decoded values; a null URI
 * gives null and an empty one gives an empty list.
 */
package com.jalvilix.android.player.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class UriParser {

    public static class UriParameter {
        public String name;
        public String value;

        public UriParameter(String n, String v) {
            this.name = n;
            this.value = v;
        }
    }

    public static List<UriParameter> parsing(String uri) {
        List<UriParameter> re = null;
        if (uri != null) {
            re = new ArrayList<UriParser.UriParameter>();
            if (uri.length() != 0) {
                int qi = uri.indexOf("?");
                if (qi >= 0) {
                    // Everything up to and including the first '?' is dropped; a string with no
                    // '?' is parsed whole as a query.
                    uri = uri.substring(qi + 1);
                }
                String[] pp = uri.split("&");
                if (pp.length != 0) {
                    for (String s : pp) {
                        String[] ps = s.split("=");
                        // Only pieces that split into exactly two parts are kept: "a=b" stays,
                        // while "a", "a=" and "a=b=c" are dropped. Names stay undecoded, so
                        // "x=a%20b" gives name "x" and value "a b"; repeated names are all kept in
                        // order.
                        if (ps.length == 2) {
                            try {
                                re.add(new UriParameter(ps[0], URLDecoder.decode(ps[1],"UTF-8")));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                // malformed escape in the value: skip this pair
                            }
                        }
                    }
                }
            }
        }
        return re;
    }

}
