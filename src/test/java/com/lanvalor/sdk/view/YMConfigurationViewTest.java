/*
 * Robolectric test of YMConfigurationView wrapped around a 40-row ListView. After SDK init it adds
 * the built view to the page and runs the SDK's services until a YMWrapperView appears under the
 * decor view. It then checks the header and footer placement heights, the header image request,
 * the click-through intent, and the header folding once the list reaches its end.
 */
package com.lanvalor.sdk.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanvalor.sdk.AdSdkTestSupport;
import com.lanvalor.sdk.YMWrapperContentView;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.YMWrapperView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The header/footer wrapper around an app's ListView (YMConfigurationView). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YMConfigurationViewTest {

	/**
	 * Runs after the test even when the test fails, so whatever AdSdkTestSupport set up is reset
	 * before the next test.
	 */
	@After
	public void tearDown() throws Exception {
		AdSdkTestSupport.reset();
	}

	@Test
	public void wrapsTheListWithHeaderAndFooterAds() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
		// visible() attaches the activity's window, which the decor-view searches and the drawing
		// below need.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		ListView list = new ListView(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("Story " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		FrameLayout page = new FrameLayout(activity);
		page.addView(list);
		activity.setContentView(page);
		page.addView(new YMConfigurationView.Builder(activity).mainScroller(list)
				.addPlacementId("1349119198842173795").addPlacementId("1349119198842173796").build());
		AdSdkTestSupport.runServicesUntil("the wrapper", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AdSdkTestSupport.find(activity.getWindow().getDecorView(), YMWrapperView.class) != null;
			}
		});
		AdSdkTestSupport.runServicesFor(1500);
		AdSdkTestSupport.draw(activity);
		YMWrapperView wrapper = AdSdkTestSupport.find(activity.getWindow().getDecorView(), YMWrapperView.class);
		// Child 0 is expected to be the header placement and child 2 the footer; any other child
		// order fails on these casts.
		YMWrapperPlacementView header = (YMWrapperPlacementView) wrapper.getChildAt(0);
		YMWrapperPlacementView footer = (YMWrapperPlacementView) wrapper.getChildAt(2);
		// phone: the header opens to 30 % of the width with the header image; the footer starts closed
		assertEquals(Math.round(wrapper.getWidth() * 0.3f), header.getHeight(), 2);
		assertEquals(0, footer.getHeight());
		assertEquals(1, AdSdkTestSupport.requests("/img/360x108/5E35B1.png").size());
		AdSdkTestSupport.find(header, YMWrapperContentView.class).performClick();
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://ads.adnetwork.example/v000/t_clk?cr=cr-w1&dest=https%3A%2F%2Fwww.example.com%2Fwrapper",
				opened.getDataString());
		// scrolled to the end (the frame's scroll dispatch stood in by a direct call): the header folds away; the
		// footer stays hidden, as the list holds no inline YMPlacementView to scroll past
		list.setSelection(rows.size() - 1);
		AdSdkTestSupport.runServicesFor(100);
		// onScrollChanged is called only after the 100 ms, once the selection has moved the list,
		// and the 300 ms after it give the header time to fold to zero.
		wrapper.onScrollChanged();
		AdSdkTestSupport.runServicesFor(300);
		assertEquals(0, header.getHeight());
		assertEquals(0, footer.getHeight());
	}
}
