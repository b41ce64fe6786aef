/*
 * Stand-in for Conviva LivePass's ConvivaContentInfo (video analytics; the SDK is not served):
 * the session's content description.
 */
package com.conviva;

import java.util.Map;

public class ConvivaContentInfo {
	public String assetName;
	public Map<String, String> tags;
	public String defaultReportingCdnName;
	public String deviceType;
	public String streamUrl;
	public String playerName;
	public String viewerId;
	public boolean isLive;

	public ConvivaContentInfo(String assetName, Map<String, String> tags) {
		this.assetName = assetName;
		this.tags = tags;
	}
}
