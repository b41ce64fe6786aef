/*
 * Stand-in for Adobe Pass AccessEnabler (TV-provider sign-in; the SDK is not served and needs
 * Adobe's servers). Plain: it signs nobody in by itself. It answers each call through the
 * delegate from its own state: setting the requestor reads the requestor's TV providers from
 * <first service URL>/config/<requestor> ("id|name|logo|channels" lines; stubs.player.PlayerAdSite here),
 * authentication asks for a provider from that list, a selected provider is sent to its login URL under the
 * first service URL, and the token request then authenticates that provider; authorization,
 * pre-authorization and logout follow from that state. No user metadata is held.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public class AccessEnabler {
	public static final String ADOBEPASS_REDIRECT_URL = "adobepass%3A%2F%2Fandroid.app";

	private IAccessEnablerDelegate delegate;
	private String requestor;
	private ArrayList<String> serviceUrls = new ArrayList<String>();
	private String selectedProvider;
	private boolean authenticated;
	private final ArrayList<Mvpd> providers = new ArrayList<Mvpd>();
	private final java.util.Map<String, java.util.List<String>> channels = new java.util.HashMap<String, java.util.List<String>>();

	public static class Factory {
		public static AccessEnabler getInstance(Context context) {
			return new AccessEnabler();
		}
	}

	public void setDelegate(IAccessEnablerDelegate delegate) {
		this.delegate = delegate;
	}

	public void setRequestor(final String requestorId, String signedRequestorId, ArrayList<String> urls) {
		requestor = requestorId;
		serviceUrls = urls;
		new Thread(new Runnable() {
			public void run() {
				int status = 1;
				providers.clear();
				try {
					java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
							new java.net.URL(serviceUrls.get(0) + "/config/" + requestorId).openStream(), "UTF-8"));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						String[] parts = line.split("\\|");
						if (parts.length == 4) {
							providers.add(new Mvpd(parts[0], parts[1], parts[2]));
							channels.put(parts[0], java.util.Arrays.asList(parts[3].split(" ")));
						}
					}
					in.close();
				} catch (java.io.IOException e) {
					status = 0;
				}
				delegate.setRequestorComplete(status);
			}
		}).start();
	}

	public void getAuthentication() {
		if (authenticated) {
			delegate.setAuthenticationStatus(1, null);
		} else {
			delegate.displayProviderDialog(new ArrayList<Mvpd>(providers));
		}
	}

	public void checkAuthentication() {
		delegate.setAuthenticationStatus(authenticated ? 1 : 0, authenticated ? null : "User Not Authenticated");
	}

	public void setSelectedProvider(String mvpdId) {
		selectedProvider = mvpdId;
		if (mvpdId == null) {
			delegate.setAuthenticationStatus(0, "Provider not Selected Error");
			return;
		}
		delegate.navigateToUrl(serviceUrls.get(0) + "/authenticate/saml?requestor_id=" + requestor + "&mso_id=" + mvpdId);
	}

	public void getAuthenticationToken() {
		authenticated = selectedProvider != null;
		ArrayList<String> data = new ArrayList<String>();
		data.add(String.valueOf(authenticated));
		data.add(String.valueOf(selectedProvider));
		delegate.sendTrackingData(new Event("authenticationDetection"), data);
		for (Mvpd mvpd : providers) {
			if (authenticated && mvpd.getId().equals(selectedProvider)) {
				delegate.selectedProvider(mvpd);
			}
		}
		delegate.setAuthenticationStatus(authenticated ? 1 : 0, authenticated ? null : "User Not Authenticated");
	}

	public void getAuthorization(String resourceId) {
		if (authenticated && channels.get(selectedProvider).contains(resourceId)) {
			delegate.setToken(requestor + ":" + selectedProvider + ":" + resourceId, resourceId);
		} else {
			delegate.tokenRequestFailed(resourceId, authenticated ? "User Not Authorized" : "User Not Authenticated", authenticated
					? "The provider does not carry " + resourceId + "." : "The user is not signed in with a provider.");
		}
	}

	public void checkPreauthorizedResources(ArrayList<String> resources) {
		delegate.preauthorizedResources(authenticated ? resources : new ArrayList<String>());
	}

	public void getMetadata(MetadataKey key) {
		delegate.setMetadataStatus(key, new MetadataStatus(null, false));
	}

	public void logout() {
		authenticated = false;
		selectedProvider = null;
		delegate.navigateToUrl(java.net.URLDecoder.decode(ADOBEPASS_REDIRECT_URL));
	}
}
