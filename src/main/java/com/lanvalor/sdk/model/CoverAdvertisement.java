/*
 * Call-to-action ad that the parser builds for format 18, adding nothing to CallToActionAd.
 */
package com.lanvalor.sdk.model;

public class CoverAdvertisement extends CallToActionAd {
	public CoverAdvertisement(String headlineCopy, String descriptionCopy, String iconURL, String ctaCopy) {
		super(headlineCopy, descriptionCopy, iconURL, ctaCopy);
	}
}
