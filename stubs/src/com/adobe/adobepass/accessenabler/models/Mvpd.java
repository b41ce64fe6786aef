/*
 * Stand-in for Adobe Pass AccessEnabler's Mvpd (a TV provider); the SDK is not served.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class Mvpd implements Serializable {
	private String id;
	private String displayName;
	private String logoUrl;

	public Mvpd(String id, String displayName, String logoUrl) {
		this.id = id;
		this.displayName = displayName;
		this.logoUrl = logoUrl;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
