package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared Utilities for Mantis
 */
public class MantisUtils {

    /** Unique identifier generator */
    public static final AtomicInteger nextViewId = new AtomicInteger(16777215);

    /** Generate a unique view identifier, counting down and wrapping around before reaching zero */
    public static int generateViewId() {
        // Counts down from 16777215. When the next value would drop below 1, the counter is reset,
        // so results stay in 1 to 16777215 and repeat after that many calls.
        int result = nextViewId.getAndDecrement();
        if (result - 1 < 1) {
            nextViewId.set(16777215);
        }
        return result;
    }

    /** Utility function for converting between a rule string and the Android layout parameter */
    public static int getRuleId(String rule) {
        // -1337 marks an unrecognised rule name; buildLayoutParams skips it.
        int Id = -1337;
        switch (rule) {
            case "toLeftOf":
                Id = RelativeLayout.LEFT_OF;
                break;
            case "toRightOf":
                Id = RelativeLayout.RIGHT_OF;
                break;
            case "layoutAbove":
                Id = RelativeLayout.ABOVE;
                break;
            case "layoutBelow":
                Id = RelativeLayout.BELOW;
                break;
            case "alignLeft":
                Id = RelativeLayout.ALIGN_LEFT;
                break;
            case "alignTop":
                Id = RelativeLayout.ALIGN_TOP;
                break;
            case "alignRight":
                Id = RelativeLayout.ALIGN_RIGHT;
                break;
            case "alignBottom":
                Id = RelativeLayout.ALIGN_BOTTOM;
                break;
            case "alignParentLeft":
                Id = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            case "alignParentTop":
                Id = RelativeLayout.ALIGN_PARENT_TOP;
                break;
            case "alignParentRight":
                Id = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            case "alignParentBottom":
                Id = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;
            case "centerInParent":
                Id = RelativeLayout.CENTER_IN_PARENT;
                break;
            case "centerHorizontal":
                Id = RelativeLayout.CENTER_HORIZONTAL;
                break;
            case "centerVertical":
                Id = RelativeLayout.CENTER_VERTICAL;
                break;
        }
        return Id;
    }

    /**
     * Build a relative layout parameter variable with all the rules and margins
     * set
     *
     * @param viewDimensions Details with constraints
     * @param viewIds References to other existing views on the page
     * @return The assembled layout parameters needed for the view
     */
    public static RelativeLayout.LayoutParams buildLayoutParams(ViewDimensions viewDimensions, HashMap<String, Integer> viewIds) {
        int width = viewDimensions.getWidth();
        int height = viewDimensions.getHeight();
        // Build initial width and height
        // Non-positive values are passed through as layout constants (-1 MATCH_PARENT, -2 WRAP_CONTENT)
        // All positive width/height will be converted to pixels to work with the layout system
        if (width > 0) {
            width = DisplaySettings.getInstance().dpToPx(width);
        }
        if (height > 0) {
            height = DisplaySettings.getInstance().dpToPx(height);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        // Apply margins
        ViewDimensions.Margins margins = viewDimensions.getMargins();
        // Margins are always converted to pixels, whatever their sign.
        params.setMargins(
                DisplaySettings.getInstance().dpToPx(margins.getLeft()),
                DisplaySettings.getInstance().dpToPx(margins.getTop()),
                DisplaySettings.getInstance().dpToPx(margins.getRight()),
                DisplaySettings.getInstance().dpToPx(margins.getBottom()));

        // Build relative layout rules
        for (Map.Entry<String, String> entry : viewDimensions.getRules().entrySet()) {
            String rule = entry.getKey();
            String value = entry.getValue();
            // Unknown rule names are dropped without a log.
            int ruleId = MantisUtils.getRuleId(rule);
            if (ruleId != -1337) {
                if (value.equals(ViewDimensions.NO_VALUE_RULE)) {
                    // If the value is empty, then it is a constant rule which applies to the parent view
                    params.addRule(ruleId, RelativeLayout.TRUE);
                } else {
                    // If the value is populated, then it is a otherviewId rule
                    // Check that the otherView has been declared, else ignore rule
                    if (viewIds.containsKey(value)) {
                        // Ids come from assignViewId, which never maps "unnamed_view", so rules
                        // targeting it are dropped.
                        int referenceViewId = viewIds.get(value);
                        params.addRule(ruleId, referenceViewId);
                    }
                }
            }
        }
        return params;
    }

    /** The method to use on whether to truncate text strictly or show ellipsis (...) for trailing text */
    public enum TruncateMode {
        TRAILING, CUT_OFF
    }

    /** Truncate the text to fit a limit
     * @param original The original string to truncate
     * @param maxLength The maximum length of the text
     * @param truncateMode The method of truncation. For example: trailing vs. strict
     * @return The truncated text to fit within maxLength
     */
    public static String truncateText(String original, int maxLength, TruncateMode truncateMode) {
        // original must be non-null and non-empty, because charAt(0) throws otherwise.
        // TextPresenter checks this before calling.
        char firstCharacter = original.charAt(0);
        String output = original;
        // TRAILING can return up to maxLength + 3 characters: "abcdefgh" with 5 gives "abcde...",
        // while CUT_OFF gives "abcde".
        if (original.length() > maxLength) {
            switch (truncateMode) {
                case TRAILING:
                    output = original.substring(0, maxLength);
                    // Apply ellipses to the end to give the idea of trailing text
                    output += "...";
                    break;
                case CUT_OFF:
                    output = original.substring(0, maxLength);
                    break;
            }
        }
        return output;
    }

    /**
     * Transform the text using a designated methods
     * Upper should make the whole string upper-case
     * @param original The original string to transform
     * @param transformMethod The method to use
     * @return The transformed text
     */
    public static String transformText(String original, StyledTextView.TextTransform transformMethod) {
        switch(transformMethod) {
            case UPPERCASE:
                // Case changes use the default locale.
                return original.toUpperCase();
            case LOWERCASE:
                return original.toLowerCase();
            case CAPITALIZE:
                return capitalize(original);
        }
        return original;
    }

    /**
     * Capitalize the first letter of each space-separated word
     * @param input The text to capitalize
     * @return The capitalized text, or the input if it is null or empty
     */
    public static String capitalize(String input) {
        if (input == null || input.isEmpty()) return input;
        // Splits on single spaces only, so tabs and newlines do not start words. "hello  world"
        // splits into "hello", "", "world", and the empty word restores the second space, giving
        // "Hello  World".
        String[] array = input.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (array[i].isEmpty()) {
                // Consecutive or leading spaces produce empty words
                sb.append(" ");
                continue;
            }
            sb.append(Character.toUpperCase(array[i].charAt(0)))
                    .append(array[i].substring(1)).append(" ");
        }
        // trim drops the space appended after the last word, and also any leading spaces from the
        // input.
        return sb.toString().trim();
    }

