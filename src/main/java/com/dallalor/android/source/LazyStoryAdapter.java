package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;

import com.lanvalor.sdk.YMPlacementView;

import java.util.List;

/**
 * One story card per row of the headlines grid, with the breaking banner and the video or
 * slideshow icon.
 */
public class LazyStoryAdapter extends LazyCardAdapter<NewsArticle> {

	public LazyStoryAdapter(Activity a, List<NewsArticle> d, Context context, YMPlacementView icView, YMPlacementView footerView) {
		super(a, d, context, icView, footerView);
	}

	@Override
	String titleOf(NewsArticle story) {
		return story.getTitle();
	}

	@Override
	void bindCard(ViewHolder holder, NewsArticle story) {
		// Video takes precedence over slideshow.
		fill(holder, story.checkBreakingStatus(), story.checkVideo(), !story.checkVideo() && story.checkSlideShow(),
				story.getTitle(), story.getDate(), story.getThumbnail());
	}
}
