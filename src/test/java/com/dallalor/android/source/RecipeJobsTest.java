/*
 * Robolectric tests that drive the recipe list and its search, the recipe pager, saved recipes,
 * and how recipes and headlines interact. They check both what the screens show and which template
 * requests reach the servers. Rendering, tapping and request inspection are done through helpers
 * in NewsJobsTest and AppTestSupport. Every test depends on setUp, which starts the servers,
 * empties the request log and stores the domain and default ad zone. Because the log is emptied
 * first, the request indexes and counts asserted below count only the current test's fetches.
 */
package com.dallalor.android.source;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recipe jobs: the recipes list and search, the recipe pager, saved recipes; the lists sharing the video tables. */
@RunWith(RobolectricTestRunner.class)
public class RecipeJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServers();
		// Emptying the log is what lets the search test read its query at index 1 and the cache
		// test count exactly 1, 3 and 4 requests.
		StubServers.clearRequests();
		// commit writes synchronously, so the screens built right after this read the domain and
		// ad zone.
		NewsJobsTest.prefs().edit().putString("domain", NewsJobsTest.HOST).putString("default_adzone", "/4321/aggie/home").commit();
	}

	/**
	 * setup and visible leave the screen resumed and attached before its list is read; path is the
	 * placement that appears URL-encoded in the list request.
	 */
	static ViewRecipes recipes(String path) {
		return Robolectric.buildActivity(ViewRecipes.class,
				NewsJobsTest.action("action_recipes", "Recipes", path, "")).setup().visible().get();
	}

	/**
	 * Builds a pager intent directly rather than through an action; startPage picks the first page
	 * shown, so the saved-recipe test opens page 1 and the cache test opens page 0.
	 */
	static Intent pager(Class<?> screen, int startPage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("startPage", startPage);
		intent.putExtra("container", "News");
		intent.putExtra("adzone", "/4321/aggie/news");
		intent.putExtra("trackerString", "home/Recipes");
		return intent;
	}

	@Test
	public void recipesListOpensTheTappedRecipeWithItsParts() throws Exception {
		ViewRecipes screen = recipes("/recipes/home");
		RecyclerView list = NewsJobsTest.shownList(screen, null);
		// The placement /recipes/home is sent encoded as %2Frecipes%2Fhome.
		assertEquals("[json_recipes_list?placement=%2Frecipes%2Fhome]", NewsJobsTest.templateRequests().toString());
		// five recipes, the in-list ad after the fourth and the footer ad
		assertEquals(7, list.getAdapter().getItemCount());
		assertTrue(NewsJobsTest.holdsAd(NewsJobsTest.row(list, 4)));
		assertTrue(NewsJobsTest.holdsAd(NewsJobsTest.row(list, 6)));
		assertEquals("[Pumpkin pie, Nov 20, 2026]", NewsJobsTest.texts(NewsJobsTest.row(list, 5)));
		assertEquals(View.VISIBLE, NewsJobsTest.row(list, 0).findViewById(R.id.play_icon).getVisibility());

		// The list is read again after the refresh, and the tap on row 5 below still opens page 4,
		// so the refresh keeps the rows in place.
		NewsJobsTest.swipeToRefresh(screen);
		list = NewsJobsTest.shownList(screen, list.getAdapter());
		NewsJobsTest.tap(list, 5);
		Intent opened = AppTestSupport.nextStartedActivity(screen);
		// Row 5 follows the in-list ad at row 4, so it is the fifth recipe, and the recipe-only
		// pager holds it at index 5 - 1 = 4.
		assertEquals(4, opened.getIntExtra("startPage", -1));
		RecipeSlideActivity slides = Robolectric.buildActivity(RecipeSlideActivity.class, opened).setup().visible().get();
		ViewPager pages = (ViewPager) slides.findViewById(R.id.pager);
		assertEquals("[Pumpkin pie, Chef Ann Nov 20, 2026, Ingredients\n\n1 pie crust\n2 cups pumpkin\n3 eggs\n\nDirections\n\n"
				+ "Whisk the filling, pour into the crust and bake 50 minutes.]", NewsJobsTest.texts(NewsJobsTest.shownPage(pages)));
		// The shared text is the recipe title, a space, and the recipe URL built from its id (r205
		// here).
		assertEquals("Pumpkin pie http://www.stationnews.example/recipe/r205", NewsJobsTest.shared(slides));

		// The shared text follows the current page, so after moving to page 0 it names the first
		// recipe, r201.
		pages.setCurrentItem(0);
		View page = NewsJobsTest.shownPage(pages);
		assertEquals("Apple crumble http://www.stationnews.example/recipe/r201", NewsJobsTest.shared(slides));
		String shown = NewsJobsTest.texts(page);
		assertTrue(shown, shown.startsWith("[Apple crumble, Chef Ann Dec 12, 2026, Ingredients\n\n6 apples\n"));
		assertTrue(shown, shown.endsWith("View Slide Show]"));
		// The video link comes first among the page's clickables and the slide-show link second;
		// the two taps below rely on that order.
		List<View> taps = NewsJobsTest.clickables(page);
		Intent player = NewsJobsTest.clicked(slides, taps.get(0));
		assertEquals("Apple crumble/Making crumble (video_v601_recipe)", player.getStringExtra("title"));
		assertEquals("http://www.stationnews.example/media/v601_hd.mp4", player.getStringExtra("video_url_hd"));
		Intent slideShow = NewsJobsTest.clicked(slides, taps.get(1));
		assertEquals(WebViewActivity.class.getName(), slideShow.getComponent().getClassName());
		// The slide show gets the bare recipe id as its url, and fromStory as the string "true",
		// not a boolean.
		assertEquals("r201", slideShow.getStringExtra("url"));
		assertEquals("true", slideShow.getStringExtra("fromStory"));
	}

	@Test
	public void recipeSearchListsMatchesAndOpensThem() throws Exception {
		ViewRecipes screen = recipes("/recipes/desserts");
		RecyclerView list = NewsJobsTest.shownList(screen, null);
		((SearchView) NewsJobsTest.menu(screen).getItem(0).getActionView()).setQuery("cup flour", true);
		list = NewsJobsTest.shownList(screen, list.getAdapter());
		// Index 0 is the placement's list request, so the search request is the second one.
		assertEquals("json_recipe_search?searchKeywords=cup%2Bflour", NewsJobsTest.templateRequests().get(1));
		assertEquals(2, list.getAdapter().getItemCount());
		NewsJobsTest.tap(list, 1);
		Intent opened = AppTestSupport.nextStartedActivity(screen);
		RecipeSlideActivity slides = Robolectric.buildActivity(RecipeSlideActivity.class, opened).setup().visible().get();
		String shown = NewsJobsTest.texts(NewsJobsTest.shownPage((ViewPager) slides.findViewById(R.id.pager)));
		assertTrue(shown, shown.startsWith("[Chocolate chip cookies, "));
	}

	@Test
	public void savedRecipeReopensAsARecipe() throws Exception {
		NewsJobsTest.shownList(recipes("/recipes/home"), null);
		RecipeSlideActivity slides = Robolectric.buildActivity(RecipeSlideActivity.class, pager(RecipeSlideActivity.class, 1)).setup().visible().get();
		NewsJobsTest.shownPage((ViewPager) slides.findViewById(R.id.pager));
		slides.onOptionsItemSelected(NewsJobsTest.menu(slides).findItem(R.id.menu_save_story));
		// This write replaces what the save menu stored. The n-th title pairs with the n-th id, so
		// "recipe_r202" belongs to the first row.
		NewsJobsTest.prefs().edit().putString("savedTitles", "Chicken noodle soup|Road work").putString("savedIDs", "recipe_r202|1002").commit();

		ViewSavedStories saved = Robolectric.buildActivity(ViewSavedStories.class).setup().visible().get();
		ViewGroup rows = (ViewGroup) saved.findViewById(R.id.itemContainer);
		// Each saved row shows its title followed by an X.
		assertEquals("[Chicken noodle soup, X, Road work, X]", NewsJobsTest.texts(rows));
		// The first child of the first row is its title, and tapping it reopens that entry.
		Intent reopen = NewsJobsTest.clicked(saved, ((ViewGroup) rows.getChildAt(0)).getChildAt(0));
		assertEquals(RecipeSlideActivity.class.getName(), reopen.getComponent().getClassName());
		RecipeSlideActivity recipe = Robolectric.buildActivity(RecipeSlideActivity.class, reopen).setup().visible().get();
		String shown = NewsJobsTest.texts(NewsJobsTest.shownPage((ViewPager) recipe.findViewById(R.id.pager)));
		assertTrue(shown, shown.startsWith("[Chicken noodle soup, "));
		// The "recipe_" prefix sends the entry to RecipeSlideActivity and is dropped from the sid
		// in the fetch.
		assertTrue(NewsJobsTest.templateRequests().contains("json_recipe_story?sid=r202"));

		// the list of the placement is downloaded again, not shown as the one saved recipe
		assertEquals(7, NewsJobsTest.shownList(recipes("/recipes/home"), null).getAdapter().getItemCount());
	}

	@Test
	public void storiesAndRecipesReloadWhenTheOtherListClearedTheirVideos() throws Exception {
		NewsJobsTest.shownList(NewsJobsTest.headlines("/home/headlines", ""), null);
		NewsJobsTest.shownList(NewsJobsTest.headlines("/home/headlines", ""), null);
		assertEquals(1, NewsJobsTest.templateRequests().size()); // the second visit within ten minutes uses the cache
		// Showing recipes counts as request 2. The headlines visit after it is fetched again
		// (request 3) even though it falls within the ten-minute window.
		NewsJobsTest.shownList(recipes("/recipes/home"), null);
		NewsJobsTest.shownList(NewsJobsTest.headlines("/home/headlines", ""), null);
		assertEquals(3, NewsJobsTest.templateRequests().size());
		ScreenSlideActivity story = Robolectric.buildActivity(ScreenSlideActivity.class, pager(ScreenSlideActivity.class, 0)).setup().visible().get();
		View page = NewsJobsTest.shownPage((ViewPager) story.findViewById(R.id.pager));
		// The story's first clickable carries v501, so the stories' video is present again after
		// the refetch.
		assertEquals("v501", NewsJobsTest.clicked(story, NewsJobsTest.clickables(page).get(0)).getStringExtra("upload_id"));

		NewsJobsTest.shownList(recipes("/recipes/home"), null);
		// In the same way, recipes are fetched again after headlines (request 4), and page 0 still
		// offers the recipe video v601.
		assertEquals(4, NewsJobsTest.templateRequests().size());
		RecipeSlideActivity recipe = Robolectric.buildActivity(RecipeSlideActivity.class, pager(RecipeSlideActivity.class, 0)).setup().visible().get();
		page = NewsJobsTest.shownPage((ViewPager) recipe.findViewById(R.id.pager));
		assertEquals("v601", NewsJobsTest.clicked(recipe, NewsJobsTest.clickables(page).get(0)).getStringExtra("upload_id"));
	}
}
