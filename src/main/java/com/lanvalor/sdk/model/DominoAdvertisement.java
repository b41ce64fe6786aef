/*
 * Call-to-action ad that the parser builds for format 9, adding nothing to CallToActionAd.
 */
package com.lanvalor.sdk.model;

public class DominoAdvertisement extends CallToActionAd {
	public DominoAdvertisement(String headlineCopy, String descriptionCopy, String iconURL, String ctaCopy) {
		super(headlineCopy, descriptionCopy, iconURL, ctaCopy);
	}
}
