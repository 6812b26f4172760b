/*
 * Tests of the news list and its cache in Utils' preferences. They cover the side menu's rows and
 * the first category's sources and articles, a tapped category with its loader and background
 * images, and the toast for a category with no results. They also check that a fresh cached answer
 * is shown without the server, that a pull refresh goes to the server and saves its answer, and
 * that a stale answer goes to the server online and still answers offline. A last test covers the
 * age limit of saved strings.
 */
package com.bridevio.jnewsph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;


import com.bridevio.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Cache key of the top stories answer: the news API resource with the two sources and the
	 * category appended.
	 */
	private final String topStories = context.getString(R.string.JNEWS_NEWS_API) + "?source=manila|cebu|&category=top";
	/**
	 * An answer holding one object per source, each holding its articles; the first source has one
	 * article and the second none.
	 */
	private final String cachedTopStories = "[{\"manila\":{\"data\":[{\"title\":\"Cached story\",\"image\":\"\"}]}},"
			+ "{\"cebu\":{\"data\":[]}}]";

	@Test
	public void startShowsTheMenuAndLoadsItsFirstCategory() throws Exception {
		MainActivity activity = startMain().get();
		ListView menu = ((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.leftmenu)).getListView();
		List<String> rows = new ArrayList<>();
		// Each adapter row is built fresh, and its texts are appended: two headings, each followed
		// by its rows.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			rows.addAll(texts(menu.getAdapter().getView(i, null, menu)));
		}
		assertEquals(Arrays.asList("NEWS", "Top Stories", "Business", "Sports", "RADIO", "DZMD Manila", "Cebu FM",
				"Davao AM"), rows);
		// The first seven texts of the whole window are the category title, then each source's
		// title followed by its articles.
		assertEquals(Arrays.asList("TOP STORIES", "Manila Daily: Top Stories", "Typhoon \"Ambo\" nears Luzon",
				"MRT adds trains for the holidays", "Cebu Herald: Top Stories", "Cebu braces for the typhoon",
				"Sinulog & fiesta plans set"), texts(activity.findViewById(R.id.rl_player).getRootView()).subList(0, 7));
		// The menu's answer was saved under the menu API key and is younger than a day (86400
		// seconds).
		assertTrue(Utils.loadStringFromPreference(context, context.getString(R.string.JNEWS_MENU_API), 86400).contains("DZMD"));
	}

	@Test
	public void menuRowLoadsItsCategoryWithLogosAndImages() throws Exception {
		MainActivity activity = startMain().get();
		tapMenu(activity, 2);
		View loader = activity.findViewById(R.id.rl_loader);
		// The loader shows as soon as the row is tapped and is gone once the category's articles
		// are in.
		assertEquals(View.VISIBLE, loader.getVisibility());
		View news = activity.findViewById(R.id.frag_news);
		waitFor(() -> texts(news).contains("Record rice harvest in Mindanao") && loader.getVisibility() == View.GONE);
		assertEquals(Arrays.asList("Manila Daily: Business", "Peso firms against the dollar", "Davao Post: Business",
				"Record rice harvest in Mindanao"), texts(news));
		assertEquals("BUSINESS", texts(activity.findViewById(R.id.text_categoryTitle)).get(0));
		ImageView logo = news.findViewById(R.id.image_newsSource);
		ImageView image = news.findViewById(R.id.article_cell_image);
		waitFor(() -> colour(logo) == 0xFFC62828 && colour(image) == 0xFFAD1457);

		// Row 3 is the sports category, whose answer has no articles, so the toast appears.
		tapMenu(activity, 3);
		waitFor(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void freshCacheAnswersAndPullReloadsFromTheServer() throws Exception {
		Utils.saveStringToPreference(context, topStories, cachedTopStories);
		// Built directly, because startMain waits for a server text that a fresh cache keeps from
		// loading.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View news = activity.findViewById(R.id.frag_news);
		waitFor(() -> texts(news).contains("Cached story"));

		NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_news);
		// A pull refresh skips the cache, and the new answer is saved: it is younger than 60
		// seconds.
		fragment.onRefresh(fragment.getPullToRefreshListView());
		waitFor(() -> texts(news).contains("Cebu braces for the typhoon"));
		assertTrue(Utils.loadStringFromPreference(context, topStories, 60).contains("Cebu braces"));
	}

	@Test
	public void staleCacheGoesToTheServerOnlineAndStillAnswersOffline() throws Exception {
		saveStale(topStories, cachedTopStories);
		// startMain waits for the server's article, which shows that a stale entry is not used
		// while online.
		startMain();

		saveStale(topStories, cachedTopStories);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the same stale entry is shown rather than nothing.
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(offline.findViewById(R.id.frag_news)).contains("Cached story"));

		// A category with nothing cached, loaded offline, ends in the toast.
		tapMenu(offline, 2);
		waitFor(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void savedStringsAnswerWhileYoungerThanTheirAgeLimit() throws Exception {
		// A key never saved has no savedAt, so its age is the current time; the 0 limit skips the
		// check and the missing string gives null.
		assertNull(Utils.loadStringFromPreference(context, "key", 0));
		Utils.saveStringToPreference(context, "key", "value");
		assertEquals("value", Utils.loadStringFromPreference(context, "key", 60));
		Thread.sleep(1100);
		// After 1.1 seconds the age is at least 1000 ms, so a 1-second limit gives null while 0
		// still returns the value.
		assertNull(Utils.loadStringFromPreference(context, "key", 1));
		assertEquals("value", Utils.loadStringFromPreference(context, "key", 0));
	}

	/** Saves a value as if it had been saved 13 hours ago, past the news cache's 12 hours. */
	private void saveStale(String key, String value) {
		// Uses the same preference file and savedAt suffix as Utils: 13 * 3600 * 1000 = 46,800,000
		// ms back.
		context.getSharedPreferences("jnews", Context.MODE_PRIVATE).edit().putString(key, value)
				.putLong(key + ".savedAt", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
	}
}
