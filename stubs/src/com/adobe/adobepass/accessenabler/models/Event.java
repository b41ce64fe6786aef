/*
 * Stand-in for Adobe Pass AccessEnabler's tracking Event; the SDK is not served.
 */
package com.adobe.adobepass.accessenabler.models;

public class Event {
	private String type;

	public Event(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}
}
