/*
 * Inbox screen that lists push notifications, opens the linked module or story on tap, and lets
 * the user delete selected items or clear them all. onCreate wires the listeners and starts
 * DownloadNotificationTask. The task refreshes the stored notifications from a JSON feed, keeping
 * each message's viewed flag. When the task finishes, getTags fetches the OneSignal tags; their
 * callback runs showList on the UI thread, which reloads storage, filters it and only then creates
 * the adapter. Until then adapter is null and the list is empty.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.dallalor.Notification;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxView extends BaseActivity {

	ListView inboxList;
	/**
	 * Created only in showList, and replaced each time it runs, so any earlier selection is
	 * dropped.
	 */
	InboxAdapter adapter;
	/**
	 * After showList, this is the very list the adapter shows. The click handler indexes it by row
	 * position, so the two must stay the same object.
	 */
	List<Notification> notifications;
	/**
	 * OneSignal tags keyed by alert category. While it is null, showList filters only by viewed
	 * status.
	 */
	JSONObject tagsObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen layout is inflated into the frameLayout container inherited from the base
		// activity.
		getLayoutInflater().inflate(R.layout.activity_inbox, frameLayout);
		this.setContainer("home");
		MainAppDelegate.getGaTracker().setScreenName("Inbox View");

		inboxList = (ListView) findViewById(R.id.inbox_list);
		// This first load is never shown. The download task reads it to remember which messages
		// were already viewed.
		notifications = MainAppDelegate.getDataSource()
				.getAllNotifications();

		inboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-empty app module takes precedence over a story id. When both are empty, or
				// the module lookup returns null, the tap does nothing.
				Notification n = notifications.get(position);
				if (!n.getAppModule().equals("")) {
					ButtonSetup module = MainAppDelegate.getDataSource().getSingleButtonFromTitle(n.getAppModule());
					if (module != null) {
						ActionHandler aHandler = new ActionHandler(InboxView.this);
						Intent pushIntent = aHandler.getSingleIntent(
								module.getAction(), module.getTitle(),
								module.getData(), module.getExtra(), "",
								module.getAdZone(), "Inbox View");
						startActivity(pushIntent);
					}
				} else if (!n.getStoryID().equals("")) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InboxView.this);
					// When no default ad zone has been saved, an empty string is passed on.
					String adZone = prefs.getString("default_adzone", "");
					String sid = n.getStoryID();
					String title = "";
					if(!n.getStoryTitle().equals("")) {
						title = n.getStoryTitle();
					}

					Intent pushIntent = new Intent(InboxView.this, ScreenSlideActivity.class);
					pushIntent.putExtra("startPage", 0);
					pushIntent.putExtra("sid", sid);
					pushIntent.putExtra("saved", "true");
					pushIntent.putExtra("container", container);
					pushIntent.putExtra("title", title);
					pushIntent.putExtra("adzone", adZone);
					startActivity(pushIntent);
				}
			}
		});
		// In modal multiple-choice mode, a long press starts an action mode, and every later check
		// change reports through onItemCheckedStateChanged.
		inboxList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		inboxList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// The title uses the ListView's own count, e.g. "2 Selected". The adapter's
				// highlight stays in step because each change toggles that position exactly once.
				final int checkedCount = inboxList.getCheckedItemCount();

				mode.setTitle(checkedCount + " Selected");
				adapter.toggleSelection(position);
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater menuInflater = mode.getMenuInflater();
				menuInflater.inflate(R.menu.inbox_delete, menu);
				getSupportActionBar().hide();
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returns false because the menu is not changed after creation.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean handled = false;
				// The delete action is matched by its title text, not by item id.
				if (item.getTitle().equals("Delete")) {
					SparseBooleanArray selected = adapter.getmSelectedIds();
					// Keys in a SparseBooleanArray are ascending, so walking from the last index
					// removes the highest positions first. For example, with 1 and 3 selected,
					// removing 3 first leaves item 1 where it was; removing 1 first would shift
					// the old item 3 to position 2.
					for (int i = (selected.size() - 1); i >= 0; i--) {
						if (selected.valueAt(i)) {
							Notification selectedItem = adapter.getItem(selected.keyAt(i));
							adapter.remove(selectedItem);
							// Marks the stored record viewed, keyed by its text, so showList
							// filters it out next time.
							MainAppDelegate.getDataSource().updateNotificationViewedStatus(selectedItem.getAlertText());

						}
					}

					// finish triggers onDestroyActionMode. Its removeSelection refreshes the list,
					// which adapter.remove does not do, and it replaces the array rather than
					// clearing it. selected therefore still holds every entry, so 3 chosen rows
					// give "3 items deleted."
					mode.finish();
					Toast.makeText(InboxView.this, selected.size() + " items deleted.", Toast.LENGTH_SHORT).show();

					handled = true;
				}
				return handled;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Drops the adapter's highlight state and restores the action bar that
				// onCreateActionMode hid.
				adapter.removeSelection();
				getSupportActionBar().show();
			}
		});

		DownloadNotificationTask mPushTask = new DownloadNotificationTask();
		// The task reads notifications on a background thread, so the field is loaded before the
		// task starts.
		mPushTask.execute();
	}

	/**
	 * Marks every stored notification viewed, so a later showList shows none. adapter.clearList
	 * empties the old list object, while the field now points to a new, separate empty list.
	 */
	private void clearAllNotifications() {
		MainAppDelegate.getDataSource().updateAllNotificationViewedStatus();
		notifications = new ArrayList<>();
		adapter.clearList();
	}

	@SuppressLint("InlinedApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.inbox, menu);
            return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only the clear item is handled here; every other item goes to the base activity.
		if(item.getItemId() == R.id.menu_inbox_clear) {
			new AlertDialog.Builder(this)
					.setTitle("Clear Notifications?")
					.setMessage("Are you sure you want to delete all notifications? This cannot be undone.")
					.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is deleted unless the user confirms. Cancel only dismisses
							// the dialog.
							clearAllNotifications();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void showList() {
		notifications = MainAppDelegate.getDataSource()
				.getAllNotifications();

		//Purge out notifications that are read or turned off from settings
		for(int i = notifications.size()-1; i >= 0; i--) { 
			Notification n = notifications.get(i);
			// Viewed items are always dropped. With tags, an item is also dropped if its category
			// has no tag or its tag is "false". A JSONException keeps the item.
			if (n.getViewed().equals("true")) {
				notifications.remove(i);
			} else if(tagsObject != null) {
				// For example, with tags {"Weather":"true","Sports":"false"}, a Weather item
				// stays, a Sports item is dropped, and a Live item is dropped because it has no
				// key.
				if(!tagsObject.has(n.getAlertCategory())) {
					notifications.remove(i);
				} else {
					try {
						if(tagsObject.getString(n.getAlertCategory()).equals("false")) {
							notifications.remove(i);
						}
					} catch (JSONException e) {

					}
				}
			}	    
		}

		adapter = new InboxAdapter(this, notifications);
		inboxList.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view for the screen name set on the tracker in onCreate.
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	public void getTags() {
		 // showList touches the ListView, so the callback posts it to the UI thread whatever
		 // thread it arrives on.
		 OneSignal.getTags(new OneSignal.GetTagsHandler() {
		    @Override
		    public void tagsAvailable(JSONObject tags) {
		      // Assigned before posting, so showList filters with these tags.
		      tagsObject = tags;
		      
		      runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                showList();
		            }
		        });
		      
		    }
		 });		 
	}

	/**
	 * Runs without arguments, and its Boolean result is ignored: getTags runs after both success
	 * and failure, so the stored list is shown even when the download fails.
	 */
	public class DownloadNotificationTask extends AsyncTask<String, Void, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// With no data source, nothing is fetched and the store is untouched.
			if(MainAppDelegate.getDataSource() != null) {
				
				int i;
				
				//Store list of current push messages and whether they've been read
				HashMap<String, String> currentPushArray = new HashMap<String, String>();
				for (i = 0; i < notifications.size(); i++) {
					currentPushArray.put(notifications.get(i).getAlertText(), notifications.get(i).getViewed());
				}
				
				try {
					// The feed file name is built from the lowercased call_letters string
					// resource.
					JSONObject jObject = jParser.parseJSON("https://data.stationfeed.example/Push/push_" + getString(R.string.call_letters).toLowerCase() + ".txt");
					// A null result leaves the store as it was and returns false.
					if (jObject != null) {
						// Every entry is checked first, so a malformed feed leaves the store as it
						// was. Everything is then deleted before inserting.
						JSONObject pushObj = jObject.getJSONObject("notifications");
						JSONArray pushArray = pushObj.getJSONArray("notification");
						for (i = 0; i < pushArray.length(); i++) {
							JSONObject check = pushArray.getJSONObject(i);
							for (String key : new String[] {"push_category", "push_date", "push_message", "push_title", "sid", "st", "mn"}) {
								// A missing key throws JSONException here, which skips to the
								// catch before anything is deleted.
								check.getString(key);
							}
						}
						MainAppDelegate.getDataSource().deleteAllNotifications();
						for (i = 0; i < pushArray.length(); i++) {
							JSONObject pushObject = pushArray.getJSONObject(i);
							//Set viewing status. If had been read before, then maintain status
							String viewed = "false";
							// Messages seen before keep their stored flag; new messages start as
							// unviewed.
							if(currentPushArray.containsKey(pushObject.getString("push_message"))) {
								viewed = currentPushArray.get(pushObject.getString("push_message"));
							}
							
							MainAppDelegate.getDataSource().createNotifications(
									pushObject.getString("push_category"),
									pushObject.getString("push_date"),
									pushObject.getString("push_message"),
									pushObject.getString("push_title"),
									pushObject.getString("sid"),
									pushObject.getString("st"),
									pushObject.getString("mn"),
									viewed);
						}
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		protected void onPostExecute(Boolean success) {
			// Runs on the UI thread once the background work ends.
			getTags();
		}
	}
}
