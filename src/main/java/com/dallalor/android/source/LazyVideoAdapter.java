package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;

import com.lanvalor.sdk.YMPlacementView;

import java.util.List;

/**
 * One video card per row of the video playlist grid, in the story card layout: title, duration,
 * thumbnail and the play icon.
 */
public class LazyVideoAdapter extends LazyCardAdapter<ViewVideoPlaylistJW.VideoItem> {

	public LazyVideoAdapter(Activity a, List<ViewVideoPlaylistJW.VideoItem> d, Context context, YMPlacementView icView, YMPlacementView footerView) {
		super(a, d, context, icView, footerView);
	}

	@Override
	String titleOf(ViewVideoPlaylistJW.VideoItem video) {
		return video.title;
	}

	@Override
	void bindCard(ViewHolder holder, ViewVideoPlaylistJW.VideoItem video) {
		fill(holder, false, true, false, video.title, video.duration, video.thumbnail);
	}
}
