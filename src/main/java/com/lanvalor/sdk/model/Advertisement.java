package com.lanvalor.sdk.model;

import com.lanvalor.sdk.Action;

/**
 * Fields shared by every format. AdvertisementParser sets them after building the format-specific
 * subclass.
 */
public abstract class Advertisement {

	private String creativeId;
	private String advertisementId;
	private Action clickThroughAction;
	private boolean retargeted;
	/**
	 * The parser stores "invalid_url" when rticu is absent, so test for that value rather than
	 * null.
	 */
	private String retargetingUrl;

	/**
	 * Setter for Creative ID
	 * @param creativeId Creative Id and can be found in JSON call to advertisement server
	 */
	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	/**
	 * Setter for Advertisement ID
	 * @param advertisementId Ad ID and can be found in JSON call to advertisement server
	 */
	public void setAdvertisementId(String advertisementId) {
		this.advertisementId = advertisementId;
	}

	/**
	 * The parser sets this true only when rti is exactly 1.
	 */
	public boolean isRetargeted() {
		return retargeted;
	}

	public void setRetargeted(boolean retargeted) {
		this.retargeted = retargeted;
	}

	public String getRetargetingUrl() {
		return retargetingUrl;
	}

	public void setRetargetingUrl(String retargetingUrl) {
		this.retargetingUrl = retargetingUrl;
	}

	/**
	 * Getter for Click Through Action
	 * @return Action to be performed
	 */
	public Action getClickThroughAction() {
		return clickThroughAction;
	}

	public Action getAction() {
		return clickThroughAction;
	}

	/**
	 * Setter for Click Through Action
	 * @param clickThroughAction Action to be performed
	 */
	public void setClickThroughAction(Action clickThroughAction) {
		this.clickThroughAction = clickThroughAction;
	}
}
