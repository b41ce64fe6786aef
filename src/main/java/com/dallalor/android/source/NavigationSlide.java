/*
 * Builds a navigation panel as an expandable list whose groups are the data source's containers
 * and whose children are each container's buttons, with a synthetic Home group put in front unless
 * the current container is home. getView must run first, because it loads the shared preferences
 * and the items list that the adapter and both click listeners read. The listeners resolve a
 * tapped row by indexing that same list. Every tap ends in performBtnClick, which either opens a
 * screen through an intent or, when the button's data contains ".pdf", starts the DownloadFile
 * task. performBtnClick and the download task share one notification manager, one builder and
 * notification id 0, so the builder is created in performBtnClick before the task runs.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Although this class extends AnimatedExpandableListView, the list it shows is a separate
 * AnimatedExpandableListView created in getView; this instance supplies the context and the
 * getResources() used for the icon lookups.
 */
public class NavigationSlide extends AnimatedExpandableListView {
    /**
     * Groups in display order, with Home first when it is added. The adapter holds this same list,
     * so a group or child position from a listener indexes both the same way.
     */
    private List<GroupItem> items;
    private AnimatedExpandableListView listView;
    private Context context;
    /**
     * Set in performBtnClick before a download starts, then reused by DownloadFile to update the
     * notification with id 0.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Loaded in getView; the adapter's getGroupView reads it too, so getView has to run before any
     * group is drawn.
     */
    private SharedPreferences sharedPrefs;

    public NavigationSlide(Context c) {
        super(c);
        context = c;
    }

    /**
     * Returns a full-size container holding the nav list. _container names the active container,
     * whose group becomes startGroup and may be expanded at start. With the expandNavBar
     * preference off, groups toggle one at a time on tap; with it on, no group listener is set and
     * getGroupView keeps every multi-child group open.
     */
    public LinearLayout getView(String _container) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        LinearLayout navigationView = new LinearLayout(context);
        navigationView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        navigationView.setLayoutParams(layoutParams);

        items = new ArrayList<GroupItem>();
        // Index of the group for _container; it stays 0 when no container name matches.
        int startGroup = 0;

        //Build out the ArrayList of items to show

        List<String> containers = MainAppDelegate.getDataSource().getAllContainers();
        for (int i = 0; i < containers.size(); i++) {

            GroupItem item = new GroupItem();
            item.title = containers.get(i);

            if (containers.get(i).equals(_container)) {
                startGroup = i;
            }

            // Each button becomes a child carrying its ButtonSetup, which click handling later
            // passes to performBtnClick.
            List<ButtonSetup> values = MainAppDelegate.getDataSource().getButtonsForContainer(containers.get(i));

            for (int j = 0; j < values.size(); j++) {
                ChildItem child = new ChildItem();
                child.title = values.get(j).getTitle();
                child.data = values.get(j);
                item.items.add(child);
            }

            items.add(item);
        }

        // Home is inserted when the active container is not home, or when there are no containers
        // at all, so the list is never empty.
        if (
            (!_container.equals("home") || items.size() < 1)
        ) {
            //add in the default home so it's always available
            GroupItem homeitem = new GroupItem();
            homeitem.title = "Home";

            // The home button has action action_return_home and empty data, so performBtnClick
            // takes its home branch rather than the PDF branch.
            ButtonSetup homebtn = new ButtonSetup();
            homebtn.setTitle("Home");
            homebtn.setAction("action_return_home");
            homebtn.setData("");
            homebtn.setExtra("");
            homebtn.setAdZone("");
            homebtn.setContainer("");

            ChildItem homechild = new ChildItem();
            homechild.title = "Home";
            homechild.data = homebtn;
            homeitem.items.add(homechild);

            items.add(0, homeitem);

            // Inserting Home shifted every group down by one, so startGroup follows it. Example:
            // three containers with _container at index 2 give four items, and 4 > 3, so
            // startGroup becomes 3. With no containers only Home exists, 1 > 1 fails and
            // startGroup stays 0, pointing at Home. If nothing matched, startGroup moves from 0 to
            // 1, the first container.
            if ((items.size() > startGroup + 1)) startGroup++;
        }

        final NavListAdapter adapter = new NavListAdapter(context);
        adapter.setData(items);

