/*
 * Shows stored notifications as inbox rows and tracks which rows the user has selected. getView
 * decodes the HTML-escaped title and text, maps each category code to a display label, reformats
 * the date, and shades selected rows. Selection is kept twice: a SparseBooleanArray keyed by
 * position, which getmSelectedIds hands out for deletion, and a list of position strings, which
 * getView reads for the highlight. selectView keeps the two in step. The list given to the
 * constructor is held both here and by the superclass, so clearList and remove change the caller's
 * list.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallalor.android.dallalor.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InboxAdapter extends ArrayAdapter<Notification> {
	
	/**
	 * The same List object passed to the superclass. getView reads it by position, and clearList
	 * and remove mutate it in place.
	 */
	List<Notification> notificationList;
	/**
	 * Selected positions mapped to true. This is the set the caller iterates when deleting.
	 */
	private SparseBooleanArray mSelectedIds;
	/**
	 * The same positions as decimal strings. Using String keeps remove(Object) matching by value;
	 * with boxed integers, remove(position) would remove by index instead.
	 */
	private ArrayList<String> mSelectedPositions;
	
	
	/**
	 * The layout id is 0 because getView inflates its own row layout rather than relying on the
	 * superclass.
	 */
	public InboxAdapter(Context context, List<Notification> notificationList) {
		super(context, 0, notificationList);
		mSelectedIds = new SparseBooleanArray();
		mSelectedPositions = new ArrayList<>();
		this.notificationList = notificationList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notification notification = notificationList.get(position);
		// A recycled row is reused as is. A new row is inflated unattached, because the ListView
		// adds it to the parent itself.
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.inbox_item_view, parent, false);
		}
		
		TextView alertTitle = (TextView) convertView.findViewById(R.id.notification_title);
		TextView alertDate = (TextView) convertView.findViewById(R.id.notification_date);
		TextView alertText = (TextView) convertView.findViewById(R.id.notification_text);
		TextView alertCategory = (TextView) convertView.findViewById(R.id.notification_category);
		
		
		// fromHtml runs twice. The first pass turns entities into markup, and the second renders
		// it. For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", which then shows a bold
		// "Hi".
		alertTitle.setText(Html.fromHtml(Html.fromHtml(notification.getAlertTitle()).toString()));
		alertText.setText(Html.fromHtml(Html.fromHtml(notification.getAlertText()).toString()));
		
		
		// Any code not listed, including an empty one, falls to the default label "Breaking News".
		String catString = "";
		switch (notification.getAlertCategory()) {
		case "Weather":
			catString = "Severe Weather";
			break;
		case "WxUpdates":
			catString = "Weather Forecast";
			break;
		case "General":
			catString = "Trending";
			break;
		case "Sports":
			catString = "Sports";
			break;
		case "Live":
			catString = "Live Reminders";
			break;
		default:
			catString = "Breaking News";
			break;
		}
		
		
		alertCategory.setText(catString);
		
		// The stored date must match this pattern. If parsing fails, the date text is
		// cleared. On output, the month keeps no padding, the day is
		// padded to two digits, and an hour of 02 becomes 2.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy hh:mm a", Locale.getDefault());
		// date stays null when parsing fails. The else branch below then clears the text so a
		// recycled row does not keep the previous row's date.
		Date date = null;
		try {
			date = sdf.parse(notification.getAlertDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date != null) {
			// For example, a stored "3/5/21 02:07 PM" shows as "3/05 2:07 PM", with the year
			// dropped. AM/PM markers follow the default locale, so parsing depends on it as well.
			SimpleDateFormat timeFormatter = new SimpleDateFormat("M/dd h:mm a", Locale.getDefault());
			String ad = timeFormatter.format(date);
			alertDate.setText(ad);
		} else {
			alertDate.setText("");
		}
		
		// Both branches set a colour because a recycled row keeps whatever background it last had.
		if(mSelectedPositions.contains(Integer.toString(position))) {
			convertView.setBackgroundColor(Color.parseColor("#deeff5"));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Empties the shared list and both selection stores, then refreshes the view once.
	 */
	public void clearList() {
		notificationList.clear();
		mSelectedPositions.clear();
		mSelectedIds.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Removes from the held list only. It neither calls notifyDataSetChanged nor updates the
	 * selection stores, so the view changes only on a later refresh.
	 */
	@Override
	public void remove(Notification object) {
		notificationList.remove(object);
	}

	/**
	 * SparseBooleanArray.get returns false for a missing key, so an unselected position becomes
	 * selected and a selected one is cleared.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedIds.get(position));
	}
	
	/**
	 * Swaps in new empty objects instead of clearing them, so an array obtained earlier from
	 * getmSelectedIds keeps its entries.
	 */
	public void removeSelection() {
		mSelectedIds = new SparseBooleanArray();
		mSelectedPositions = new ArrayList<>();
		notifyDataSetChanged();
	}
	
	/**
	 * Calling with true twice for one position stores the string twice; a later false then removes
	 * only one copy. toggleSelection always flips, so it never does this.
	 */
	public void selectView(int position, boolean value) {
		if (value) {
			mSelectedIds.put(position, value);
			mSelectedPositions.add(Integer.toString(position));
		} else {
			mSelectedIds.delete(position);
			mSelectedPositions.remove(Integer.toString(position));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live array, which stays valid until removeSelection replaces it.
	 */
	public SparseBooleanArray getmSelectedIds() {	
		return mSelectedIds;
	}

}
