package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvalor.sdk.YMPlacementView;

import java.util.List;

/**
 * One card per row of a story, recipe or video grid (the single-card successor of LazyNewsAdapter).
 * The placeholder rows titled "LanvaLor" and "LanvaLorFooter" host the in-list and footer ad
 * views. Taps are handled by the screen's RecyclerItemClickListener.
 */
public abstract class LazyCardAdapter<T> extends RecyclerView.Adapter<LazyCardAdapter.ViewHolder> {

	private Activity activity;
	private List<T> data;
	private Context context;
	private YMPlacementView icView, footerView;

	public LazyCardAdapter(Activity a, List<T> d, Context context, YMPlacementView icView, YMPlacementView footerView) {
		activity = a;
		data = d;
		this.context = context;
		this.icView = icView;
		this.footerView = footerView;
	}

	abstract String titleOf(T item);

	/** Fills a card row with fill(). */
	abstract void bindCard(ViewHolder holder, T item);

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		String title = titleOf(data.get(position));
		if (title.equals("LanvaLor")) {
			return 1;
		} else if (title.equals("LanvaLorFooter")) {
			return 2;
		}
		return 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		int layout = type == 1 ? R.layout.row_lanvalor : (type == 2 ? R.layout.row_lanvalor_footer : R.layout.row_news_card);
		return new ViewHolder(inflater.inflate(layout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type != 0) {
			// The ad view is moved into this row; a rebind after adDisplayed finds it already here.
			YMPlacementView ad = type == 1 ? icView : footerView;
			if (ad != null && ad.getParent() != holder.ymView) {
				if (ad.getParent() != null) {
					((ViewGroup) ad.getParent()).removeView(ad);
				}
				holder.ymView.addView(ad);
			}
			return;
		}
		bindCard(holder, data.get(position));
	}

	void fill(ViewHolder holder, boolean breaking, boolean play, boolean slide, String title, String date, String thumbnail) {
		holder.breaking_banner.setVisibility(breaking ? View.VISIBLE : View.GONE);
		holder.playIcon.setVisibility(play ? View.VISIBLE : View.GONE);
		holder.slideIcon.setVisibility(slide ? View.VISIBLE : View.GONE);
		holder.title.setText(Html.fromHtml(title));
		holder.date.setText(date);
		if (!thumbnail.trim().equals("")) {
			Glide.with(context).load(thumbnail)
				.placeholder(R.drawable.default_thumb).into(holder.thumb_image);
		} else {
			holder.thumb_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_thumb));
		}
	}

	/**
	 * Card rows fill the first card of row_news_card; ad rows fill only ymView.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout ymView;
		TextView title, date;
		ImageView thumb_image, breaking_banner, playIcon, slideIcon;

		ViewHolder(View v) {
			super(v);
			ymView = (LinearLayout) v.findViewById(R.id.adView);
			title = (TextView) v.findViewById(R.id.title);
			date = (TextView) v.findViewById(R.id.date);
			thumb_image = (ImageView) v.findViewById(R.id.list_image);
			breaking_banner = (ImageView) v.findViewById(R.id.breaking_banner);
			playIcon = (ImageView) v.findViewById(R.id.play_icon);
			slideIcon = (ImageView) v.findViewById(R.id.slide_icon);
		}
	}

}
