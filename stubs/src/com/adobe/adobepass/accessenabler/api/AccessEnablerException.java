/*
 * Stand-in for Adobe Pass AccessEnabler's AccessEnablerException (the SDK is not served). Called
 * members only.
 */
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {
	public AccessEnablerException(String message) {
		super(message);
	}
}
