/*
 * Base activity for screens with a left navigation drawer and a toolbar, styled from the default
 * shared preferences. onCreate picks one of two drawer layouts from the theme setting and colours
 * the toolbar from an "r,g,b" preference. On Lollipop and later it also colours the status bar at
 * 80% of each channel, then hooks a drawer toggle to the toolbar. Subclasses put content in
 * frameLayout and call setContainer after onCreate to fill the drawer. onPause and onStart keep
 * the analytics screen name across other screens.
 */
package com.dallalor.android.source;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

	private DrawerLayout drawerLayout;
	private LinearLayout drawerList;
	/**
	 * The content area that subclasses fill, found in onCreate.
	 */
	protected FrameLayout frameLayout;
	public String container;
	public Toolbar toolbar;
	// The analytics tracker is shared by every screen. The name this screen gave it is kept while
	// another screen is in front, and given back before the subclass's onStart sends a screen view.
	private String screenName;

	@Override
	protected void onStart() {
		super.onStart();
		if (screenName != null) {
			MainAppDelegate.getGaTracker().setScreenName(screenName);
		}
	}

	@Override
	protected void onPause() {
		screenName = MainAppDelegate.getGaTracker().get("&cd");
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// "black", which is also the default, and "gray" both use the base layout; any other value
		// selects the dark one.
		if(sharedPrefs.getString("theme","black").equals("black") || sharedPrefs.getString("theme","black").equals("gray")){
			setContentView(R.layout.navigation_drawer_base_layout);
		}else{
			setContentView(R.layout.navigation_drawer_base_layout_dark);
		}

		frameLayout = (FrameLayout) findViewById(R.id.content_frame);

		// Navigation bar coloring
		String[] colors = sharedPrefs.getString("nav_color","255,255,255").replace(" ", "").split(",");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Each channel is scaled by 0.8 and truncated; 255,128,0 becomes 204,102,0.
			int darkerColor = Color.rgb((int)(Integer.parseInt(colors[0]) * .8),(int)(Integer.parseInt(colors[1]) * .8),(int)(Integer.parseInt(colors[2]) * .8));
			window.setStatusBarColor(darkerColor);
		}

		toolbar = (Toolbar) findViewById(R.id.nav_toolbar);
		toolbar.setBackgroundColor(Color.rgb(Integer.parseInt(colors[0]),Integer.parseInt(colors[1]),Integer.parseInt(colors[2])));
		toolbar.setLogo(R.drawable.ic_logo);
		toolbar.setNavigationIcon(R.drawable.ic_drawer);
		toolbar.setTitle("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setPopupTheme(android.R.style.Theme_Material_Light);
		}
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
			    R.string.drawer_open, R.string.drawer_close) {

				@Override
				public void onDrawerOpened(View drawerView){
					super.onDrawerOpened(drawerView);
				}

				@Override
			    public void onDrawerClosed(View view) {
			        super.onDrawerClosed(view);
			    }
		};
		drawerLayout.setDrawerListener(drawerToggle);

		// Aligns the drawer icon with the drawer's current open or closed state.
		drawerToggle.syncState();

		// Assigned last in onCreate; setContainer adds to this view.
		drawerList = (LinearLayout) findViewById(R.id.left_drawer);
    }

	/**
	 * Call this only after onCreate, which assigns drawerList. An empty string selects the first
	 * stored container, or "" when none exist. A null argument throws here. Each call adds
	 * another view to the drawer.
	 */
	public void setContainer(String container){
		this.container = container;
		LinearLayout subNavigationView;

		if(!this.container.equals(""))
		{
			subNavigationView = new NavigationSlide(this).getView(this.container);
		}else {
			List<String> containers = MainAppDelegate.getDataSource().getAllContainers();
			if(containers.size()>0) {
				subNavigationView = new NavigationSlide(this).getView(containers.get(0));
			}else{
				subNavigationView = new NavigationSlide(this).getView("");
			}
		}

		drawerList.addView(subNavigationView);
	}

	public void closeNavigation(){
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, and leaves the screen only when the drawer is already
		// closed.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}
}
