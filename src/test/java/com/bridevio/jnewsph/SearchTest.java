/*
 * Tests of SearchActivity, which MainActivity starts with the submitted keyword as an extra. The
 * tests check the upper-cased title, each source's hits under an "All" title, and a hit opening
 * its article. They also cover a two-word keyword, the toast when nothing matches, and a load that
 * runs on through a stop. Recreation repeats the search, and back cancels it. The search helper
 * builds the activity straight from a keyword intent.
 */
package com.bridevio.jnewsph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	@Test
	public void submittedKeywordShowsEachSourcesHitsThatOpenTheArticle() throws Exception {
		MainActivity main = startMain().get();
		main.onQueryTextSubmit("typhoon");
		// Submitting only starts the search intent, so the activity is built from the intent that
		// was started.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals("SEARCH: TYPHOON", texts(search.findViewById(R.id.text_categoryTitle)).get(0));
		// The loader ends INVISIBLE here, not GONE as on the main list.
		waitFor(() -> search.findViewById(R.id.rl_loader).getVisibility() == View.INVISIBLE);
		assertEquals(Arrays.asList("All", "Typhoon \"Ambo\" nears Luzon", "All", "Cebu braces for the typhoon"),
				texts(search.findViewById(R.id.frag_news)));

		// Source row 1 is the second source; its first hit opens under the "All" title.
		ArticlesActivity articles = openArticle(search, 1, 0).get();
		assertEquals("All", texts(articles.findViewById(R.id.article_newsCategoryTitle)).get(0));
		assertEquals("Cebu braces for the typhoon", texts(articles.findViewById(R.id.article_pager)).get(0));
	}

	@Test
	public void twoWordKeywordFindsItsArticleAndNoHitGivesTheToast() throws Exception {
		SearchActivity search = search("rice harvest").get();
		waitFor(() -> search.findViewById(R.id.rl_loader).getVisibility() == View.INVISIBLE);
		assertEquals(Arrays.asList("All", "Record rice harvest in Mindanao"), texts(search.findViewById(R.id.frag_news)));

		search("nothing holds this");
		// A keyword with no hits gives the toast.
		waitFor(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingAndComingBackDeliversTheSearchAndRecreationRepeatsItAndBackCancelsIt() throws Exception {
		// Pausing, saving state and stopping leave the search load running, and resuming delivers
		// its result.
		ActivityController<SearchActivity> controller = search("peso").pause().saveInstanceState(new Bundle()).stop();
		assertFalse(((AsyncTask<?, ?, ?>) controller.get().mNewsFragment.newsUpdater).isCancelled());
		controller.restart().resume();
		waitFor(() -> texts(controller.get().findViewById(R.id.frag_news)).contains("Peso firms against the dollar"));
		// Recreation runs the search again from the same keyword, which the title shows.
		controller.recreate();
		SearchActivity search = controller.get();
		assertEquals("SEARCH: PESO", texts(search.findViewById(R.id.text_categoryTitle)).get(0));
		// Back finishes the activity and cancels the running load.
		search.onBackPressed();
		assertTrue(search.isFinishing());
		assertTrue(((AsyncTask<?, ?, ?>) search.mNewsFragment.newsUpdater).isCancelled());
	}

	private static ActivityController<SearchActivity> search(String keyword) {
		// The keyword travels as the "keyword" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", keyword);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup();
	}
}
