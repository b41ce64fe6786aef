package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;

import com.lanvalor.sdk.YMPlacementView;

import java.util.List;

/**
 * One recipe card per row of the recipes grid, in the story card layout (recipes have no breaking flag).
 */
public class LazyRecipeAdapter extends LazyCardAdapter<Recipe> {

	public LazyRecipeAdapter(Activity a, List<Recipe> d, Context context, YMPlacementView icView, YMPlacementView footerView) {
		super(a, d, context, icView, footerView);
	}

	@Override
	String titleOf(Recipe recipe) {
		return recipe.getTitle();
	}

	@Override
	void bindCard(ViewHolder holder, Recipe recipe) {
		// Video takes precedence over slideshow.
		fill(holder, false, recipe.checkVideo(), !recipe.checkVideo() && recipe.checkSlideShow(),
				recipe.getTitle(), recipe.getDate(), recipe.getThumbnail());
	}
}
