/*
 * Turns a list of Scores into list rows, one game per row, showing status, date, both team names
 * and scores, optional team logos and a marker on the leading side. getView inflates a fresh row
 * for every position and fills it from the Scores item. It then compares the two scores as
 * integers, bolding the leader's name and score only when the game is finished.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class ScoresListAdapter extends ArrayAdapter<Scores> {

	Context context;
	
	/**
	 * resourceId goes to ArrayAdapter, but getView always inflates row_sports itself.
	 */
	public ScoresListAdapter(Context context, int resourceId, List<Scores> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	
	/*private view holder class*/
	private class ViewHolder {
		/**
		 * Only groups the row's view lookups; it is not stored on the view, so nothing is reused
		 * between calls.
		 */
		TextView statusView, dateView, homeNameView, homeScoreView, awayNameView, awayScoreView;
		ImageView homeIconView, awayIconView, homeIndicator, awayIndicator;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Scores rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call builds and searches a new row.
		View view = mInflater.inflate(R.layout.row_sports, null);
		ViewHolder holder = new ViewHolder();
		holder.statusView = (TextView) view.findViewById(R.id.status);
		holder.dateView = (TextView) view.findViewById(R.id.date);
		holder.homeNameView = (TextView) view.findViewById(R.id.t1_name);
		holder.homeScoreView = (TextView) view.findViewById(R.id.t1_score);
		holder.awayNameView = (TextView) view.findViewById(R.id.t2_name);
		holder.awayScoreView = (TextView) view.findViewById(R.id.t2_score);
		holder.homeIconView = (ImageView) view.findViewById(R.id.t1_icon);
		holder.awayIconView = (ImageView) view.findViewById(R.id.t2_icon);
		holder.homeIndicator = (ImageView) view.findViewById(R.id.t1_winner_indicator);
		holder.awayIndicator = (ImageView) view.findViewById(R.id.t2_winner_indicator);
		
		holder.statusView.setText(rowItem.getStatus());
		holder.dateView.setText(rowItem.getDate());
		holder.homeNameView.setText(rowItem.getHomeName());
		holder.homeScoreView.setText(rowItem.getHomeScore());
		holder.awayNameView.setText(rowItem.getAwayName());
		holder.awayScoreView.setText(rowItem.getAwayScore());
		
		// Only the home icon is checked; when it is empty both logos are hidden, otherwise both
		// are looked up.
		if(rowItem.getHomeIcon().equals(""))
		{
			holder.homeIconView.setVisibility(View.GONE);
			holder.awayIconView.setVisibility(View.GONE);
		}
		else
		{
			// Logo resources are named "sports_" plus the lowercased icon, so icon "ABC" gives
			// "drawable/sports_abc"; Locale.ENGLISH keeps the lowercasing the same under every
			// device locale.
			String logoHomeDrawable = "drawable/sports_" + rowItem.getHomeIcon().toLowerCase(Locale.ENGLISH);
			// getIdentifier returns 0 when no such drawable exists.
			int id = context.getResources().getIdentifier(logoHomeDrawable, null, context.getPackageName());
			holder.homeIconView.setImageResource(id);
			
			String logoAwayDrawable = "drawable/sports_" + rowItem.getAwayIcon().toLowerCase(Locale.ENGLISH);
			id = context.getResources().getIdentifier(logoAwayDrawable, null, context.getPackageName());
			holder.awayIconView.setImageResource(id);
		}
		// Markers and typefaces are reset before the comparison, and a tie matches neither branch
		// below, so both markers stay hidden and all text stays normal.
		holder.homeIndicator.setVisibility(View.INVISIBLE);
		holder.awayIndicator.setVisibility(View.INVISIBLE);
		
		holder.homeNameView.setTypeface(null, Typeface.NORMAL);
		holder.homeScoreView.setTypeface(null, Typeface.NORMAL);
		holder.awayNameView.setTypeface(null, Typeface.NORMAL);
		holder.awayScoreView.setTypeface(null, Typeface.NORMAL);
		
		// Both scores must be integer strings, or parseInt throws NumberFormatException. For
		// example, home "3" and away "1" show the home marker, with the home name and score bold
		// only when the status is exactly "FINAL".
		if(Integer.parseInt(rowItem.getHomeScore()) > Integer.parseInt(rowItem.getAwayScore())) {
			holder.homeIndicator.setVisibility(View.VISIBLE);
			holder.awayIndicator.setVisibility(View.INVISIBLE);
			if(rowItem.getStatus().equals("FINAL")) {
				holder.homeNameView.setTypeface(null, Typeface.BOLD);
				holder.homeScoreView.setTypeface(null, Typeface.BOLD);
			}
		}
		else if(Integer.parseInt(rowItem.getHomeScore()) < Integer.parseInt(rowItem.getAwayScore())) {
			holder.homeIndicator.setVisibility(View.INVISIBLE);
			holder.awayIndicator.setVisibility(View.VISIBLE);
			if(rowItem.getStatus().equals("FINAL")) {
				holder.awayNameView.setTypeface(null, Typeface.BOLD);
				holder.awayScoreView.setTypeface(null, Typeface.BOLD);
			}
		}
		
		return view;
	}
}
