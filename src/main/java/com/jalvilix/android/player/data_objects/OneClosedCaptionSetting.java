package com.jalvilix.android.player.data_objects;

import java.io.Serializable;

/**
 * One closed caption track of a video: its file format (such as DFXP), language code and URL.
 * Kept in the Serializable PlayerSetting.
 */
public class OneClosedCaptionSetting implements Serializable{
	private static final long serialVersionUID = 1L;
	private String format;
	private String language;
	private String url;

	public OneClosedCaptionSetting(String format, String language, String url){
		this.format = format;
		this.language = language;
		this.url = url;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public String getUrl() {
		return url;
	}
}
