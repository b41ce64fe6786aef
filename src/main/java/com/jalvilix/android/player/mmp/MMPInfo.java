/*
 * Holds the outcome of parsing one MMP XML response: the video entries and the companion entries.
 * Each sits in its own list in the order added. The add methods append to the current list, and
 * the setters replace the list outright.
 */
package com.jalvilix.android.player.mmp;

import com.jalvilix.android.player.companion.Companion;

import java.util.ArrayList;
import java.util.List;

public class MMPInfo {
	private List<MMPVideoInfo> m_video_list = new ArrayList<MMPVideoInfo>();
	private List<Companion> m_companion_list = new ArrayList<Companion>();
	public void addOneVideo(MMPVideoInfo v) {
		this.m_video_list.add(v);
	}
	public void addOneCompanion(Companion c) {
		this.m_companion_list.add(c);
	}
	public List<MMPVideoInfo> getM_video_list() {
		return m_video_list;
	}
	public void setM_video_list(List<MMPVideoInfo> m_video_list) {
		this.m_video_list = m_video_list;
	}
	public List<Companion> getM_companion_list() {
		return m_companion_list;
	}
	public void setM_companion_list(List<Companion> m_companion_list) {
		this.m_companion_list = m_companion_list;
	}
	
	
}
