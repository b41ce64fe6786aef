/*
 * Holds one companion ad's fields as strings, along with an int type that is set at construction
 * and is expected to be TYPE_MMP or TYPE_VAST. A companion counts as usable once it has a static
 * resource. Both setM_height and setM_hieght write the same height field.
 */
package com.jalvilix.android.player.companion;

public class Companion {

	public static final int   TYPE_MMP  = 1; 
	public static final int   TYPE_VAST = 2;
	
	private int m_type;
	private String m_id;
	private String m_width;
	private String m_hieght;
	private String m_static_resource;
	private String m_static_type;
	private String m_click_url;

	public Companion(int type) {
		m_type = type;
	}

	/**
	 * Validity depends only on the static resource being set. Id, size, type and click URL may all
	 * still be null.
	 */
	public boolean isValid() {
		return m_static_resource != null;
	}

	public int getM_type() {
		return m_type;
	}

	
	public void setM_type(int m_type) {
		this.m_type = m_type;
	}

	
	public String getM_static_resource() {
		return m_static_resource;
	}

	public void setM_static_resource(String m_static_resource) {
		String new_url = m_static_resource.replaceAll("\\s", "");
		this.m_static_resource = new_url;
	}

	
	public String getM_static_type() {
		return m_static_type;
	}

	
	public void setM_static_type(String m_static_type) {
		this.m_static_type = m_static_type;
	}

	
	public String getM_click_url() {
		return m_click_url;
	}

	
	public void setM_click_url(String m_click_url) {
		this.m_click_url = m_click_url;
	}
	
	public void setM_id(String value) {
		m_id = value;
		
	}
	public void setM_width(String value) {
		m_width = value;
		
	}
	public void setM_height(String value) {
		m_hieght = value;
		
	}

	
	public String getM_hieght() {
		return m_hieght;
	}

	
	public void setM_hieght(String m_hieght) {
		this.m_hieght = m_hieght;
	}
	
	public String getM_id() {
		return m_id;
	}
	
	public String getM_width() {
		return m_width;
	}
	
}
