/*
 * Supplies a news list whose rows are each a list of NewsArticle. A row whose first article has
 * the title "LanvaLor" or "LanvaLorFooter" gets its own layout, and only the adView container is
 * looked up for it. Every other row shows up to two article cards side by side. Views are cached
 * per row in a ViewHolder stored as the row's tag. Tapping a card passes the article's placement
 * to showStoryOnClick only when the supplied context is a ViewHeadlines.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class LazyNewsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Each inner list is one row. Its first element decides the row type, so it must be non-empty,
	 * and articles after the second are never shown.
	 */
	private List<List<NewsArticle>> data;
	/**
	 * Static, so it is shared by every instance, and each constructor call replaces it with the
	 * newest activity's inflater.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Used for Glide loads, default drawables and click dispatch.
	 */
	private Context context;

	public LazyNewsAdapter(Activity a, List<List<NewsArticle>> d, String fname, Context context) {
		activity = a;
		data = d;
		this.context = context;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public List<NewsArticle> getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		List<NewsArticle> story = data.get(position);
		if (story.get(0).getTitle().equals("LanvaLor")) {
			return 1;
		} else if (story.get(0).getTitle().equals("LanvaLorFooter")) {
			return 2;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		ViewHolder holder;
		boolean isLoaded = false;
		// ListView recycles a view only into a row of the same type, so a reused view's tag always
		// holds a holder built for that type.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = inflater.inflate(R.layout.row_news_card, parent,
						false);
				holder.card = (RelativeLayout) convertView
						.findViewById(R.id.thumbnail);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.thumb_image = (ImageView) convertView
						.findViewById(R.id.list_image);
				holder.breaking_banner = (ImageView) convertView
						.findViewById(R.id.breaking_banner);
				holder.playIcon = (ImageView) convertView
						.findViewById(R.id.play_icon);
				holder.slideIcon = (ImageView) convertView
						.findViewById(R.id.slide_icon);
				holder.card2 = (RelativeLayout) convertView
						.findViewById(R.id.thumbnail2);
				holder.title2 = (TextView) convertView.findViewById(R.id.title2);
				holder.date2 = (TextView) convertView.findViewById(R.id.date2);
				holder.thumb_image2 = (ImageView) convertView
						.findViewById(R.id.list_image2);
				holder.breaking_banner2 = (ImageView) convertView
						.findViewById(R.id.breaking_banner2);
				holder.playIcon2 = (ImageView) convertView
						.findViewById(R.id.play_icon2);
				holder.slideIcon2 = (ImageView) convertView
						.findViewById(R.id.slide_icon2);
			} else if (type == 1) {
				convertView = inflater.inflate(R.layout.row_lanvalor, parent,
						false);
				// For types 1 and 2, only this container is looked up, and the binding loop below
				// fills nothing for them.
				holder.ymView = (LinearLayout)  convertView.findViewById(R.id.adView);	
			} else if (type == 2) {
				convertView = inflater.inflate(R.layout.row_lanvalor_footer, parent,
						false);
				holder.ymView = (LinearLayout)  convertView.findViewById(R.id.adView);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			isLoaded = true;
		}

		// Article 0 fills the first card and article 1 the second. Later articles are skipped.
		List<NewsArticle> tempList = getItem(position);
		for (int i = 0; i < tempList.size(); i++) {
			final NewsArticle story = tempList.get(i);
			if (type == 0) {

				if (i == 0) {
					// Icons are reset before being shown again because a recycled row may still
					// show the previous article's icon. A video icon takes precedence over the
					// slideshow icon.
					holder.playIcon.setVisibility(View.GONE);
					holder.slideIcon.setVisibility(View.GONE);
					if (tempList.size() < 2) {
						holder.card2.setVisibility(View.GONE);
					}
					if (story.checkBreakingStatus()
							&& holder.breaking_banner != null) {
						holder.breaking_banner.setVisibility(View.VISIBLE);
					} else {
						holder.breaking_banner.setVisibility(View.GONE);
					}
					if (story.checkVideo()) {
						holder.playIcon.setVisibility(View.VISIBLE);
					} else if (story.checkSlideShow()) {
						holder.slideIcon.setVisibility(View.VISIBLE);
					}
					holder.title.setText(Html.fromHtml(story.getTitle()));
					holder.date.setText(story.getDate());
					// A blank or whitespace-only thumbnail trims to "". Glide.clear then cancels
					// any pending load for this recycled view so it cannot overwrite the default
					// image set next.
					if(!story.getThumbnail().trim().equals("")) {
						Glide.with(context).load(story.getThumbnail())
							.placeholder(R.drawable.default_thumb).into(holder.thumb_image);
					} else {
						Glide.clear(holder.thumb_image);
						holder.thumb_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_thumb));
					}
					// A new listener is set on each bind and captures this row's article, so a
					// recycled card opens its current story.
					holder.card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(LazyNewsAdapter.this.context instanceof ViewHeadlines) {
								((ViewHeadlines)LazyNewsAdapter.this.context).showStoryOnClick(story.getPlacement());
							}
						}
					});

				} else if (i == 1) {
					// Same binding as the first card, applied to the second card's views.
					holder.playIcon2.setVisibility(View.GONE);
					holder.slideIcon2.setVisibility(View.GONE);
					if (story.checkBreakingStatus()
							&& holder.breaking_banner2 != null) {
						holder.breaking_banner2.setVisibility(View.VISIBLE);
					} else {
						holder.breaking_banner2.setVisibility(View.GONE);
					}
					if (story.checkVideo()) {
						holder.playIcon2.setVisibility(View.VISIBLE);
					} else if (story.checkSlideShow()) {
						holder.slideIcon2.setVisibility(View.VISIBLE);
					}
					holder.title2.setText(Html.fromHtml(story.getTitle()));
					holder.date2.setText(story.getDate());
					if(!story.getThumbnail().trim().equals("")) {
						Glide.with(context).load(story.getThumbnail())
							.placeholder(R.drawable.default_thumb).into(holder.thumb_image2);
					} else {
						Glide.clear(holder.thumb_image2);
						holder.thumb_image2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_thumb));
					}
					// card2 is made visible here. A row with one article hides it when binding the first.
					holder.card2.setVisibility(View.VISIBLE);
					holder.card2
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(LazyNewsAdapter.this.context instanceof ViewHeadlines) {
										((ViewHeadlines)LazyNewsAdapter.this.context).showStoryOnClick(story.getPlacement());
									}
								}
							});
				}
			}

		}

		return convertView;
	}

	/**
	 * Holds the card views for type 0 rows, or only ymView for the other types; fields that do not
	 * apply to a row's type stay null.
	 */
	static class ViewHolder {
		LinearLayout ymView;
		RelativeLayout card;
		TextView title;
		TextView date;
		ImageView thumb_image;
		ImageView breaking_banner;
		ImageView playIcon;
		ImageView slideIcon;
		RelativeLayout card2;
		TextView title2;
		TextView date2;
		ImageView thumb_image2;
		ImageView breaking_banner2;
		ImageView playIcon2;
		ImageView slideIcon2;
	}

}
