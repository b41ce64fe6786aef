/*
 * Builds one scrollable story page as a tree of views created in code, from an article list and
 * settings that a static factory stores before the framework creates the fragment. The factory
 * writes the list, context, container name, ad zone, tracking path and preferences into static
 * fields; the page number travels in the fragment arguments and is read back in onCreate.
 * onCreateView then adds views to the layout's container top to bottom: lead image with an
 * optional play overlay, caption, title, byline between two rules, body text split around an
 * optional inline ad, sidebar, embedded iframe, gallery web page, map and comments rows, and a
 * footer ad. Tapping the overlay, the map row or the comments row builds an intent, through
 * ActionHandler or directly for the video player, carrying the same shared static values.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

/**
 * Page fragment whose static fields are shared by every instance, so all live pages read whatever
 * the latest create call stored, while each page keeps its own index in pageNum.
 */
public class StoryPageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";
    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int pageNum;
    /**
     * Article list indexed by pageNum; onCreateView reads one entry many times, so the index must
     * lie in range of the list set by the latest create call.
     */
    private static List<NewsArticle> values;
    /**
     * Context used to build every view, dialog and intent on the page, instead of the hosting
     * activity.
     */
    private static Context context;
    /**
     * Container name passed through unchanged to ActionHandler and to the video player intent
     * extras.
     */
    private static String activeContainer;
    private static String wnszNum;
    /**
     * Tracking path passed to every launched screen; the map and comments actions append "/" plus
     * the story title to it.
     */
    private static String pagePath;
    /**
     * Preferences holding "font_size" and "domain"; onCreateView treats null here as the signal
     * that create has not run in this process.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Stores all shared inputs in the static fields and only the page number in the arguments
     * Bundle, so a fragment rebuilt by the framework keeps its index. Each call overwrites the
     * values from earlier calls for every existing page.
     */
    public static Fragment create(int pageNumber, List<NewsArticle> articleList, Context appContext, String containerName, String wnszValue, SharedPreferences prefs, String trackerPath) {
        context = appContext;
        Fragment fragment = new StoryPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        values = articleList;
        activeContainer = containerName;
        wnszNum = wnszValue;
        sharedPrefs = prefs;

        pagePath = trackerPath;

        return fragment;
    }

    /**
     * Public no-argument constructor that the Fragment framework needs to recreate the fragment;
     * all setup goes through create and the arguments.
     */
    public StoryPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the index stored by create; getArguments is non-null only when the fragment came
        // from create or from framework restoration of it.
        pageNum = getArguments().getInt(ARG_PAGE);
    }

    /**
     * Appends child views to the container in a fixed order, and that order is the visual order of
     * the page. Returns null when no preferences are set.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout resource that'll be returned
        ViewGroup rootView = null;

        // Null preferences mean the static fields are unset, for example when the fragment is
        // restored without create; the activity is finished and a null view returned instead of
        // reading the empty statics.
        if(sharedPrefs == null)
        {
            getActivity().finish();

            return rootView;
        }

        // Inflated without attaching, as onCreateView must return the root and let the framework
        // attach it.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        LinearLayout layout1 = (LinearLayout) rootView.findViewById(R.id.container);

        RelativeLayout.LayoutParams irlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        /* Add the different content sections */

        // Font sizes
        String fontSize = sharedPrefs.getString("font_size", "normal");
        // Only the body size follows the "font_size" setting; title and author sizes are fixed.
        // Any value other than "small" or "large" keeps the body at 16.
        float bodyFontSize = 16.0f;
        float titleFontSize = 22.0f;
        float authorFontSize = 14.0f;

        if(fontSize.equals("small"))
        {
            bodyFontSize = 12.0f;
        }
        else if(fontSize.equals("large"))
        {
            bodyFontSize = 22.0f;
        }

        // Paddings and Margins
        int lPadding = 48;
        // Portrait values; landscape widens the side padding and the ad margins, and centres the
        // image by padding its container.
        int tPadding = 36;
        int iPadding = 12;
        int adMargin = 0;
        int iconPaddingH = 0;
        int iconPaddingV = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            lPadding = 192;
            tPadding = 36;
            iPadding = 12;
            adMargin = 192;

            // Set image margins in landscape mode
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            // A quarter of the screen width on each side leaves the image half the width: on a
            // 1920-pixel-wide screen each side gets 480 pixels.
            iconPaddingH = outMetrics.widthPixels / 4;
            iconPaddingV = tPadding;
        }

        // The full image wins; the thumbnail is used only when the image string is empty, and with
        // both empty no image block, overlay or caption is added.
        String image = values.get(pageNum).getImage();
        String shortCaption = values.get(pageNum).getShortCaption();

        if(image.equals("")) {
            image = values.get(pageNum).getThumbnail();
        }

        if(!image.equals("")) {

            RelativeLayout imgCon = new RelativeLayout(context);
            imgCon.setLayoutParams(irlp);
            imgCon.setPadding(iconPaddingH, iconPaddingV, iconPaddingH, 0);
            imgCon.setTag("1");

            ResizableImageView image1 = new ResizableImageView(context);
            image1.setLayoutParams(irlp);
            imgCon.addView(image1);

            // Glide fetches the image asynchronously into the view and shows the default thumbnail
            // until it arrives.
            Glide.with(this)
                    .load(image)
                    .placeholder(R.drawable.default_thumb)
                    .into(image1);

            // The play overlay is shown only for video stories and is the only tappable element on
            // the image.
            if (values.get(pageNum).checkVideo()) {
                float density = context.getResources().getDisplayMetrics().density;
                // Converts 44 density-independent units to pixels with rounding: at density 2.0
                // this gives (int)(88 + 0.5) = 88 pixels each way.
                int width = (int) (44 * density + 0.5f);
                int height = (int) (44 * density + 0.5f);

                RelativeLayout.LayoutParams iprlp = new RelativeLayout.LayoutParams(width, height);
                iprlp.addRule(RelativeLayout.CENTER_IN_PARENT, imgCon.getId());

                ImageView iconView = new ImageView(context);
                iconView.setLayoutParams(iprlp);
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_overlay));
                iconView.setAlpha(0.8f);

                imgCon.addView(iconView);

                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Video records are fetched from the data source at tap time by story ID,
                        // not when the page is built.
                        final List<Video> videos = MainAppDelegate.getDataSource().getVideo(values.get(pageNum).getStoryID());

                        // The first record decides the path: a title of "external" sends the first
                        // video's ID to ActionHandler as an external video action, ignoring any
                        // other records.
                        if(videos.get(0).getTitle().equals("external"))
                        {
                            ActionHandler aHandler = new ActionHandler(context);
                            Intent intent = aHandler.getSingleIntent("action_external_video", values.get(pageNum).getTitle() + "/External Video (video_" + videos.get(0).getVideoID() + "_story)", videos.get(0).getVideoID(), "", activeContainer, wnszNum, pagePath);
                            startActivity(intent);
                        } else {
                            // With several videos the user picks one from a dialog whose rows are
                            // the video titles in list order; with one, the player starts at once.
                            if (videos.size() > 1) {
                                List<String> buttonValues = new ArrayList<String>();

                                for (int i = 0; i < videos.size(); i++) {
                                    buttonValues.add(videos.get(i).getTitle());
                                }

                                //Convert to array
                                CharSequence[] vids = buttonValues.toArray(new CharSequence[buttonValues.size()]);

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Select a Video");
                                builder.setItems(vids, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int pos) {
                                        Intent intent = new Intent(context, ViewVideoPlayer.class);
                                        intent.putExtra("container", activeContainer);
                                        // The tracking title combines story title, chosen video
                                        // title and video ID, for example "Story/Clip
                                        // (video_42_story)" for ID 42.
                                        intent.putExtra("title", values.get(pageNum).getTitle() + "/" + videos.get(pos).getTitle() + " (video_" + videos.get(pos).getVideoID() + "_story)");
                                        intent.putExtra("adzone", wnszNum);
                                        intent.putExtra("video_url_hd", videos.get(pos).getHdURL());
                                        intent.putExtra("video_url_sd", videos.get(pos).getSdURL());
                                        intent.putExtra("caption_url", videos.get(pos).getCaptionURL());
                                        intent.putExtra("upload_id", videos.get(pos).getVideoID());
                                        intent.putExtra("trackerString", pagePath);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // Single-video branch; it passes the same extras as the dialog
                                // branch, using the first record.
                                Intent intent = new Intent(context, ViewVideoPlayer.class);
                                intent.putExtra("container", activeContainer);
                                intent.putExtra("title", values.get(pageNum).getTitle() + "/" + videos.get(0).getTitle() + " (video_" + videos.get(0).getVideoID() + "_story)");
                                intent.putExtra("adzone", wnszNum);
                                intent.putExtra("video_url_hd", videos.get(0).getHdURL());
                                intent.putExtra("video_url_sd", videos.get(0).getSdURL());
                                intent.putExtra("caption_url", videos.get(0).getCaptionURL());
                                intent.putExtra("upload_id", videos.get(0).getVideoID());
                                intent.putExtra("trackerString", pagePath);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }

            // The image container goes in before the caption so the caption sits directly under it
            // in the vertical layout.
            layout1.addView(imgCon);

            // The caption is added only when an image block exists and the short caption is not
            // empty.
            if(!shortCaption.equals(""))
            {
                TextView caption = new TextView(context);
                RelativeLayout.LayoutParams scrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                caption.setTextColor(Color.parseColor("#a2a2a2"));
                caption.setText(shortCaption);
                caption.setPadding(lPadding, iPadding, lPadding, 0);

                scrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, imgCon.getId());
                caption.setLayoutParams(scrlp);
                layout1.addView(caption);

            }
        }

        TextView title = new TextView(context);
        title.setLayoutParams(irlp);
        // The title string is parsed as HTML, so entities and simple tags in it are rendered
        // rather than shown raw.
        title.setText(Html.fromHtml(values.get(pageNum).getTitle()));
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(titleFontSize);
        title.setPadding(lPadding, tPadding, lPadding, tPadding);

        layout1.addView(title);

        // HR
        RelativeLayout.LayoutParams hrlpc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // Two 1-pixel-high params; the outer row carries the side padding and the inner line fills
        // the row, so the rule lines up with the text margins.
        RelativeLayout.LayoutParams hrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout hrCView = new LinearLayout(context);
        hrCView.setLayoutParams(hrlpc);
        hrCView.setPadding(lPadding, 0, lPadding, 0);

        View hrView = new View(context);
        hrView.setLayoutParams(hrlp);
        hrView.setBackgroundColor(Color.DKGRAY);

        hrCView.addView(hrView);

        layout1.addView(hrCView);

        String author = values.get(pageNum).getAuthor();

        // Native ad articles show "Sponsored" in place of the author; otherwise square brackets
        // are stripped, so "[Jane Doe]" becomes "Jane Doe".
        if(values.get(pageNum).checkNativeAd())
        {
            author = "Sponsored";
        }
        else
        {
            author = author.replace("[", "").replace("]", "");
        }

        TextView byLine = new TextView(context);
        byLine.setLayoutParams(irlp);
        // Author and date go into one HTML string so the date gets the lighter grey colour on the
        // same line.
        byLine.setText(Html.fromHtml(author + " <font color='#a2a2a2'>" + values.get(pageNum).getDate() + "</font>"), TextView.BufferType.SPANNABLE);
        byLine.setTextSize(authorFontSize);
        byLine.setPadding(lPadding, iPadding, lPadding, iPadding);

        layout1.addView(byLine);

        // HR
        LinearLayout hrCView2 = new LinearLayout(context);
        hrCView2.setLayoutParams(hrlpc);
        hrCView2.setPadding(lPadding, 0, lPadding, 0);

        View hrView2 = new View(context);
        hrView2.setLayoutParams(hrlp);
        hrView2.setBackgroundColor(Color.DKGRAY);

        hrCView2.addView(hrView2);

        layout1.addView(hrCView2);

        // Collects extra HTML to append to the body text: marker divs for slideshow and map, then
        // headed link lists for documents, links and related stories, in that order.
        String hArray = "";
        if(values.get(pageNum).checkSlideShow())
        {
            hArray += "<div class=\"gdm_split\"></div><div id=\"gdm_slide_show\"></div>";
        }

        if(!values.get(pageNum).getGAddress().equals(""))
        {
            hArray += "<div class=\"gdm_split\"></div><div id=\"gdm_map\"></div>";
        }

        if(values.get(pageNum).checkDocs())
        {
            // Each related list is fetched only when its flag is set, and a heading is written
            // only when the fetched list is non-empty.
            List<Document> documents = MainAppDelegate.getDataSource().getDocuments(values.get(pageNum).getStoryID());

            if(documents.size() > 0) {
                hArray += "<h3>Related Documents</h3><p>";

                for (int i = 0; i < documents.size(); i++) {
                    // Each entry becomes an anchor with its URL and title followed by a line
                    // break, all inside one paragraph per section.
                    hArray += "<a href=\"" + documents.get(i).getURL() + "\">" + documents.get(i).getTitle() + "</a><br />";
                }

                hArray += "</p>";
            }
        }

        if(values.get(pageNum).checkLinks())
        {
            List<Link> links = MainAppDelegate.getDataSource().getLinks(values.get(pageNum).getStoryID());

            if(links.size() > 0) {
                hArray += "<h3>Related Links</h3><p>";

                for (int i = 0; i < links.size(); i++) {
                    hArray += "<a href=\"" + links.get(i).getURL() + "\">" + links.get(i).getTitle() + "</a><br />";
                }

                hArray += "</p>";
            }
        }

        if(values.get(pageNum).checkRelated())
        {
            List<RelatedStory> relatedStories = MainAppDelegate.getDataSource().getRelatedStories(values.get(pageNum).getStoryID());

            if(relatedStories.size() > 0) {
                hArray += "<h3>Related Stories</h3><p>";

                for (int i = 0; i < relatedStories.size(); i++) {
                    hArray += "<a href=\"" + relatedStories.get(i).getURL() + "\">" + relatedStories.get(i).getTitle() + "</a><br />";
                }

                hArray += "</p>";
            }
        }

        // With nothing appended, two line breaks are added so the body text ends with extra space.
        if(hArray.equals(""))
        {
            hArray = "<br /><br />";
        }

        // The body arrives with escaped markup; decoding &lt;, &gt; and &quot; turns it back into
        // tags before Html.fromHtml parses it. Other entities are left for fromHtml.
        String text = values.get(pageNum).getText();
        text += hArray;
        text = text.replace("&lt;", "<");
        text = text.replace("&gt;", ">");
        text = text.replace("&quot;", "\"");

        // Ad rows use margins rather than padding, so in landscape the 192-pixel margin narrows
        // the white ad strip itself.
        LinearLayout.LayoutParams adlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adlp.setMargins(adMargin, 0, adMargin, 0);

        // A limit of 2 splits only at the first split marker, giving one part when the marker is
        // absent and two when present; any later markers stay inside the second part.
        String splitText[] = text.split("<div id=\"gdm_split\"></div>", 2);
        int numParts = splitText.length;

        // The first part is skipped when it is only whitespace, as when the body starts with the
        // marker.
        if(splitText[0].trim().length() > 0) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(irlp);
            textView.setPadding(lPadding, tPadding, lPadding, tPadding);
            textView.setText(Html.fromHtml(splitText[0]));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextSize(bodyFontSize);

            layout1.addView(textView);
        }

        // The sidebar is decoded the same way as the body and shown as a light grey box with
        // margins, placed after the first body part.
        if(!values.get(pageNum).getSidebar().equals(""))
        {
            LinearLayout.LayoutParams sblp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sblp.setMargins(lPadding, tPadding, lPadding, tPadding);

            String sidebarText = values.get(pageNum).getSidebar();
            sidebarText = sidebarText.replace("&lt;", "<");
            sidebarText = sidebarText.replace("&gt;", ">");
            sidebarText = sidebarText.replace("&quot;", "\"");

            TextView textView = new TextView(context);
            textView.setLayoutParams(sblp);
            textView.setPadding(tPadding, tPadding, tPadding, tPadding);
            textView.setText(Html.fromHtml(sidebarText));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // An ARGB value with full alpha, so the box background is opaque.
            textView.setBackgroundColor(0xffF5F5F5);
            textView.setTextSize(bodyFontSize);

            layout1.addView(textView);
        }

        // The inline ad row appears only when the split produced two parts, placing it between the
        // sidebar and the second body part.
        if(numParts > 1) {
            LinearLayout ymIC = new LinearLayout(context);
            ymIC.setBackgroundColor(Color.WHITE);
            ymIC.setLayoutParams(adlp);
            ymIC.setGravity(Gravity.CENTER_HORIZONTAL);

            // Ad view built with the inline placement ID from resources; the listener only logs a
            // failed display.
            YMPlacementView icView = new YMPlacementView.Builder(context)
                    .placementId(getString(R.string.yield_mo_id))
                    .listener(new YMPlacementListener() {
                        @Override
                        public void adDisplayed() {
                        }

                        @Override
                        public void adDisplayFailed(YMException e) {
                            Log.e("HERE", "AD DISPLAY FAILED: " + e.getLocalizedMessage());
                        }

                        @Override
                        public void adLeavesApp() {
                        }
                    })
                    .build();

            ymIC.addView(icView);

            layout1.addView(ymIC);
        }

        // The second body part follows the inline ad and gets the same padding, link handling and
        // font size as the first.
        if(numParts > 1) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(irlp);
            textView.setPadding(lPadding, tPadding, lPadding, tPadding);
            textView.setText(Html.fromHtml(splitText[1]));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextSize(bodyFontSize);

            layout1.addView(textView);
        }

        if(!values.get(pageNum).getEmbeddedHTML().equals("")) {
            // fromHtml then toString turns the escaped embed code into plain text whose content is
            // the raw markup, which is then searched for iframe attributes.
            String rawContent = Html.fromHtml(values.get(pageNum).getEmbeddedHTML()).toString();

            // Rescale an embedded iframe to the screen width
            if (rawContent.contains("iframe")) {
                // Uses the first width and height attributes in the markup; without both, no web
                // view is added at all.
                int rw = rawContent.indexOf("width=\"");
                int rh = rawContent.indexOf("height=\"");

                if (rw > -1 && rh > -1) {
                    // get the width value
                    rw += 7;
                    // The offsets move past the attribute prefixes, width=" being 7 characters and
                    // height=" 8, so they point at the first value character.
                    rh += 8;
                    // The closing quote is searched from one past the value start, so each value
                    // is taken to be at least one character long.
                    int rwe = rawContent.indexOf("\"", rw + 1);
                    String w = rawContent.substring(rw, rwe);

                    // get the height value
                    int rhe = rawContent.indexOf("\"", rh + 1);
                    String h = rawContent.substring(rh, rhe);

                    // get the correct screen width and % to size by
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // Screen width in density-independent units: 1080 pixels at density 2.625
                    // gives about 411.4.
                    float dw = dm.widthPixels / getResources().getDisplayMetrics().density;

                    // A percentage width is resolved against the screen width: "100%" becomes
                    // percent 1.0 and width 411 after rounding.
                    if (w.contains("%")) {
                        float percent = Integer.parseInt(w.replace("%", "")) * 0.01f;
                        w = String.valueOf(Math.round(dw * percent));
                    }

                    Log.e("HERE", w + " - " + h + " - " + dm.widthPixels + " - " + dw);

                    // Scales the height to keep the aspect ratio when both values are whole
                    // numbers: width 560, height 315 at screen width 411.4 gives about 231.4.
                    // Otherwise the height is kept as written.
                    String dh = h.matches("\\d+") && w.matches("\\d+") ? Float.toString(Integer.parseInt(h) * dw / Integer.parseInt(w)) : h;
                    // Rebuilds the full attribute text, prefix and closing quote included, so
                    // replace swaps the complete attribute.
                    String wAttr = rawContent.substring(rw - 7, rwe + 1);
                    String hAttr = rawContent.substring(rh - 8, rhe + 1);
                    // The width becomes the full screen width in density-independent units, so the
                    // frame spans the web view.
                    rawContent = rawContent.replace(wAttr, "width=\"" + Float.toString(dw) + "\"");
                    rawContent = rawContent.replace(hAttr, "height=\"" + dh + "\"");

                    LinearLayout.LayoutParams evlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Wrapped in a minimal page with zero body margin so the rescaled frame fills
                    // the view width.
                    rawContent = "<html><head><title>Embed</title><style type=\"text/css\">body { margin:0px; }</style></head><body>" + rawContent + "</body></html>";

                    final WebView embedView = new WebView(context);
                    embedView.setLayoutParams(evlp);
                    embedView.setPadding(lPadding, tPadding, lPadding, tPadding);
                    embedView.getSettings().setJavaScriptEnabled(true);
                    // After loading, the params are reset to full width and wrap-content height so
                    // the view can resize to the loaded content.
                    embedView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            LinearLayout.LayoutParams evlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            view.setLayoutParams(evlp);
                        }
                    });

                    layout1.addView(embedView);

                    // Loaded with an empty base URL and UTF-8; the view is added to the layout
                    // before loading starts.
                    embedView.loadDataWithBaseURL("", rawContent, "text/html", "UTF-8", null);
                }

            }
        }

        // One web view serves both featured images and slideshows, loading a gallery page from the
        // configured domain for this story.
        if(values.get(pageNum).checkFeatureImages() || values.get(pageNum).checkSlideShow())
        {
            LinearLayout.LayoutParams evlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final WebView img_gallery = new WebView(context);
            img_gallery.setLayoutParams(evlp);
            img_gallery.setPadding(lPadding, tPadding, lPadding, tPadding);
            img_gallery.getSettings().setJavaScriptEnabled(true);
            img_gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops parent views from intercepting touches so swipes inside the gallery
                    // reach the web view and not the page pager; returning false keeps normal
                    // handling.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            img_gallery.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // After loading, the height is set to a 16:9 ratio of the current width: 1080
                    // pixels wide gives 607.
                    int newHeight = (view.getWidth() * 9) / 16;

                    ViewGroup.LayoutParams layout = view.getLayoutParams();
                    layout.height = newHeight;
                    view.setLayoutParams(layout);
                }
            });

            layout1.addView(img_gallery);

            String domain = sharedPrefs.getString("domain", "");

            // The domain comes from preferences with an empty default; the story ID and v=2 are
            // query parameters.
            img_gallery.loadUrl("http://" + domain + "/templates/App_Slide_Show?sid=" + values.get(pageNum).getStoryID() + "&v=2");
        }

        // The map row is shown when the article has a non-empty address, the same test that added
        // the map marker to the body HTML.
        if(!values.get(pageNum).getGAddress().equals("")) {
            LinearLayout sc = new LinearLayout(context);
            sc.setLayoutParams(irlp);
            sc.setGravity(Gravity.CENTER_VERTICAL);
            sc.setOrientation(LinearLayout.HORIZONTAL);
            sc.setPadding(lPadding, tPadding, lPadding, tPadding);
            sc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decides between two map paths from the device maker and the package that
                    // installed the app; the installer name can be null, which counts as no store
                    // match.
                    boolean isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

                    String installerName = context.getApplicationContext().getPackageManager().getInstallerPackageName(context.getApplicationContext().getPackageName());
                    boolean fromAmazonStore = (installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia")) ? true : false;

                    // Only when neither check matches is the address passed to ActionHandler as a
                    // map action; otherwise a domain-hosted map page for the story opens through a
                    // URL action.
                    if (!isAmazonDevice && !fromAmazonStore) {
                        ActionHandler aHandler = new ActionHandler(context);
                        Intent intent = aHandler.getSingleIntent("action_get_map", "Map (map_" + values.get(pageNum).getStoryID() + ")", values.get(pageNum).getGAddress(), "", activeContainer, wnszNum, pagePath + "/" + values.get(pageNum).getTitle());
                        startActivity(intent);
                    } else {
                        String domain = sharedPrefs.getString("domain", "");

                        // The web fallback addresses the map by story ID, not by the address
                        // string.
                        String murl = "http://" + domain + "/templates/respSubStoryMapApps?storyid=" + values.get(pageNum).getStoryID();

                        ActionHandler aHandler = new ActionHandler(context);
                        Intent intent = aHandler.getSingleIntent("action_get_url", "Map (map_" + values.get(pageNum).getStoryID() + ")", murl, "false", activeContainer, wnszNum, pagePath + "/" + values.get(pageNum).getTitle());
                        startActivity(intent);
                    }
                }
            });
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView icon = new ImageView(context);
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_icon));
            icon.setLayoutParams(slp);
            icon.setPadding(0, 0, tPadding, 0);

            sc.addView(icon);

            TextView mapText = new TextView(context);
            mapText.setLayoutParams(slp);
            mapText.setText("View Map");
            mapText.setTextSize(20);
            mapText.setTypeface(null, Typeface.BOLD);

            sc.addView(mapText);

            layout1.addView(sc);
        }

        // The comments row appears only when the article allows comments; tapping it opens the
        // domain's comments page for the story as a URL action marked "external".
        if(values.get(pageNum).checkShowComments()) {
            LinearLayout sc = new LinearLayout(context);
            sc.setLayoutParams(irlp);
            sc.setGravity(Gravity.CENTER_VERTICAL);
            sc.setOrientation(LinearLayout.HORIZONTAL);
            sc.setPadding(lPadding, tPadding, lPadding, tPadding);
            sc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String domain = sharedPrefs.getString("domain", "");

                    ActionHandler aHandler = new ActionHandler(context);
                    Intent intent = aHandler.getSingleIntent("action_get_url", "Comments (comments_" + values.get(pageNum).getStoryID() + ")", "http://" + domain + "/templates/disqusCommentsDisplay?sid=" + values.get(pageNum).getStoryID(), "external", activeContainer, wnszNum, pagePath + "/" + values.get(pageNum).getTitle());
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView icon = new ImageView(context);
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.comment_icon));
            icon.setLayoutParams(slp);
            icon.setPadding(0, 0, tPadding, 0);

            sc.addView(icon);

            TextView commentsText = new TextView(context);
            commentsText.setLayoutParams(slp);
            commentsText.setText("View Comments");
            commentsText.setTextSize(20);
            commentsText.setTypeface(null, Typeface.BOLD);

            sc.addView(commentsText);

            layout1.addView(sc);

        }

        // The footer ad is always added last, after all optional sections, and uses the same
        // landscape margins as the inline ad.
        LinearLayout ymFooter = new LinearLayout(context);
        ymFooter.setBackgroundColor(Color.WHITE);
        ymFooter.setLayoutParams(adlp);
        ymFooter.setGravity(Gravity.CENTER_HORIZONTAL);

        // Uses the footer placement ID from resources; its listener ignores every event, so a
        // failed display leaves an empty white strip.
        YMPlacementView footerView = new YMPlacementView.Builder(context)
                .placementId(getString(R.string.yield_mo_footer_id))
                .listener(new YMPlacementListener() {
                    @Override
                    public void adDisplayed() {}

                    @Override
                    public void adDisplayFailed(YMException e) {}

                    @Override
                    public void adLeavesApp() {}
                })
                .build();


        ymFooter.addView(footerView);

        layout1.addView(ymFooter);

        // Return the inflated layout
        return rootView;
    }
}
