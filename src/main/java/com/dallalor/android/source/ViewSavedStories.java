/*
 * Lists the stories and recipes the user saved, reading the pipe-separated preference strings
 * "savedIDs" and "savedTitles" into two lists paired by index. displayList rebuilds the rows from
 * those lists. Tapping a title opens the matching pager. The X in a row removes that entry from
 * both lists, writes both strings back and rebuilds the view.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

public class ViewSavedStories extends BaseActivity {
    private Context context;
    private LinearLayout sub_container;

    /**
     * Kept the same length and order as savedIDs, because displayList reads the title at each ID's
     * index.
     */
    private List<String> savedTitles = new ArrayList<String>();
    private List<String> savedIDs = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.view_edit_locations, frameLayout);

        context = this;

        MainAppDelegate.getGaTracker().setScreenName("Saved Stories");

        sub_container = (LinearLayout) findViewById(R.id.itemContainer);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String st = sharedPrefs.getString("savedTitles", "");
        String si = sharedPrefs.getString("savedIDs", "");
        // split takes a regular expression, so the bar is escaped; an empty preference gives one
        // empty piece, which the loops below skip, leaving the list empty. The pairing relies on
        // both strings having the same count of non-empty pieces.
        String[] titleString = st.split("\\|");
        String[] idString = si.split("\\|");

        for (String t : titleString) {
            if (!t.equals(""))
                savedTitles.add(t);
        }

        for (String t : idString) {
            if (!t.equals(""))
                savedIDs.add(t);
        }

        displayList();


    }

    private void displayList() {
        // Clears the old rows first, so calling it again after a delete does not duplicate them.
        sub_container.removeAllViews();

        // With no saved IDs, a single help message takes the place of the rows.
        if (savedIDs.size() > 0) {
            for (int i = 0; i < savedIDs.size(); i++) {
                buildRow(savedIDs.get(i), savedTitles.get(i));
            }
        }
        else {
            TextView text = new TextView(this);
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text.setTextSize(16);
            text.setPadding(20, 10, 10, 20);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setText("You have not saved any stories. To save a story, press Menu - Save Story while viewing the story you wish to save.");
            text.setLayoutParams(p1);
            sub_container.addView(text);
        }

    }

    private void buildRow(final String savedID, final String savedTitle) {

        LinearLayout c = new LinearLayout(context);
        c.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        c.setBackgroundResource(R.drawable.playlist_tile_drag);
        c.setOrientation(LinearLayout.HORIZONTAL);
        c.setGravity(Gravity.CENTER_VERTICAL);


        TextView sortBtn = new TextView(this);
        // Width 0 with weights 0.80 and 0.20 gives the title four fifths of the row and the X the
        // rest.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.80f);
        sortBtn.setTextSize(20);
        sortBtn.setPadding(80, 6, 6, 6);
        sortBtn.setTypeface(Typeface.DEFAULT_BOLD);
        sortBtn.setText(savedTitle);
        sortBtn.setTag("999991");
        sortBtn.setLayoutParams(titleParams);


        sortBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewSavedStories.this);
                // Recipes are saved as "recipe_<id>" and reopen in the recipe pager.
                Intent intent = new Intent(ViewSavedStories.this, savedID.startsWith("recipe_") ? RecipeSlideActivity.class : ScreenSlideActivity.class);
                intent.putExtra("startPage", 0);
                intent.putExtra("container", "");
                intent.putExtra("title", savedTitle);
                // The prefix is removed before the ID is passed, so "recipe_42" opens the recipe
                // pager with "42", while other IDs go unchanged to the story pager.
                intent.putExtra("sid", savedID.replaceFirst("^recipe_", ""));
                // No container is known on this screen, so an empty one and the stored default ad
                // zone are passed.
                intent.putExtra("adzone", sharedPrefs.getString("default_adzone", ""));
                intent.putExtra("saved", "true");
                startActivity(intent);
            }
        });

        c.addView(sortBtn);


        TextView delete = new TextView(this);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.20f);
        delete.setTextSize(20);
        delete.setPadding(6, 6, 6, 6);
        delete.setGravity(Gravity.CENTER);
        delete.setTypeface(Typeface.DEFAULT_BOLD);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The ID is found by value, and the title at the same index is removed with it.
                // Duplicate IDs therefore lose the earliest entry.
                int posToRemoveID = savedIDs.indexOf(savedID);
                savedIDs.remove(posToRemoveID);

                int posToRemoveT = posToRemoveID;
                savedTitles.remove(posToRemoveT);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewSavedStories.this);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // The remaining IDs are joined with "|" and no trailing bar, so removing
                // "recipe_7" from "a|recipe_7|b" stores "a|b"; an emptied list stores an empty
                // string.
                String savedIDsText = "";
                for (int i = 0; i < savedIDs.size(); i++) {
                    if (i > 0)
                        savedIDsText += "|" + savedIDs.get(i);
                    else
                        savedIDsText = savedIDs.get(i);
                }

                String savedTitlesText = "";
                for (int i = 0; i < savedTitles.size(); i++) {
                    if (i > 0)
                        savedTitlesText += "|" + savedTitles.get(i);
                    else
                        savedTitlesText = savedTitles.get(i);
                }

                editor.putString("savedTitles", savedTitlesText);
                editor.putString("savedIDs", savedIDsText);
                editor.apply();

                // Rebuilding shows the help message once the last entry is gone.
                displayList();

            }
        });

        delete.setText("X");

        delete.setLayoutParams(deleteParams);
        c.addView(delete);


        sub_container.addView(c);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        switch(item.getItemId()) {
            // The home item is consumed with true and does nothing here; settings opens for a
            // result with request code 1.
            case android.R.id.home:
                break;
            case R.id.menu_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivityForResult(i, 1);
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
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
    public void onStart()
    {
        super.onStart();
        // Sends a screen view under the name set in onCreate.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
