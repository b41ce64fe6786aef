/*
 * Builds, in code, the scrollable page for one recipe out of a shared list. The create factory
 * puts the page index in the fragment's arguments and writes the list, context, container, zone,
 * preferences and tracker path into static fields, so every page reads whatever the most recent
 * create call stored. onCreate reads the index back, and onCreateView then appends views to the
 * layout's container in a fixed top-to-bottom order: image, title, divider, author and date,
 * divider, body text, slide show link and footer placement. The image and slide show parts can
 * launch video or slide show activities through intents.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;

import java.util.ArrayList;
import java.util.List;

public class RecipePageFragment extends Fragment {

    public static final String ARG_PAGE = "page";
    /**
     * Static and shared by every page, and overwritten by each create call, so all live pages
     * index into the list passed most recently.
     */
    private static List<Recipe> values;
    private static Context context;
    private static String activeContainer;
    private static String wnszNum;
    private static String pagePath;
    private static SharedPreferences sharedPrefs;
    
    /**
     * Index into values for this page, restored from the arguments in onCreate so it survives the
     * framework recreating the fragment.
     */
    private int pageNum;


    /**
     * Only the page number goes through the Bundle, and everything else is stored statically, so
     * create must run in this process before any page's onCreateView.
     */
    public static Fragment create(int pageNumber, List<Recipe> values, Context appContext, String container, String wnsz, SharedPreferences sPrefs, String trackerDir) {

        context = appContext;

        Fragment fragment = new RecipePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);

        RecipePageFragment.values = values;
        RecipePageFragment.activeContainer = container;
        RecipePageFragment.wnszNum = wnsz;
        RecipePageFragment.sharedPrefs = sPrefs;
        RecipePageFragment.pagePath = trackerDir;

        return fragment;
    }

    public RecipePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNum = getArguments().getInt(ARG_PAGE);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static fields are set only by create, so a null here means create has not run in
        // this process; the activity is finished and no view is returned.
        if(sharedPrefs == null) {
        	getActivity().finish();
        	return null;
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.container);
        RelativeLayout.LayoutParams irlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float fontHeader = 22;
        float fontMeta = 14;
        float fontBody = 16;

        // Only the body size follows the preference; header and meta stay at 22 and 14, and an
        // unrecognised value keeps the body at 16.
        String fontTypePref = sharedPrefs.getString("font_size", "normal");
        if(fontTypePref.equals("small"))
        	fontBody = 12;
        else if(fontTypePref.equals("normal"))
        	fontBody = 16;
        else if(fontTypePref.equals("large"))
        	fontBody = 22;

        int sidePadding = 48;
        int verticalPadding = 36;
        int metaPadding = 12;
        int metaMargin = 0;
        int imageMargin = 0;
        int imageMarginTop = 0;

        // Landscape widens the side padding and narrows the image to the middle half of the
        // screen, for example 1920 px wide gives 480 px of padding on each side.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sidePadding = 192;
            metaPadding = 12;
            metaMargin = 192;
            verticalPadding = 36;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            imageMargin = (outMetrics.widthPixels/4);
            imageMarginTop = verticalPadding;
        }
        
        // Falls back to the thumbnail when there is no full image, and the whole image block is
        // skipped when both are empty.
        String url = values.get(pageNum).getImage();
        if(url.equals(""))
        	url = values.get(pageNum).getThumbnail();
        
        if(!url.equals("")) {
        	RelativeLayout imgCon = new RelativeLayout(context);
	        imgCon.setLayoutParams(irlp);
	        imgCon.setPadding(imageMargin, imageMarginTop, imageMargin, 0);
	        // The RelativeLayout lets the play icon sit on top of the image, centred over it.
	        imgCon.setTag("1");
	        ResizableImageView image = new ResizableImageView(context);
	        image.setLayoutParams(irlp);
	        imgCon.addView(image);
	        Glide.with(this)
	        .load(url)
	        .placeholder(R.drawable.default_thumb)
	        .into(image);
	        
	        if(values.get(pageNum).checkVideo()) {
	        	final float scale = context.getResources().getDisplayMetrics().density;
	        	// Converts 44 dp to pixels and rounds to nearest; at density 2.0 this gives
	        	// 44*2+0.5 = 88.5, truncated to 88.
	        	int width = (int)(44 * scale + 0.5f);
	        	int height = (int)(44 * scale + 0.5f);
	        	RelativeLayout.LayoutParams iprlp = new RelativeLayout.LayoutParams(width, height);
	        	iprlp.addRule(RelativeLayout.CENTER_IN_PARENT, imgCon.getId());
	        	
	        	ImageView playIcon = new ImageView(context);
	        	playIcon.setLayoutParams(iprlp);
	        	playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_overlay));
	        	playIcon.setAlpha(0.8f);
	        	imgCon.addView(playIcon);
	        	
	        	playIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Videos are looked up by the recipe's RID when the icon is tapped, not
						// when the page is built. Entry 0 is read before the size is checked, so
						// at least one video must exist.
						final List<Video> vvalues = MainAppDelegate.getDataSource().getVideo(values.get(pageNum).getRID());
						// A first entry titled "external" takes precedence over any number of
						// entries and is handed to ActionHandler instead of the built-in player.
						if(vvalues.get(0).getTitle().equals("external")) {
							ActionHandler aHandler = new ActionHandler(context);
							Intent intent = aHandler.getSingleIntent("action_external_video", values.get(pageNum).getTitle()+"/External Video (video_"+vvalues.get(0).getVideoID()+"_recipe)", vvalues.get(0).getVideoID(), "", activeContainer, wnszNum, pagePath);
							startActivity(intent);
						} else if(vvalues.size() > 1) {
							// With several videos the user picks one by title. The dialog position
							// pos indexes the same list, because the items were added in list
							// order.
							List<String> listItems = new ArrayList<String>();
		                	
							for(int i = 0; i < vvalues.size(); i++)
		                		listItems.add(vvalues.get(i).getTitle());
		                	
		                	CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
			    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    			builder.setTitle("Select a Video");
			    			builder.setItems(items, new DialogInterface.OnClickListener() {
			    			    @Override
			    			    public void onClick(DialogInterface dialog, int pos) {         
			    			    	Intent intent = new Intent(context, ViewVideoPlayer.class);
									intent.putExtra("container", activeContainer);
									// Tracking title has the form recipe title, slash, video
									// title, then " (video_<id>_recipe)".
									intent.putExtra("title", values.get(pageNum).getTitle()+"/"+vvalues.get(pos).getTitle()+" (video_"+vvalues.get(pos).getVideoID()+"_recipe)");
									intent.putExtra("adzone", wnszNum);
									intent.putExtra("video_url_hd", vvalues.get(pos).getHdURL());
									intent.putExtra("video_url_sd", vvalues.get(pos).getSdURL());
									intent.putExtra("caption_url", vvalues.get(pos).getCaptionURL());
									intent.putExtra("upload_id", vvalues.get(pos).getVideoID());
									intent.putExtra("trackerString", pagePath);
									startActivity(intent);
			    			    }
			    			});
			    			
			    			AlertDialog alert = builder.create();
							alert.show();
		                } else {
		                	// Single non-external video plays directly with the same extras as the
		                	// dialog branch, using entry 0.
		                	Intent intent = new Intent(context, ViewVideoPlayer.class);
							intent.putExtra("container", activeContainer);
							intent.putExtra("title", values.get(pageNum).getTitle()+"/"+vvalues.get(0).getTitle()+" (video_"+vvalues.get(0).getVideoID()+"_recipe)");
							intent.putExtra("adzone", wnszNum);
							intent.putExtra("video_url_hd", vvalues.get(0).getHdURL());
							intent.putExtra("video_url_sd", vvalues.get(0).getSdURL());
							intent.putExtra("caption_url", vvalues.get(0).getCaptionURL());
							intent.putExtra("upload_id", vvalues.get(0).getVideoID());
							intent.putExtra("trackerString", pagePath);
							startActivity(intent);
		                }
					}
				});
	        }
	        
	        layout.addView(imgCon);
        }
        
        TextView title = new TextView(context);
        title.setLayoutParams(irlp);
        // Title is parsed as HTML so entities and inline tags in the stored title render as text
        // formatting.
        title.setText(Html.fromHtml(values.get(pageNum).getTitle()));
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(fontHeader);
        title.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        layout.addView(title);
        
        // Divider is a 1 px tall dark grey view inside a padded LinearLayout, so the line is inset
        // by sidePadding on both sides like the text.
        RelativeLayout.LayoutParams hrlpc = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        RelativeLayout.LayoutParams hrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout hrCView = new LinearLayout(context);
        hrCView.setLayoutParams(hrlpc);
        hrCView.setPadding(sidePadding, 0, sidePadding, 0);
        View hrView = new View(context);
        hrView.setLayoutParams(hrlp);
        hrView.setBackgroundColor(Color.DKGRAY);
        hrCView.addView(hrView);
        layout.addView(hrCView);
        
        // Square brackets are stripped from the stored author, for example "[Chef]" becomes
        // "Chef".
        String author = values.get(pageNum).getAuthor();
        author = author.replace("[", "");
        author = author.replace("]", "");
        
        TextView meta = new TextView(context);
        meta.setLayoutParams(irlp);
        // Author and date are joined in one HTML string so the date can be shown in a lighter
        // grey.
        meta.setText(Html.fromHtml(author+" <font color='#a2a2a2'>"+values.get(pageNum).getDate()+"</font>"), TextView.BufferType.SPANNABLE);
        meta.setTextSize(fontMeta);
        meta.setPadding(sidePadding, metaPadding, sidePadding, metaPadding);
        layout.addView(meta);
        
        hrCView = new LinearLayout(context);
        hrCView.setLayoutParams(hrlpc);
        hrCView.setPadding(sidePadding, 0, sidePadding, 0);
        hrView = new View(context);
        hrView.setLayoutParams(hrlp);
        hrView.setBackgroundColor(Color.DKGRAY);
        hrCView.addView(hrView);
        layout.addView(hrCView);
        
        String extrasString = "";
        // With a slide show, a marker div is appended, and otherwise two line breaks, so
        // extrasString is never empty when it reaches the body.
        if(values.get(pageNum).checkSlideShow())
        	extrasString += "<div class=\"gdm_split\"></div><div id=\"gdm_slide_show\"></div>";
       
        if(extrasString.equals(""))
        	extrasString = "<br /><br />";
        String body = "";
        
        body = "<b>Ingredients</b><p>"+values.get(pageNum).getIngredients()+"</p><b>Directions</b><p>"+values.get(pageNum).getDirections()+"</p>";
        
        body += extrasString;
        // The stored ingredients and directions contain escaped markup; turning &lt;, &gt; and
        // &quot; back into characters lets Html.fromHtml treat it as real tags, for example
        // "&lt;br&gt;" becomes "<br>".
        body = body.replace("&lt;", "<");
        body = body.replace("&gt;", ">");
        body = body.replace("&quot;", "\"");
        
        LinearLayout.LayoutParams lpAppsL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the footer block uses these margins, so in landscape it is inset by 192 on each
        // side while text uses padding instead.
        lpAppsL.setMargins(metaMargin, 0, metaMargin, 0);
        
        String regex = "<div id=\"gdm_split\"></div>";
		// The limit of 2 splits only at the first separator, so "A<sep>B<sep>C" yields "A" and
		// "B<sep>C" and the later separator stays in the second part.
		String[] separated = body.split(regex, 2);
		int pNum = separated.length;
        // The first part is shown only if it is not blank, the second (all text after the first
        // separator) only if a separator was found.
        if(separated[0].trim().length() > 0) {
			TextView tv = new TextView(context);
			tv.setLayoutParams(irlp);
			tv.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
			tv.setText(Html.fromHtml(separated[0]));
			// LinkMovementMethod makes anchors in the body text clickable.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setTextSize(fontBody);
			layout.addView(tv);
        }
        
        if(pNum > 1) {
			TextView tv = new TextView(context);
			tv.setLayoutParams(irlp);
			tv.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
			tv.setText(Html.fromHtml(separated[1]));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setTextSize(fontBody);
			layout.addView(tv);
        }
        
        // Slide show row is a horizontal icon and label; tapping anywhere on the row opens the
        // slide show, with the recipe title appended to the tracker path.
        if(values.get(pageNum).checkSlideShow()) {
	        LinearLayout sc = new LinearLayout(context);
	        sc.setLayoutParams(irlp);
	        sc.setGravity(Gravity.CENTER_VERTICAL);
	        sc.setOrientation(LinearLayout.HORIZONTAL);
	        sc.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
	        sc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionHandler aHandler = new ActionHandler(context);
					// Tracking label is "Slide Show (slideshow_<RID>)" and the RID also serves as
					// the identifier passed to the handler.
					Intent intent = aHandler.getSingleIntent("action_slide_show", "Slide Show (slideshow_"+values.get(pageNum).getRID()+")", values.get(pageNum).getRID(), values.get(pageNum).getTitle(), activeContainer, wnszNum, pagePath+"/"+values.get(pageNum).getTitle());
					startActivity(intent);
				}
			});
	        
	        android.widget.LinearLayout.LayoutParams lview = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        ImageView image = new ImageView(context);
	        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.slide_icon));
	        image.setLayoutParams(lview);
	        image.setPadding(0, 0, verticalPadding, 0);
	        sc.addView(image);
	        
	        TextView t = new TextView(context);
	        t.setLayoutParams(lview);
	        t.setText("View Slide Show");
	        t.setTextSize(20);
	        t.setTypeface(null, Typeface.BOLD);
	        sc.addView(t);
	        layout.addView(sc);
        }
        
        // Footer placement sits on a white, horizontally centred block at the end of the page,
        // after every content view.
        LinearLayout yMDMBlock = new LinearLayout(context);
    	yMDMBlock.setBackgroundColor(Color.WHITE);
    	yMDMBlock.setLayoutParams(lpAppsL);
    	yMDMBlock.setGravity(Gravity.CENTER_HORIZONTAL);
    	// The placement id comes from a string resource. The listener callbacks are empty, so
    	// display, failure and leaving the app have no effect on this page.
    	final YMPlacementView footerView = new YMPlacementView.Builder(context)
		.placementId(getString(R.string.yield_mo_footer_id))
		.listener(new YMPlacementListener() {
			@Override
			public void adDisplayed() {
			}
			@Override
			public void adDisplayFailed(YMException e) {
			}
			@Override
			public void adLeavesApp() {
			}
		})
		.build();
    	yMDMBlock.addView(footerView);
    	layout.addView(yMDMBlock);

        // The root view is returned, not the container, so the inflated layout around the
        // container stays in the hierarchy.
        return rootView;
    }

}