        listView = new AnimatedExpandableListView(context);
        LinearLayout.LayoutParams expandableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(expandableLayoutParams);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView listView, final View view,
                                        final int groupPosition, final int childPosition, final long id) {

                // Looks up the ButtonSetup in the shared items list by the tapped positions;
                // returning false leaves the event unconsumed.
                ButtonSetup btn = items.get(groupPosition).items.get(childPosition).data;

                performBtnClick(btn);

                return false;
            }
        });
        // The default indicator is removed because getGroupView draws its own image into
        // list_indicator.
        listView.setGroupIndicator(null);

        // With expandNavBar off (the default when unset), only the active group opens at start,
        // and only when it has more than one child and the active container is not home. A
        // single-child group stays closed because tapping it runs its button instead.
        if (sharedPrefs.getBoolean("expandNavBar", false) == false) {

            //only expand the active group
            if ((items.get(startGroup).items.size() > 1) && !_container.equals("home")) listView.expandGroup(startGroup);

            // Returning true consumes every group tap, so the list never toggles by itself; this
            // handler chooses between running a lone child's button and an animated expand or
            // collapse.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {

                    //if there is only one child, perform its action instead
                    if (items.get(groupPosition).items.size() == 1) {
                        ButtonSetup btn = items.get(groupPosition).items.get(0).data;
                        performBtnClick(btn);
                    } else {

                        //get the ID of the correct drawable from res folder
                        int icon_expand = getResources().getIdentifier("ic_action_expand", "drawable", context.getPackageName());
                        int icon_collapse = getResources().getIdentifier("ic_action_collapse", "drawable", context.getPackageName());

                        // This indicator is the one inside the tapped group's row view, the same
                        // list_indicator image that getGroupView fills.
                        ImageView indicator = (ImageView)view.findViewById(R.id.list_indicator);

                        if (listView.isGroupExpanded(groupPosition)) {
                            listView.collapseGroupWithAnimation(groupPosition);
                            indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_expand));
                        } else {
                            listView.expandGroupWithAnimation(groupPosition);
                            indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_collapse));

                            //close any other open groups
                            for (int i=0; i<items.size(); i++) {
                                // After the tapped group is expanded, every other expanded group
                                // is collapsed with animation, so a tap leaves only the tapped
                                // group open.
                                if ((i != groupPosition) && (listView.isGroupExpanded(i))) {
                                    listView.collapseGroupWithAnimation(i);
                                    if (items.get(i).items.size() > 1) {
                                        indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_expand));
                                    }
                                }
                            };
                        }

                    }
                    return true;
                }
            });

        }
        navigationView.addView(listView);

        return navigationView;

    }

    /**
     * Supplies group and child rows from the list passed to setData, using each row's position as
     * its id.
     */
    private class NavListAdapter extends AnimatedExpandableListAdapter {
        private LayoutInflater inflater;
        private List<GroupItem> items;

        public NavListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the list by reference, so it must be set before the list view asks for rows;
         * getView passes the same list that the click listeners read.
         */
        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Binds a child row with the view-holder pattern: a new row is inflated and its title and
         * icon views are cached in a ChildHolder tag, while a recycled row reuses that tag.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            ChildItem item = getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.navigation_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.icon = (ImageView) convertView.findViewById(R.id.itemIcon);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.title.setText(item.title);
            // Visibility is reset on every bind because a recycled row may have been hidden by the
            // default case for an earlier child.
            holder.icon.setVisibility(View.VISIBLE);
            int icon_vid;
            int icon_map;
            int icon_radar;
            int icon_recipe;
            int icon_calendar;
            int icon_external;
            int icon_img;
            int icon_sports;
            int icon_weather;
            int icon_news;
            int icon_live;

            // Picks the icon from the button's action string, and several actions share one icon;
            // for example, both video actions use ic_icon_video. Any action not listed hides the
            // icon.
            switch (item.data.getAction()) {
                case "action_video_gallery":
                case "action_vod_player":
                    //for video or vod  player
                    icon_vid = getResources().getIdentifier("ic_icon_video", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_vid));
                    break;
                case "action_slide_show":
                case "action_image_gallery":
                case "action_image_gallery_full":
                    //for image gallery
                    icon_img = getResources().getIdentifier("ic_icon_imagegallery", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_img));
                    break;
                case "action_get_map":
                    //for get map
                    icon_map = getResources().getIdentifier("ic_icon_maps", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_map));
                    break;
                case "action_weather_radar":
                    //for weather_radar
                    icon_radar = getResources().getIdentifier("ic_icon_radar", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_radar));
                    break;
                case "action_recipes":
                    //for recipes
                    icon_recipe = getResources().getIdentifier("ic_icon_recipes", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_recipe));
                    break;
                case "action_community_today":
                case "action_community_calendar":
                    //for calendar
                    icon_calendar = getResources().getIdentifier("ic_icon_calendar", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_calendar));
                    break;
                case "action_get_url":
                    //for external source
                    icon_external = getResources().getIdentifier("ic_icon_externalsource", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_external));
                    break;
                case "action_live_stream":
                    //for live stream
                    icon_live = getResources().getIdentifier("ic_icon_livestream", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_live));
                    break;
                case "action_sports_list":
                    //for sports scores
                    icon_sports = getResources().getIdentifier("ic_icon_sportsscores", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_sports));
                    break;
                case "action_weather_currents":
                case "action_weather_currents_only":
                case "action_hourly_forecast":
                case "action_daily_forecast":
                    //for weather
                    icon_weather = getResources().getIdentifier("ic_icon_weather", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_weather));
                    break;
                case "action_headlines":
                    //for news
                    icon_news = getResources().getIdentifier("ic_icon_news", "drawable", context.getPackageName());
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon_news));
                    break;
                default:
                    //we don't have a real match
                    holder.icon.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds a group row with the same view-holder approach. The list_indicator image does
         * double duty: it shows the action icon for a single-child group, which acts as a button,
         * and an expand or collapse arrow for any other group.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupHolder holder;
            GroupItem item = getGroup(groupPosition);

            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.navigation_list_group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.indicator = (ImageView) convertView.findViewById(R.id.list_indicator);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.title.setText(item.title);

            int icon_vid;
            int icon_map;
            int icon_radar;
            int icon_recipe;
            int icon_calendar;
            int icon_external;
            int icon_news;
            int icon_live;
            int icon_img;
            int icon_sports;
            int icon_weather;

            //this item only has one
            if (item.items.size() == 1) {
                // Made visible again because a recycled row may have had it hidden by the default
                // case below or by the expandNavBar branch.
                holder.indicator.setVisibility(View.VISIBLE);

                //we have one button
                switch (item.items.get(0).data.getAction()) {
                    case "action_video_gallery":
                    case "action_vod_player":
                        //for video or vod player
                        icon_vid = getResources().getIdentifier("ic_icon_video", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_vid));
                        break;
                    case "action_slide_show":
                    case "action_image_gallery":
                    case "action_image_gallery_full":
                        //for image gallery
                        icon_img = getResources().getIdentifier("ic_icon_imagegallery", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_img));
                        break;

                    case "action_get_map":
                        //for get map
                        icon_map = getResources().getIdentifier("ic_icon_maps", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_map));
                        break;

                    case "action_weather_radar":
                        //for weather_radar
                        icon_radar = getResources().getIdentifier("ic_icon_radar", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_radar));
                        break;

                    case "action_recipes":
                        //for recipes
                        icon_recipe = getResources().getIdentifier("ic_icon_recipes", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_recipe));
                        break;
                    case "action_community_today":
                    case "action_community_calendar":
                        //for calendar
                        icon_calendar = getResources().getIdentifier("ic_icon_calendar", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_calendar));
                        break;
                    case "action_get_url":
                        //for external source
                        icon_external = getResources().getIdentifier("ic_icon_externalsource", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_external));
                        break;
                    case "action_live_stream":
                        //for live stream
                        icon_live = getResources().getIdentifier("ic_icon_livestream", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_live));
                        break;
                    case "action_sports_list":
                        //for sports scores
                        icon_sports = getResources().getIdentifier("ic_icon_sportsscores", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_sports));
                        break;
                    case "action_weather_currents":
                    case "action_weather_currents_only":
                    case "action_hourly_forecast":
                    case "action_daily_forecast":
                        //for weather
                        icon_weather = getResources().getIdentifier("ic_icon_weather", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_weather));
                        break;
                    case "action_headlines":
                        //for news
                        icon_news = getResources().getIdentifier("ic_icon_news", "drawable", context.getPackageName());
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_news));
                        break;
                    default:
                        //we don't have a real match
                        holder.indicator.setVisibility(View.GONE);
                }

            //Handle the groups that are still 'groups'
            } else {
                // With expandNavBar on, multi-child groups show no arrow and are forced open each
                // time they are drawn, by casting parent to the list view. In this mode getView
                // sets no group click listener.
                if (sharedPrefs.getBoolean("expandNavBar", false) == true) {

                    //we are always expanded
                    holder.indicator.setVisibility(View.GONE);
                    AnimatedExpandableListView mExpandableListView =  (AnimatedExpandableListView) parent;
                    mExpandableListView.expandGroup(groupPosition);

                } else {
                    holder.indicator.setVisibility(View.VISIBLE);

                    //get the ID of the correct drawable from res folder
                    int icon_expand = getResources().getIdentifier("ic_action_expand", "drawable", context.getPackageName());
                    int icon_collapse = getResources().getIdentifier("ic_action_collapse", "drawable", context.getPackageName());

                    // isExpanded comes from the list, so the arrow shows collapse while the group
                    // is open and expand while it is closed.
                    if (isExpanded) {
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_collapse));
                    } else {
                        holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, icon_expand));
                    }

                }

            }


            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * A group row: the container title and its children. The child list starts empty so that
     * getView can add to it.
     */
    private static class GroupItem {
        String title;
        List<ChildItem> items = new ArrayList<ChildItem>();
    }

    /**
     * A child row: its display title and the ButtonSetup that performBtnClick runs.
     */
    private static class ChildItem {
        String title;
        ButtonSetup data;
    }

    /**
     * Cached child row views, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class ChildHolder {
        TextView title;
        ImageView icon;
    }

    private static class GroupHolder {
        TextView title;
        ImageView indicator;
    }

    /**
     * Runs a button. Any data containing ".pdf" is downloaded, whatever the action. Otherwise the
     * home action restarts MainActivity, and every other action goes through the intent that
     * ActionHandler builds.
     */
    public void performBtnClick(ButtonSetup btn) {

        if (btn.getData().contains(".pdf")) {

            // The file name is the last slash-separated segment; for data a/b/c.pdf the toast
            // reads "Downloading c.pdf...".
            String[] fileName = btn.getData().split("/");
            Toast.makeText(context, "Downloading " + fileName[fileName.length-1] + "...", Toast.LENGTH_SHORT).show();
            // The manager and builder are stored in fields before the task starts, since
            // DownloadFile updates this notification through them.
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("Downloading " + fileName[fileName.length-1] + "...")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.ic_launcher);
            // Issues the notification
            mNotifyManager.notify(0, mBuilder.build());
            // The download runs off the main thread, and the full data string is its only URL
            // argument.
            new DownloadFile().execute(btn.getData());
        } else {

            if (btn.getAction().equals("action_return_home")) {
                //this item is a fake home button, just goto home
                Intent intent = new Intent(context, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought back and the
                // activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {

                Intent intent = new ActionHandler(context).getAction(btn, "");
                // ActionHandler's intent carries its settings as extras. openExternal set to the
                // string "true" means the url extra is opened with a view intent instead of this
                // intent.
                Bundle extras = intent.getExtras();

                if (extras.containsKey("openExternal")) {
                    if (extras.getString("openExternal").equals("true")) {
                        String url = extras.getString("url");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    context.startActivity(intent);
                }

                // The context is cast to Activity here, so this path needs an Activity context.
                // Any activity other than MainActivity is finished after launching, while
                // MainActivity stays and only closes its options menu.
                Activity activity = (Activity) context;
                if (!activity.getClass().getName().endsWith(".MainActivity")) {
                    activity.finish();
                } else {
                    MainActivity ma = (MainActivity) activity;
                    ma.closeOptionsMenu();
                }

            }
        }

    }

    /**
     * Downloads the URL into the public Downloads directory and reports progress through the
     * shared notification with id 0. doInBackground returns true on success and false on any
     * IOException.
     */
    class DownloadFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... sUrl) {

            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                // Content length in bytes; it is the denominator of the progress percentage.
                int fileSize = connection.getContentLength();

                String[] fileName = sUrl[0].split("/");
                // The saved file takes the URL's last path segment as its name, and a
                // FileOutputStream on an existing file replaces its contents.
                File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName[fileName.length - 1]);
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                int count = 0;
                long total = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    total += len1;
                    count++;
                    // Progress is published after every 100 reads of up to 1024 bytes. Example:
                    // with fileSize 500000 and full reads, total is 102400 after 100 reads, and
                    // 102400 * 100 / 500000 = 20 percent. total is a long, so total * 100 does not
                    // overflow an int.
                    if (count % 100 == 0) {
                        publishProgress((int) ((total * 100) / fileSize));
                    }
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();

                // A view intent for the saved PDF becomes the builder's content intent, so the
                // notification posted in onPostExecute opens the file when tapped.
                Uri path = Uri.fromFile(outputFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
                mBuilder.setContentIntent(resultPendingIntent);

                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread; calling notify again with id 0 updates the same
            // notification rather than adding another.
            mBuilder.setProgress(100, progress[0], false);
            mNotifyManager.notify(0, mBuilder.build());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // setProgress(0,0,false) removes the bar in both cases, and only the text differs. The
            // content intent is set only when the download succeeded.
            if (result) {
                mBuilder.setContentText("Download complete")
                        // Removes the progress bar
                        .setProgress(0,0,false);
            } else {
                mBuilder.setContentText("Error downloading file")
                        // Removes the progress bar
                        .setProgress(0,0,false);
            }

            Notification noti = mBuilder.build();
            // AUTO_CANCEL dismisses the notification when it is tapped, and ONLY_ALERT_ONCE stops
            // this final update from alerting again.
            noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

            mNotifyManager.notify(0, noti);

        }
    }



}
