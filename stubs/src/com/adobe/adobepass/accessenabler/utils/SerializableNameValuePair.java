/*
 * Stand-in for Adobe Pass AccessEnabler's SerializableNameValuePair; the SDK is not served.
 */
package com.adobe.adobepass.accessenabler.utils;

import java.io.Serializable;

public class SerializableNameValuePair implements Serializable {
	private String name;
	private String value;

	public SerializableNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
