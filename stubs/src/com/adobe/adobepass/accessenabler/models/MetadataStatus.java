/*
 * Stand-in for Adobe Pass AccessEnabler's MetadataStatus (a metadata result); the SDK is not
 * served.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class MetadataStatus implements Serializable {
	private Object userMetadataResult;
	private boolean encrypted;

	public MetadataStatus(Object userMetadataResult, boolean encrypted) {
		this.userMetadataResult = userMetadataResult;
		this.encrypted = encrypted;
	}

	public Object getUserMetadataResult() {
		return userMetadataResult;
	}

	public boolean isEncrypted() {
		return encrypted;
	}
}
