/*
 * Advertisement holding one image URL fixed at construction; the parser builds it for format 14.
 */
package com.lanvalor.sdk.model;

public class ImageAdvertisement extends Advertisement {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public ImageAdvertisement(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
