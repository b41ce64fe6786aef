/*
 * Builds a tree of ViewDetails from JSON that describes a template. parseViewDetails reads the
 * required "type" string and hands the object to a type-specific parser. It then fills the fields
 * every type shares: dimensions through DimensionsParser, an id from "name", and an optional
 * background color. Containers parse their children by calling parseViewDetails again, so nesting
 * recurses and a JSONException anywhere aborts the whole tree. A color that fails to parse is only
 * logged and the type's default is kept, while unknown types, unknown text roles and missing
 * required keys throw.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailsParser {

    public static ViewDetails parseViewDetails(JSONObject viewDetailsJSON) throws JSONException {
        // getString throws JSONException when "type" is absent, so every view object must name its
        // type.
        String viewType = viewDetailsJSON.getString("type");

        ViewDetails viewDetails = null;
        // Switching on a String compares with equals, so type names are case-sensitive; "Button"
        // hits the default and throws.
        switch (viewType) {
            case "container": viewDetails = parseContainer(viewDetailsJSON);
            break;

            case "button": viewDetails = parseButton(viewDetailsJSON);
            break;

            case "text": viewDetails = parseText(viewDetailsJSON);
            break;

            case "image": viewDetails = parseImage(viewDetailsJSON);
            break;

            case "imageButton": viewDetails = parseImageButton(viewDetailsJSON);
            break;

            case "window": viewDetails = parseWindow(viewDetailsJSON);
            break;

            // hyperscroller maps to AnimatedImageViewDetails and ribbon maps to
            // DefaultViewDetails. These two, like image, window, pull and countdownClock, read
            // nothing type-specific from the JSON.
            case "hyperscroller": viewDetails = parseHyperscroller(viewDetailsJSON);
            break;

            case "pull": viewDetails = parsePull(viewDetailsJSON);
            break;

            case "countdownClock": viewDetails = parseCountdownClock(viewDetailsJSON);
            break;

            case "ribbon": viewDetails = parseRibbon(viewDetailsJSON);
            break;

            default: throw new JSONException("Invalid View Type Specified - " + viewType);
        }

        // Each branch of the switch returns a new object, so this block runs for every known type.
        if (viewDetails != null) {
            HashMap<Integer, ViewDimensions> viewDimensionsMap;
            // Without a "dimensions" array an empty one is parsed, which gives a single default
            // entry under template width 0.
            if (viewDetailsJSON.has("dimensions")) {
                viewDimensionsMap = DimensionsParser.parseDimensions(viewDetailsJSON.getJSONArray("dimensions"));
            }
            else {
                viewDimensionsMap = DimensionsParser.parseDimensions(new JSONArray());
            }

            viewDetails.setDimensions(viewDimensionsMap);

            // Ids need not be unique; every view without a name shares "unnamed_view".
            if (viewDetailsJSON.has("name")) {
                viewDetails.setId(viewDetailsJSON.getString("name"));
            }
            else {
                viewDetails.setId("unnamed_view");
            }

            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names, and throws
            // IllegalArgumentException otherwise. That failure is only logged and keeps the
            // background the details' constructor set, for example white for buttons.
            try {
                if (viewDetailsJSON.has("backgroundColor")) {
                    int backgroundColor = Color.parseColor(viewDetailsJSON.getString("backgroundColor"));
                    viewDetails.setBackgroundColor(backgroundColor);
                }
            }
            catch (IllegalArgumentException|JSONException ipe) {
                YMLogger.i("ViewDetailsDeserializer", "Error parsing background");
            }
        }

        return viewDetails;
    }

    /**
     * Children are parsed before the container's own fields. Each child goes through
     * parseViewDetails, so its type, dimensions, id and color are handled the same way.
     */
    private static ContainerViewDetails parseContainer(JSONObject containerViewJSON) throws JSONException {
        ContainerViewDetails containerViewDetails = new ContainerViewDetails();

        List<ViewDetails> children = new ArrayList<>();
        if (containerViewJSON.has("children")) {
            JSONArray childrenArray = containerViewJSON.getJSONArray("children");
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject childViewDetailsJson = childrenArray.getJSONObject(i);
                ViewDetails childViewDetails = parseViewDetails(childViewDetailsJson);
                children.add(childViewDetails);
            }
        }
        // A container with no "children" key still gets an empty list, not null.
        containerViewDetails.setChildren(children);

        // Unknown role strings fall back to UNSPECIFIED instead of throwing, unlike text roles.
        containerViewDetails.setRole(ViewabilityLayout.BackgroundRole.UNSPECIFIED);
        if (containerViewJSON.has("role")) {
            switch (containerViewJSON.getString("role")) {
                case "adBackground": containerViewDetails.setRole(ViewabilityLayout.BackgroundRole.AD_BACKGROUND);
                break;
                case "placementBackground": containerViewDetails.setRole(ViewabilityLayout.BackgroundRole.PLACEMENT_BACKGROUND);
                break;
                default: containerViewDetails.setRole(ViewabilityLayout.BackgroundRole.UNSPECIFIED);
                break;
            }
        }

        // A given maxWidth is kept in dp; ContainerPresenter converts it to pixels and treats -28
        // as unset.
        if (containerViewJSON.has("maxWidth")) {
            containerViewDetails.setMaxWidth(containerViewJSON.getInt("maxWidth"));
        }
        else {
            // -28 marks that no maximum width is set
            containerViewDetails.setMaxWidth(-28);
        }

        // When "layoutWeight" is absent, the weight stays as ContainerViewDetails sets it;
        // ContainerPresenter skips a weight equal to -5.13F.
        if (containerViewJSON.has("layoutWeight") && containerViewJSON.has("layoutWeight")) {
            containerViewDetails.setLayoutWeight((float) containerViewJSON.getDouble("layoutWeight"));
        }

        return containerViewDetails;
    }

    /**
     * Never throws, because each color is parsed in its own try, so a bad border color still lets
     * a valid text color through. Missing keys keep the constructor defaults.
     */
    private static ButtonViewDetails parseButton(JSONObject buttonViewDetailsJSON) {
        ButtonViewDetails buttonViewDetails = new ButtonViewDetails();

        try {
            if (buttonViewDetailsJSON.has("borderColor")) {
                int borderColor = Color.parseColor(buttonViewDetailsJSON.getString("borderColor"));
                buttonViewDetails.setBorderColor(borderColor);
            }
        }
        catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button border color");
        }

        try {
            if (buttonViewDetailsJSON.has("textColor")) {
                int textColor = Color.parseColor(buttonViewDetailsJSON.getString("textColor"));
                buttonViewDetails.setTextColor(textColor);
            }
        }
        catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button text color");
        }

        return buttonViewDetails;
    }

    /**
     * Image details carry only the shared fields that parseViewDetails fills in.
     */
    private static ImageViewDetails parseImage(JSONObject imageViewDetails) {
        ImageViewDetails imageViewDetails1 = new ImageViewDetails();
        return imageViewDetails1;
    }

    /**
     * The role is parsed first because the font-size fallback below depends on it.
     */
    private static TextDetails parseText(JSONObject textViewJSON) throws JSONException {
        TextDetails textViewDetails = new TextDetails();

        if (textViewJSON.has("role")) {
            String role = textViewJSON.getString("role");
            // An unrecognised role throws, so one bad text role fails the whole template.
            switch (role) {
                case "callout":
                    textViewDetails.setRole(StyledTextView.TextRole.CALLOUT);
                    break;
                case "title":
                    textViewDetails.setRole(StyledTextView.TextRole.TITLE);
                    break;
                case "description":
                    textViewDetails.setRole(StyledTextView.TextRole.DESCRIPTION);
                    break;
                case "subtext":
                    textViewDetails.setRole(StyledTextView.TextRole.SUBTEXT);
                    break;
                default:
                    throw new JSONException("Unknown TextView Role specified - " + role);
            }
        }
        else {
            textViewDetails.setRole(StyledTextView.TextRole.UNSPECIFIED);
        }

        // Font sizes map template width to size; for example [{"templateWidth":320,"fontSize":14}]
        // gives {320=14}. If any entry is malformed, all custom sizes are dropped for the role's
        // defaults. With no "fontSizes" key, none are set here.
        if (textViewJSON.has("fontSizes")) {
            try {
                JSONArray fontSizesJSON = textViewJSON.getJSONArray("fontSizes");

                HashMap<Integer, Integer> fontSizes = new HashMap<>();
                for (int i = 0; i < fontSizesJSON.length(); i++) {
                    JSONObject fontSizeJSON = fontSizesJSON.getJSONObject(i);
                    int key = fontSizeJSON.getInt("templateWidth");
                    int value = fontSizeJSON.getInt("fontSize");
                    fontSizes.put(key, value);
                }
                textViewDetails.setFontSizes(fontSizes);
            }
            catch (JSONException jpe) {
                YMLogger.w("ViewDetailsDeserializer", "Error parsing font sizes in TextViewDetails, " +
                        "fontSizes JSON malformed. Using defaults");
                textViewDetails.setFontSizes(TextDetails.defaultFontSizes(textViewDetails.getRole()));
            }
        }

        // Max lines map template width to line count. On a malformed entry the error is only
        // logged and no map is set, with no fallback.
        if (textViewJSON.has("maxLines")) {
            try {
                JSONArray maxLinesJSON = textViewJSON.getJSONArray("maxLines");

                HashMap<Integer, Integer> maxLines = new HashMap<>();
                for (int i = 0; i < maxLinesJSON.length(); i++) {
                    JSONObject maxLineJSON = maxLinesJSON.getJSONObject(i);
                    int key = maxLineJSON.getInt("templateWidth");
                    int value = maxLineJSON.getInt("lines");
                    maxLines.put(key, value);
                }
                textViewDetails.setMaxLines(maxLines);
            }
            catch (JSONException jpe) {
                YMLogger.w("ViewDetailsDeserializer", "Error parsing max lines JSON");
            }
        }

        if (textViewJSON.has("horizontalAlign")) {
            // An unrecognised alignment string keeps this LEFT default; vertical alignment
            // likewise keeps CENTER.
            TextDetails.HorizontalAlignment horizontalAlignment = TextDetails.HorizontalAlignment.LEFT;
            switch (textViewJSON.getString("horizontalAlign")) {
                case "left": horizontalAlignment = TextDetails.HorizontalAlignment.LEFT;
                    break;
                case "center": horizontalAlignment = TextDetails.HorizontalAlignment.CENTER;
                    break;
                case "right": horizontalAlignment = TextDetails.HorizontalAlignment.RIGHT;
                    break;
            }
            textViewDetails.setHorizontalAlignment(horizontalAlignment);
        }

        if (textViewJSON.has("verticalAlign")) {
            TextDetails.VerticalAlignment verticalAlignment = TextDetails.VerticalAlignment.CENTER;
            switch (textViewJSON.getString("verticalAlign")) {
                case "top": verticalAlignment = TextDetails.VerticalAlignment.TOP;
                    break;
                case "center": verticalAlignment = TextDetails.VerticalAlignment.CENTER;
                    break;
                case "bottom": verticalAlignment = TextDetails.VerticalAlignment.BOTTOM;
                    break;
            }
            textViewDetails.setVerticalAlignment(verticalAlignment);
        }

        // A text color that fails to parse is logged and left as TextDetails sets it.
        try {
            if (textViewJSON.has("textColor")) {
                int textColor = Color.parseColor(textViewJSON.getString("textColor"));
                textViewDetails.setTextColor(textColor);
            }
        }
        catch (IllegalArgumentException |JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button text color");
        }

        return textViewDetails;
    }

    /**
     * Only the border color is read; the image button's other fields come from the shared parsing
     * or from constructor defaults.
     */
    private static ImageButtonViewDetails parseImageButton(JSONObject imageButtonViewDetailsJSON) {
        ImageButtonViewDetails imageButtonViewDetails = new ImageButtonViewDetails();
        try {
            if (imageButtonViewDetailsJSON.has("borderColor")) {
                int borderColor = Color.parseColor(imageButtonViewDetailsJSON.getString("borderColor"));
                imageButtonViewDetails.setBorderColor(borderColor);
            }
        }
        catch (IllegalArgumentException | JSONException e) {
            YMLogger.i("ViewDetailsDeserializer", "Unable to find and/or parse Button border color");
        }

        return imageButtonViewDetails;
    }

    private static WindowViewDetails parseWindow(JSONObject windowViewDetailsJSON) {
        WindowViewDetails windowViewDetails = new WindowViewDetails();
        return windowViewDetails;
    }

    private static AnimatedImageViewDetails parseHyperscroller(JSONObject hyperscrollerDetailsJSON) {
        AnimatedImageViewDetails animatedImageViewDetails = new AnimatedImageViewDetails();
        return animatedImageViewDetails;
    }

    private static PullViewDetails parsePull(JSONObject pullViewDetailsJSON) {
        PullViewDetails pullViewDetails = new PullViewDetails();
        return pullViewDetails;
    }

    private static CountdownViewDetails parseCountdownClock(JSONObject countdownClockJSON) {
        CountdownViewDetails countdownViewDetails = new CountdownViewDetails();
        return countdownViewDetails;
    }

    /**
     * Ribbons get plain DefaultViewDetails; the ribbon JSON beyond the shared fields is ignored.
     */
    private static DefaultViewDetails parseRibbon(JSONObject ribbonViewDetailsJSON) {
        DefaultViewDetails defaultViewDetails = new DefaultViewDetails();
        return defaultViewDetails;
    }
}
