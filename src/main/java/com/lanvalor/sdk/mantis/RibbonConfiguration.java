/*
 * Mutable settings for a ribbon: a mode, a background color, and two texts with their colors.
 * Fields start with usable defaults, and the setters store values without checks, including null.
 */
package com.lanvalor.sdk.mantis;

public class RibbonConfiguration {
	/**
	 * The parser uses REGULAR with only primary text, and PRICE_CHANGE with the original price as
	 * primary and the special price as secondary text.
	 */
	public enum RibbonMode {
		REGULAR,
		PRICE_CHANGE
	}

	private RibbonMode mode = RibbonMode.REGULAR;
	private int backgroundColor = 0xffdb1f1f;
	private String primaryText = "";
	private String secondaryText = "";
	private int primaryTextColor = 0xffffffff;
	private int secondaryTextColor = 0xffffffff;

	public RibbonMode getMode() {
		return mode;
	}

	public void setMode(RibbonMode mode) {
		this.mode = mode;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getPrimaryText() {
		return primaryText;
	}

	public void setPrimaryText(String text) {
		this.primaryText = text;
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public void setSecondaryText(String text) {
		this.secondaryText = text;
	}

	public int getPrimaryTextColor() {
		return primaryTextColor;
	}

	public void setPrimaryTextColor(int color) {
		this.primaryTextColor = color;
	}

	public int getSecondaryTextColor() {
		return secondaryTextColor;
	}

	public void setSecondaryTextColor(int color) {
		this.secondaryTextColor = color;
	}
}
