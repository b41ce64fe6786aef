/*
 * Turns a JSON array of advertisements into model objects for one creative format.
 * parseAdvertisements walks the array in order, and parseAdvertisement picks a format-specific
 * parser by creativeFormatId to read the configurables object, then fills the fields every
 * advertisement has. A missing required key throws JSONException, and an unsupported format id,
 * bad number or bad color string throws IllegalArgumentException; either one aborts the whole
 * list.
 */
package com.lanvalor.sdk.model;

import android.graphics.Color;

import com.lanvalor.sdk.Action;
import com.lanvalor.sdk.ActionFactory;
import com.lanvalor.sdk.mantis.RibbonConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementParser {

	/**
	 * The same creativeFormatId applies to every element; the returned list keeps array order, and
	 * an empty array yields an empty list.
	 */
	public static List<Advertisement> parseAdvertisements(JSONArray advertisementListJSON, int creativeFormatId)
			throws JSONException {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();

		for (int i = 0; i < advertisementListJSON.length(); i++) {
			JSONObject advertisementJSON = advertisementListJSON.getJSONObject(i);
			Advertisement deserializedAdvertisement = parseAdvertisement(advertisementJSON, creativeFormatId);

			advertisements.add(deserializedAdvertisement);
		}

		return advertisements;
	}

	/**
	 * IllegalArgumentException is unchecked, so it escapes parseAdvertisements even though that
	 * method declares only JSONException.
	 */
	private static Advertisement parseAdvertisement(JSONObject advertisementJSON,  int creativeFormatId)
			throws JSONException, IllegalArgumentException {
		// ID and action fields are common to all types of advertisements,
		// so they are deserialized here.
		Advertisement advertisement;
		// Some format ids share a parser: 7 and 10 read postcard fields, 8 and 23 read ticker
		// fields. Any id not listed throws before any common field is read.
		switch (creativeFormatId) {
			case 7:
			case 10:
				advertisement = parsePostcardAdvertisement(advertisementJSON);
				break;
			case 6:
				advertisement = parseStoreAdvertisement(advertisementJSON);
				break;
			case 9:
				advertisement = parseDominoAdvertisement(advertisementJSON);
				break;
			case 15:
				advertisement = parseWindowAdvertisement(advertisementJSON);
				break;
			case 14:
				advertisement = parseHyperscrollerAdvertisement(advertisementJSON);
				break;
			case 16:
				advertisement = parsePullAdvertisement(advertisementJSON);
				break;
			case 8:
			case 23:
				advertisement = parseTickerAdvertisement(advertisementJSON);
				break;
			case 18:
				advertisement = parseCoverAdvertisement(advertisementJSON);
				break;
			default:
				throw new IllegalArgumentException("Attempted to deserialize unsupported format. ID = " + creativeFormatId);
		}

		// cr_id and adv_id are required; getString also accepts a number and returns it as text.
		String creativeId = advertisementJSON.getString("cr_id");
		advertisement.setCreativeId(creativeId);

		String advertisementId = advertisementJSON.getString("adv_id");
		advertisement.setAdvertisementId(advertisementId);

		// Both objects are required even though the format parser has already read configurables;
		// ActionFactory builds the click-through action from the two.
		JSONObject configurables = advertisementJSON.getJSONObject("configurables");
		JSONObject actions = advertisementJSON.getJSONObject("actions");
		ActionFactory actionFactory = new ActionFactory();
		Action clickThroughAction = actionFactory.createAction(configurables, actions);

		advertisement.setClickThroughAction(clickThroughAction);

		if (advertisementJSON.has("rti")) {
			// Only the value 1 marks retargeting; 0, 2 or any other number leaves it false. getInt
			// also accepts a numeric string.
			int retargeting = advertisementJSON.getInt("rti");
			advertisement.setRetargeted(retargeting == 1);
		} else {
			advertisement.setRetargeted(false);
		}

		if (advertisementJSON.has("rticu")) {
			advertisement.setRetargetingUrl(advertisementJSON.getString("rticu"));
		}
		else {
			// Without rticu the URL is set to the fixed text "invalid_url", so it is never null
			// after parsing.
			advertisement.setRetargetingUrl("invalid_url");
		}

		return advertisement;
	}

	private static SubtextAd parsePostcardAdvertisement(JSONObject postcardJSON) throws JSONException {
		JSONObject configurables = postcardJSON.getJSONObject("configurables");

		String headline = configurables.getString("name");
		String description = configurables.getString("description");
		String iconURL = configurables.getString("icon");
		String ctaText = configurables.getString("cta_button_copy");
		String subtext = "";

		// footer_name is optional and defaults to an empty subtext.
		if (configurables.has("footer_name")) {
			subtext = configurables.getString("footer_name");
		}

		return new SubtextAd(headline, description, subtext, iconURL, ctaText);
	}

	private static TextAd parseStoreAdvertisement(JSONObject storeJSON) throws JSONException {
		JSONObject configurables = storeJSON.getJSONObject("configurables");

		String headline = configurables.getString("name");
		String description = configurables.getString("description");
		String iconUrl = configurables.getString("icon");
		String ctaText = configurables.getString("cta_button_copy");

		return new TextAd(headline, description, iconUrl, ctaText);
	}

	private static DominoAdvertisement parseDominoAdvertisement(JSONObject dominoJSON) throws JSONException {
		JSONObject configurables = dominoJSON.getJSONObject("configurables");

		String headline = configurables.getString("name");
		String description = configurables.getString("description");
		String iconUrl = configurables.getString("icon");
		String ctaText = configurables.getString("cta_button_copy");

		return new DominoAdvertisement(headline, description, iconUrl, ctaText);
	}

	private static CoverAdvertisement parseCoverAdvertisement(JSONObject dominoJSON) throws JSONException {
		JSONObject configurables = dominoJSON.getJSONObject("configurables");

		// Cover ads read title and cover_image where the other call-to-action parsers read name
		// and icon; the image URL goes into the iconURL argument.
		String headline = configurables.getString("title");
		String description = configurables.getString("description");
		String iconUrl = configurables.getString("cover_image");
		String ctaText = configurables.getString("cta_button_copy");

		return new CoverAdvertisement(headline, description, iconUrl, ctaText);
	}

	private static ThumbnailAd parseWindowAdvertisement(JSONObject windowJSON) throws JSONException {
		JSONObject configurables = windowJSON.getJSONObject("configurables");

		// The window, hyperscroller and pull formats each read only the image key and differ only
		// in the model class they return.
		String thumbnailUrl = configurables.getString("image");

		return new ThumbnailAd(thumbnailUrl);
	}

	private static ImageAdvertisement parseHyperscrollerAdvertisement(JSONObject hyperscrollerJSON) throws JSONException {
		JSONObject configurables = hyperscrollerJSON.getJSONObject("configurables");

		String imageUrl = configurables.getString("image");

		return new ImageAdvertisement(imageUrl);
	}

	private static BackgroundImageAd parsePullAdvertisement(JSONObject pullJSON) throws JSONException {
		JSONObject configurables = pullJSON.getJSONObject("configurables");

		String imageUrl = configurables.getString("image");

		return new BackgroundImageAd(imageUrl);
	}

	private static CountdownAd parseTickerAdvertisement(JSONObject tickerJSON) throws JSONException {
		JSONObject configurables = tickerJSON.getJSONObject("configurables");

		String expirationTimeString = configurables.getString("expiration");
		// expiration may be a JSON string or number, since getString converts numbers; text that
		// is not a whole number throws NumberFormatException.
		long expirationTime = Long.parseLong(expirationTimeString);

		String imageURL = configurables.getString("cover_image");
		String headline = configurables.getString("title");
		String description = configurables.getString("description");
		String ctaButtonCopy = configurables.getString("cta_button_copy");

		// Missing color keys fall back to fixed hex strings, which are kept as text and not parsed
		// here, so a supplied value passes through unchecked.
		String ctaButtonColor = configurables.has("cta_button_color") ? configurables.getString("cta_button_color") : "#00ffffff";
		String ctaButtonBorder = configurables.has("cta_button_border") ? configurables.getString("cta_button_border") : "#ffffffff";
		String ctaButtonTextColor = configurables.has("cta_button_text_color") ? configurables.getString("cta_button_text_color") : "#ffffffff";
		String timeLeftColor = configurables.has("time_left_color") ? configurables.getString("time_left_color") : "#ffffffff";

		RibbonConfiguration ribbon = new RibbonConfiguration();

		if (configurables.has("promo_ribbon_color")) {
			// The background color is parsed before the mode is known, so an unparsable
			// promo_ribbon_color throws even when the ribbon ends up null.
			ribbon.setBackgroundColor(Color.parseColor(configurables.getString("promo_ribbon_color")));
		} else {
			ribbon.setBackgroundColor(Color.parseColor("#ffd0021b"));
		}

		// promo_ribbon_copy wins when both it and original_price are present; both branches
		// require promo_ribbon_copy_color, and the price branch also needs special_price and
		// special_price_color.
		if (configurables.has("promo_ribbon_copy")) {
			ribbon.setMode(RibbonConfiguration.RibbonMode.REGULAR);
			ribbon.setPrimaryText(configurables.getString("promo_ribbon_copy"));
			ribbon.setPrimaryTextColor(Color.parseColor(configurables.getString("promo_ribbon_copy_color")));
		} else if (configurables.has("original_price")) {
			ribbon.setMode(RibbonConfiguration.RibbonMode.PRICE_CHANGE);
			ribbon.setPrimaryText(configurables.getString("original_price"));
			ribbon.setPrimaryTextColor(Color.parseColor(configurables.getString("promo_ribbon_copy_color")));
			ribbon.setSecondaryText(configurables.getString("special_price"));
			ribbon.setSecondaryTextColor(Color.parseColor(configurables.getString("special_price_color")));
		} else {
			// With neither key the ad gets no ribbon, and the parsed background color is
			// discarded.
			ribbon = null;
		}

		return new CountdownAd(headline, description, imageURL, ctaButtonCopy, expirationTime, ctaButtonColor, ctaButtonBorder, ctaButtonTextColor, timeLeftColor, ribbon);
	}
}
