/*
 * Tests of the TV-provider sign-in gate in front of protected video 1004, against stub servers.
 * setUp clears AdobePassAgent's static m_agent field through reflection, so getExistentAgent
 * starts out null and each test creates its own agent. pickProvider plays the video and waits for
 * the popup of provider buttons. After a click on a button, signInAtTheProvider waits until the
 * agent has a current provider, then injects the web view's success. That order is needed because
 * the delegate only exists once the login has started. The tests then check the content path, the
 * authentication state, or the failure event that PlayerTestSupport.Events records.
 */
package com.jalvilix.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/** The TV-provider sign-in gate in front of a protected video (video 1004 has an mvpd access rule). */
@RunWith(RobolectricTestRunner.class)
public class AdobePassGateTest {

	/**
	 * Created anew for each test by PlayerTestSupport; the player is embedded in it and events
	 * receives the player's event ids.
	 */
	private Activity activity;
	private JalvilixPlayer player;
	private PlayerTestSupport.Events events;

	@Before
	public void setUp() throws Exception {
		// m_agent is static and would carry over between tests; nulling it makes getExistentAgent
		// return null until the next play creates an agent.
		java.lang.reflect.Field agent = AdobePassAgent.class.getDeclaredField("m_agent");
		agent.setAccessible(true);
		agent.set(null, null);
		activity = PlayerTestSupport.activity();
		events = new PlayerTestSupport.Events();
		player = PlayerTestSupport.embed(activity, events);
		// Clears the log so requestedPath sees only this test's requests.
		StubServers.clearRequests();
	}

	@Test
	public void protectedVideoPlaysAfterTheViewerPicksAProviderAndSignsIn() throws Exception {
		List<Button> providers = pickProvider();
		// Labels are listed in layout order, which is the order of the providers in the config
		// served for this requester.
		assertEquals("[DISH Network, AT&T U-verse, Optimum]", labels(providers));
		providers.get(0).performClick();
		signInAtTheProvider();
		// The content starts only once sign-in succeeded, so its path is the proof that the gate
		// opened.
		PlayerTestSupport.waitForPath(player, "newscast_500");
		assertTrue(player.mVideoInfo.isAuthenticated());
		assertEquals("Dish", AdobePassAgent.getExistentAgent().getCurrentMvpd());
		assertFalse(latestPopup().isShowing());

		final List<Integer> statuses = new ArrayList<Integer>();
		// The listener collects every status reported; the wait ends once STATUS_LOGOUT_FINISHED
		// is among them.
		AdobePassAgent.getExistentAgent().logout(new AdobePassAgent.CallbackListener() {
			public void onStatusChange(int status, int errorId, Bundle data) {
				statuses.add(status);
			}
		});
		PlayerTestSupport.waitUntil("the logout", new Callable<Boolean>() {
			public Boolean call() {
				return statuses.contains(AdobePassAgent.STATUS_LOGOUT_FINISHED);
			}
		});
	}

	@Test
	public void providerThatDoesNotCarryTheChannelIsReportedAsALoginFailure() throws Exception {
		// The third provider does not carry the channel, so sign-in ends with event 501 instead of
		// playback.
		pickProvider().get(2).performClick();
		signInAtTheProvider();
		PlayerTestSupport.waitUntil("the failure event", new Callable<Boolean>() {
			public Boolean call() {
				return events.has(501);
			}
		});
		assertNull(PlayerTestSupport.path(player));
		assertFalse(player.mVideoInfo.isAuthenticated());
	}

	@Test
	public void videoWithoutTheMvpdRulePlaysWithoutTheGate() throws Exception {
		PlayerTestSupport.playById(player, activity, "1001", adobeSetting());
		// Video 1001 has no mvpd rule, so no agent is ever created; this holds only because setUp
		// reset the static field.
		assertNull(AdobePassAgent.getExistentAgent());
	}

	private List<Button> pickProvider() throws Exception {
		// onResume follows play, as the tests do for every start of playback.
		player.play(activity, "1004", adobeSetting());
		player.onResume();
		PlayerTestSupport.waitUntil("the provider list", new Callable<Boolean>() {
			public Boolean call() {
				// The popup must both show and hold at least one button; checking only for a popup
				// could match one before its list is filled.
				return latestPopup() != null && latestPopup().isShowing() && buttons(latestPopup().getContentView()).size() > 0;
			}
		});
		// The config request carries the requester id from adobeSetting.
		assertTrue(requestedPath("/adobe-services/config/STATION"));
		return buttons(latestPopup().getContentView());
	}

	/** The provider's page redirects to the sign-in's redirect URL; the login web view then reports success. */
	private void signInAtTheProvider() throws Exception {
		PlayerTestSupport.waitUntil("the login page", new Callable<Boolean>() {
			public Boolean call() {
				// A non-null current provider shows that the login page for the chosen provider
				// has been opened.
				return AdobePassAgent.getExistentAgent().getCurrentMvpd() != null;
			}
		});
		// Lets pending main-thread work run before the success arrives.
		PlayerTestSupport.tick(200);
		// The delegate field is private, so reflection reaches it; onWebViewSuccess is given the
		// same redirect string the sign-in waits for.
		java.lang.reflect.Field delegate = AdobePassAgent.class.getDeclaredField("mAccessEnablerDelegate");
		delegate.setAccessible(true);
		((AdobePassAgent.AccessEnablerDelegate) delegate.get(AdobePassAgent.getExistentAgent())).onWebViewSuccess("adobepass://android.app");
	}

	static PlayerSetting adobeSetting() {
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setAdobePassRequesterId("STATION");
		setting.setAdobePassChannel("primetime");
		setting.setAdobePassUrl("http://sp.auth.jalvilix.example/adobe-services");
		setting.setAdobePassP12FilePath("adobepass/stand_in_requestor.p12");
		setting.setAdobePassPassword("stationpass");
		return setting;
	}

	static PopupWindow latestPopup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Walks the tree depth-first in child order, so the list follows the layout order that labels
	 * relies on; a Button is collected without looking inside it.
	 */
	static List<Button> buttons(View view) {
		List<Button> found = new ArrayList<Button>();
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	static String labels(List<Button> buttons) {
		List<String> labels = new ArrayList<String>();
		for (Button button : buttons) {
			labels.add(button.getText().toString());
		}
		// List.toString gives the "[a, b, c]" form the test compares against.
		return labels.toString();
	}

	/**
	 * Matches a substring of the request path only, not of the query.
	 */
	static boolean requestedPath(String part) {
		for (StubServers.Request request : StubServers.requests()) {
			if (request.path.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
