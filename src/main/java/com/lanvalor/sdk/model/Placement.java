/*
 * Describes one ad placement: its ids, page view time, creative format, layout URL, test id,
 * callout text, advertisements and template customization. Instances come only from
 * PlacementBuilder, whose fields start at sentinel values that build() rejects, so a built
 * placement has every required field set and at least one advertisement.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.mantis.TemplateCustomization;

import java.util.ArrayList;
import java.util.List;

public class Placement {

	private String placementId;
	private String pageViewId;
	private long pageViewTime;
	private int creativeFormatId;
	private String layoutDataUrl;
	private String abTestId;
	private String calloutText;
	private List<Advertisement> advertisements;
	/**
	 * The constructor always replaces this initial value with whatever the builder held, including
	 * null.
	 */
	private TemplateCustomization customization = new TemplateCustomization();

	/**
	 * The builder's placementViewId and placementViewTime arrive here as pageViewId and
	 * pageViewTime.
	 */
	private Placement(String placementId, String pageViewId, long pageViewTime, int creativeFormatId,
					  String layoutDataUrl, String abTestId, String calloutText,
					  List<Advertisement> advertisements, TemplateCustomization customization) {

		this.placementId = placementId;
		this.pageViewId = pageViewId;
		this.pageViewTime = pageViewTime;
		this.creativeFormatId = creativeFormatId;
		this.layoutDataUrl = layoutDataUrl;
		this.abTestId = abTestId;
		this.calloutText = calloutText;
		this.advertisements = advertisements;
		this.customization = customization;
	}

	public String getPlacementId() {
		return placementId;
	}

	public String getPageViewId() {
		return pageViewId;
	}

	public long getPageViewTime() {
		return pageViewTime;
	}

	public int getCreativeFormatId() {
		return creativeFormatId;
	}

	public int getAdvertisementCount() {
		// At least 1 for any built placement, since build() rejects an empty list.
		return advertisements.size();
	}

	public String getLayoutDataUrl() {
		return layoutDataUrl;
	}

	public String getAbTestId() {
		return abTestId;
	}

	public String getCalloutText() {
		return calloutText;
	}

	public List<Advertisement> getAdvertisements() {
		// This is the same list object the builder filled, so changes made through either one are
		// seen by both.
		return advertisements;
	}

	public TemplateCustomization getCustomization() {
		return customization;
	}

	public static class PlacementBuilder {

		private String placementId = "invalid_placement_id";
		private String placementViewId = "invalid_placement_view_id";
		/**
		 * -18999 and -4 mark unset values, so a real view time of -18999 or a format id of -4
		 * would also be rejected.
		 */
		private long placementViewTime = -18999;
		private int creativeFormatId = -4;
		private String layoutDataUrl = "invalid_layout_url";
		/**
		 * build() never checks abTestId, calloutText or customization, so their defaults reach the
		 * placement when they are not set.
		 */
		private String abTestId = "invalid_ab_test_id";
		private String calloutText = "You May Like";
		private List<Advertisement> advertisements = new ArrayList<Advertisement>();
		private TemplateCustomization customization = new TemplateCustomization();

		public PlacementBuilder withPlacementId(String placementId) {
			this.placementId = placementId;
			return this;
		}

		public PlacementBuilder withPlacementViewId(String placementViewId) {
			this.placementViewId = placementViewId;
			return this;
		}

		public PlacementBuilder withPlacementViewTime(long placementViewTime) {
			this.placementViewTime = placementViewTime;
			return this;
		}

		public PlacementBuilder withCreativeFormatId(int creativeFormatID) {
			this.creativeFormatId = creativeFormatID;
			return this;
		}

		public PlacementBuilder withLayoutDataUrl(String layoutDataUrl) {
			this.layoutDataUrl = layoutDataUrl;
			return this;
		}

		public PlacementBuilder withAbTestId(String abTestId) {
			this.abTestId = abTestId;
			return this;
		}

		public PlacementBuilder withCalloutText(String calloutText) {
			this.calloutText = calloutText;
			return this;
		}

		public PlacementBuilder withAdvertisements(List<Advertisement> advertisements) {
			// Appends rather than replaces, so repeated calls accumulate; a null list throws
			// NullPointerException.
			this.advertisements.addAll(advertisements);
			return this;
		}

		public PlacementBuilder withCustomization(TemplateCustomization customization) {
			this.customization = customization;
			return this;
		}

		public Placement build() throws IllegalArgumentException {
			// Checks run in field order and only the first failure is reported; null counts as
			// unset for the string ids and the layout URL.
			if (this.placementId == null || this.placementId.equals("invalid_placement_id")) {
				throw new IllegalArgumentException("No valid Placement ID set");
			} else if (this.placementViewId == null || this.placementViewId.equals("invalid_placement_view_id")) {
				throw new IllegalArgumentException("No valid Placement View ID set");
			} else if (this.placementViewTime == -18999) {
				throw new IllegalArgumentException("No valid Placement View Time set");
			} else if (this.creativeFormatId == -4) {
				throw new IllegalArgumentException("No valid Creative Format ID set");
			} else if (this.layoutDataUrl == null || this.layoutDataUrl.equals("invalid_layout_url")) {
				throw new IllegalArgumentException("No valid Layout URL set");
			} else if (this.advertisements.size() <= 0) {
				throw new IllegalArgumentException("No advertisements added to placement");
			}

			return new Placement(placementId, placementViewId, placementViewTime,
					creativeFormatId, layoutDataUrl, abTestId, calloutText, advertisements, customization);
		}
	}
}
