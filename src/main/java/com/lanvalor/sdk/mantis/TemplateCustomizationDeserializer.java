/*
 * Builds a TemplateCustomization from a JSON object of CSS-like strings. fromJson walks a fixed
 * list of keys and, for each one present, converts its string with a helper: parseDimension for px
 * values, parseColor for hex, rgb() or named colors, and small string switches for weight,
 * transform and display. A helper that fails returns a sentinel (-1 for dimensions, -1337 for
 * colors) and the field keeps its default; only a JSONException ends the walk early.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;
import android.graphics.Typeface;

import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCustomizationDeserializer {

    /**
     * Removed together with the closing parenthesis to leave just the comma-separated components.
     */
    private static String RGB_PREFIX = "rgb(";

    /**
     * Lies outside 0..255, so any component absent from the rgb() string fails the range check and
     * the color is rejected.
     */
    private static int defaultRgbComponent = -343;

    public static TemplateCustomization fromJson(JSONObject json) {
        TemplateCustomization customization = new TemplateCustomization();
        // One try covers every key, so a JSONException skips all later keys while fields set
        // before it stay in the returned object.
        try {
            // parseDimension does its own lookup and returns -1 when the key is absent, so
            // dimension keys need no has() check.
            int marginLeftRight = parseDimension("formatMarginLeftAndRight", json);
            if (marginLeftRight != -1) customization.setPlacementMargin(marginLeftRight);

            //parse advertising format background colors
            if (json.has("formatBackgroundColor")) {
                int color = parseColor(json.getString("formatBackgroundColor"));
                if (color != -1337) customization.setFormatBackgroundColor(color);
            }

            if (json.has("advertisingCalloutDisplay")) {
                customization.setDisplayCallout(parseDisplay(json.getString("advertisingCalloutDisplay")));
            }

            if (json.has("advertisingCalloutBackgroundColor")) {
                int color = parseColor(json.getString("advertisingCalloutBackgroundColor"));
                if (color != -1337) customization.setCalloutBackgroundColor(color);
            }

            if (json.has("advertisingCalloutTextColor")) {
                int color = parseColor(json.getString("advertisingCalloutTextColor"));
                if (color != -1337) customization.setCalloutTextColor(color);
            }

            int height = parseDimension("advertisingCalloutHeight", json);
            if (height != -1) customization.setCalloutHeight(height);

            int padding = parseDimension("advertisingCalloutPadding", json);
            if (padding != -1) customization.setCalloutPadding(padding);

            int fontSize = parseDimension("advertisingCalloutFontSize", json);
            if (fontSize != -1) customization.setCalloutFontSize(fontSize);

            // The weight is stored without a sentinel check: an unrecognized string becomes
            // Typeface.NORMAL and replaces the default.
            if (json.has("advertisingCalloutFontWeight")) {
                int weight = parseFontWeight(json.getString("advertisingCalloutFontWeight"));
                customization.setCalloutFontWeight(weight);
            }

            if (json.has("advertisingCalloutFontTransform")) {
                String property = json.getString("advertisingCalloutFontTransform");
                StyledTextView.TextTransform transform = parseTransform(property);
                customization.setCalloutFontTransform(transform);
            }

            // Quotes and semicolons are removed and the list is split on comma plus space, so
            // "Foo", serif; gives the candidates Foo and serif; a null typeface from findTypeface
            // leaves the default family.
            if (json.has("advertisingCalloutFontFamily")) {
                String family = stripFontFamily(json.getString("advertisingCalloutFontFamily"));
                Typeface typeface = MantisUtils.findTypeface(family.split(", "), YMSdk.getAppContext());
                if (typeface != null) {
                    customization.setCalloutFontFamily(typeface);
                }
            }

            if (json.has("adBackgroundColor")) {
                int color = parseColor(json.getString("adBackgroundColor"));
                if (color != -1337) customization.setAdBackgroundColor(color);
            }

            if (json.has("titleTextColor")) {
                int color = parseColor(json.getString("titleTextColor"));
                if (color != -1337) customization.setTitleTextColor(color);
            }

            if (json.has("titleFontFamily")) {
                String family = stripFontFamily(json.getString("titleFontFamily"));
                Typeface typeface = MantisUtils.findTypeface(family.split(", "), YMSdk.getAppContext());
                if (typeface != null) {
                    customization.setTitleFontFamily(typeface);
                }
            }

            if (json.has("descriptionTextColor")) {
                int color = parseColor(json.getString("descriptionTextColor"));
                if (color != -1337) customization.setDescriptionTextColor(color);
            }

            if (json.has("descriptionFontFamily")) {
                String family = stripFontFamily(json.getString("descriptionFontFamily"));
                Typeface typeface = MantisUtils.findTypeface(family.split(", "), YMSdk.getAppContext());
                if (typeface != null) {
                    customization.setDescriptionFontFamily(typeface);
                }
            }

            if (json.has("btnBackgroundColor")) {
                int color = parseColor(json.getString("btnBackgroundColor"));
                if (color != -1337) customization.setCtaButtonBackgroundColor(color);
            }

            if (json.has("btnTextColor")) {
                int color = parseColor(json.getString("btnTextColor"));
                if (color != -1337) customization.setCtaButtonTextColor(color);
            }

            if (json.has("btnBorderColor")) {
                int color = parseColor(json.getString("btnBorderColor"));
                if (color != -1337) customization.setCtaButtonBorderColor(color);
            }

            // Border radius uses the same px parsing, so 8px is stored as 8.
            int radii = parseDimension("btnBorderRadius", json);
            if (radii != -1) {
                customization.setCtaCornerRadii(radii);
            }

            if (json.has("btnBoxShadow")) {
                customization.setCtaDisplayBoxShadow(parseDisplay(json.getString("btnBoxShadow")));
            }

        } catch (JSONException exception) {
            YMLogger.e("TemplateCustomizationDeserializer", "Error deserializing template customization JSONs", exception);
        }

        return customization;
    }

    /**
     * Removes every px occurrence and parses an integer: 12px gives 12, while 12.5px or a missing
     * key throws and yields -1.
     */
    private static int parseDimension(String name, JSONObject json) {
        try {
            String rawDimension = json.getString(name).replace("px", "");
            return Integer.parseInt(rawDimension);
        } catch (JSONException | NumberFormatException e) {
            //swallow
        }
        return -1;
    }

    /**
     * Returns -1337 when nothing parses; callers skip the setter on that value.
     */
    private static int parseColor(String value) {
        int parsed = -1337;
        try {
            // An empty string throws at charAt and is caught, so it returns -1337.
            if (value.charAt(0) == '#') {
                parsed = Color.parseColor(value);
            } else if (value.startsWith(RGB_PREFIX)) {
                // rgb(10,20,30) becomes 10,20,30 and splits into three parts; a space after a
                // comma, as in rgb(10, 20, 30), makes Integer.parseInt throw, so the whole color
                // is rejected.
                String rgb = value.replace(RGB_PREFIX, "").replace(")", "");
                String[] rgbSplit = rgb.split(",");
                int iR = defaultRgbComponent;
                int iG = defaultRgbComponent;
                int iB = defaultRgbComponent;
                // Components past the third have no case and are ignored, so rgb(1,2,3,4) parses
                // as rgb(1,2,3).
                for (int i = 0; i < rgbSplit.length; i++) {
                    switch (i) {
                        case 0:
                            iR = Integer.parseInt(rgbSplit[i]);
                            break;
                        case 1:
                            iG = Integer.parseInt(rgbSplit[i]);
                            break;
                        case 2:
                            iB = Integer.parseInt(rgbSplit[i]);
                            break;
                    }
                }
                // rgb(10,20) leaves blue at -343, so this check fails and -1337 is returned.
                if (iR >= 0 && iR <= 255 && iG >= 0 && iG <= 255 && iB >= 0 && iB <= 255) {
                    parsed = Color.rgb(iR, iG, iB);
                }
            } else {
                // Anything else goes to Color.parseColor, whose IllegalArgumentException on an
                // unknown name is caught below.
                parsed = Color.parseColor(value);
            }
        } catch (Exception e) {
            YMLogger.w("TemplateCustomizationDeserializer", "error parsing color value");
        }
        return parsed;
    }

    /**
     * Matching is exact and case-sensitive; bold, italic and bold italic map to Typeface style
     * constants and everything else to NORMAL.
     */
    private static int parseFontWeight(String weight) {
        switch (weight) {
            case "italic":
                return Typeface.ITALIC;
            case "bold":
                return Typeface.BOLD;
            case "bold italic":
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }

    /**
     * Only lowercase keywords match; Uppercase or an unknown value gives NONE.
     */
    private static StyledTextView.TextTransform parseTransform(String property) {
        StyledTextView.TextTransform transform;
        switch (property) {
            case "capitalize":
                transform = StyledTextView.TextTransform.CAPITALIZE;
                break;
            case "uppercase":
                transform = StyledTextView.TextTransform.UPPERCASE;
                break;
            case "lowercase":
                transform = StyledTextView.TextTransform.LOWERCASE;
                break;
            default:
                transform = StyledTextView.TextTransform.NONE;
                break;
        }
        return transform;
    }


    private static String stripFontFamily(String raw) {
        return raw.replace("\"", "").replace(";", "");
    }

    /**
     * Only the exact string none hides; an empty string or any other value returns true.
     */
    private static boolean parseDisplay(String raw) {
        switch (raw) {
            case "none":
                return false;
            default:
                return true;
        }
    }

}
