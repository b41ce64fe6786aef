package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A fragment representing a single recipe page.
 */
public class RecipeSlidePageFragment extends Fragment {
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";

	/**
	 * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
	 */
	private int pageNum;
	
	/**
	 * These are static, so every create call overwrites them for all instances, and each fragment
	 * sees the last values passed in. Only the page number is kept per fragment, in its arguments.
	 */
	private static List<Recipe> values;
	private static String wnszNum;
	private static Context context;
	private static String baseURL = "file:///android_res/drawable/";
	private static String activeContainer;
	private static SharedPreferences sharedPrefs;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given page number.
	 */
	public static Fragment create(int pageNumber, List<Recipe> v, Context c, String container, String wnsz, SharedPreferences sp) {
		context = c;
		Fragment fragment = new RecipeSlidePageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		values = v;
		activeContainer = container;
		wnszNum = wnsz;
		sharedPrefs = sp;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page number comes from the arguments bundle, which the framework keeps when it
		// recreates the fragment.
		pageNum = getArguments().getInt(ARG_PAGE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the pager adds the returned view itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        return rootView;
    }
}