    /**
     * Downscale a bitmap given an arbitrary scaling factor
     * @param icon Original bitmap
     * @param scalingFactor pixel counts will be divided by this factor
     * @return The scaled bitmap, bitmap is returned if scaling factor is 0 or less
     */
    public static Bitmap scaleBitmap(Bitmap icon, int scalingFactor) {
        // A positive scaling factor divides the bitmap size
        // Otherwise, no scaling will be applied
        if (scalingFactor > 0) {
            // Integer division rounds down, so a 100x50 bitmap with factor 3 becomes 33x16. A
            // factor larger than either side yields 0, which createScaledBitmap rejects.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                    icon,
                    icon.getWidth() / scalingFactor,
                    icon.getHeight() / scalingFactor,
                    true);
            return scaledBitmap;
        } else {
            return icon;
        }
    }

    /**
     * Zoom into the center of a bitmap by cropping its borders
     * @param icon Original bitmap
     * @param percentZoom percentage of image to zoom (anywhere between 0 and 1, 0.3 = original image
     *                    zoomed 30%
     * @return The zoomed bitmap, or the original bitmap if the percentage is invalid
     */
    public static Bitmap zoomBitmap(Bitmap icon, float percentZoom) {
        // Only percentages in (0, 1] are applied
        Bitmap zoomedBitmap = icon;
        if (percentZoom <= 0 || percentZoom > 1) {
            YMLogger.w("UIUtils", "Attempted to zoom bitmap with invalid percentage of " + percentZoom);
        } else {
            // Trims percentZoom/2 of each side. At 0.3 on a 200x100 bitmap, the crop starts at
            // (30, 15) and keeps 140x70.
            int startX = (int) ((icon.getWidth() * percentZoom) / 2);
            int startY = (int) ((icon.getHeight() * percentZoom) / 2);
            int width = (int) (icon.getWidth() * (1 - percentZoom));
            int height = (int) (icon.getHeight() * (1 - percentZoom));
            zoomedBitmap = Bitmap.createBitmap(
                    icon,
                    startX,
                    startY,
                    width,
                    height);
        }
        return zoomedBitmap;
    }

    /**
     * Utility function to find the first supported font family that can be loaded into the app
     *
     * @param families The font families to find
     * @return The font family, or null if none exist
     */
    public static Typeface findTypeface(String[] families, Context context) {
        Typeface typeface = null;
        if (families != null) {
            for(String name : families) {
                // Families are tried in order, and the first one that loads wins. A null array
                // returns null.
                Typeface found = loadTypeface(name, context);
                if (found != null) {
                    typeface = found;
                    break;
                }
            }
        }
        return typeface;
    }

    /**
     * Attempt to load a typeface given a implied filename
     * @param name The name of the typeface, also the implied filename
     * @return A typeface that has the designated name
     */
    public static Typeface loadTypeface(String name, Context context) {
        // Generic family names map to system faces without reading assets. Other names are looked
        // up as fonts/<name>.ttf, then fonts/<name>.otf.
        Typeface typeface = getSystemTypeface(name);
        if (typeface == null) {
            try {
                // First, try TTF
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (Exception ttfException) {
                YMLogger.w("UIUtils", "Unable to get TTF typeface for " + name);
                try {
                    // Second, try OTF
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".otf");
                } catch (Exception otfException) {
                    YMLogger.w("UIUtils", "Unable to get OTF typeface for " + name);
                    typeface = null;
                }
            }
        }
        return typeface;
    }

    /**
     * Map a generic font family name to the system typeface
     * @param name The name of the system's font to load and apply
     * @return The loaded typeface, or null if the name is not a generic family
     */
    public static Typeface getSystemTypeface(String name) {
        Typeface name_lc = null;
        // Exact, case-sensitive match; name must be non-null for the string switch.
        switch (name) {
            case "monospace":
                name_lc = Typeface.MONOSPACE;
                break;
            case "serif":
                name_lc = Typeface.SERIF;
                break;
            case "sans-serif":
                name_lc = Typeface.SANS_SERIF;
                break;
        }
        return name_lc;
    }
}
