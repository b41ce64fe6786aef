/*
 * Stand-in for Adobe Pass AccessEnabler's MetadataKey (a metadata request: key type and named
 * arguments); the SDK is not served.
 */
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;

public class MetadataKey implements Serializable {
	private int key;
	private ArrayList<SerializableNameValuePair> arguments = new ArrayList<SerializableNameValuePair>();

	public MetadataKey(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}

	public void addArgument(SerializableNameValuePair argument) {
		arguments.add(argument);
	}

	public String getArgument(String name) {
		for (SerializableNameValuePair pair : arguments) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}
}
