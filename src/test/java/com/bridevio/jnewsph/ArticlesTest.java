/*
 * Tests of the article screen, each reached by tapping an article cell from the news list into
 * ArticlesActivity's pager. They cover the page's texts and images, swiping to the next article,
 * the web button, the share intent following the page on screen, reading aloud through the
 * text-to-speech engine, and the voice data installer path. Most start from startMain and
 * openArticle with source row 1 and cell 0, the article whose title startMain waits for. Each test
 * drives the activities' lifecycle through Robolectric controllers and reads pages back by their
 * pager fragment tags.
 */
package com.bridevio.jnewsph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ArticlesTest extends AppTest {

	/**
	 * Link of the article at source row 1, cell 0; both the web button and the first share intent
	 * carry it.
	 */
	private static final String CEBU_BRACES = "http://localhost:8765/articles/cebu-braces";

	@Test
	public void tappedArticleOpensInThePagerAndSwipes() throws Exception {
		ArticlesActivity articles = openArticle(startMain().get(), 1, 0).get();
		// The page shows title, author, date, the body with its paragraph break, then the web
		// button's label, in that order.
		assertEquals(Arrays.asList("Cebu braces for the typhoon", "Dan Uy", "Mon, 14 Dec 2026 07:45",
				"Fishermen are told to stay ashore.\n\nShelters are open.", "View on web"), texts(page(articles, 0)));
		assertEquals("Cebu Herald: Top Stories", texts(articles.findViewById(R.id.article_newsCategoryTitle)).get(0));
		ImageView logo = (ImageView) articles.findViewById(R.id.article_image_newsSource);
		ImageView image = page(articles, 0).findViewById(R.id.article_image);
		// Logo and image arrive through background loads, so waitFor runs the main looper until
		// each shows the colour of its own image.
		waitFor(() -> colour(logo) == 0xFF2E7D32 && colour(image) == 0xFF558B2F);

		((ViewPager) articles.findViewById(R.id.article_pager)).setCurrentItem(1);
		// Moving the pager can add the second page's fragment only after the main looper runs, so
		// this waits for its view.
		waitFor(() -> page(articles, 1) != null);
		assertEquals("Sinulog & fiesta plans set", texts(page(articles, 1)).get(0));
	}

	@Test
	public void webButtonViewsTheArticlesLink() throws Exception {
		// A second articles activity built from a one-article list that has only a title and a
		// link.
		ActivityController<ArticlesActivity> lone = Robolectric.buildActivity(ArticlesActivity.class, new Intent()
				.putExtra("articlelist", "[{\"title\":\"Lone story\",\"link\":\"http://localhost:8765/lone\"}]")).setup();
		ArticlesActivity articles = openArticle(startMain().get(), 1, 0).get();
		page(articles, 0).findViewById(R.id.btn_view_on_web).performClick();
		// The click starts the view intent on the activity; the shadow hands back the last intent
		// started.
		Intent view = shadowOf(articles).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(CEBU_BRACES, view.getDataString());

		// A page restored beside another pager keeps its own article, whose link stands without its other fields.
		lone.recreate();
		// Recreation restores the page by its tag, which also names an article page in the other
		// activity, yet it must still show the lone story.
		assertEquals("Lone story", texts(page(lone.get(), 0)).get(0));
		page(lone.get(), 0).findViewById(R.id.btn_view_on_web).performClick();
		assertEquals("http://localhost:8765/lone", shadowOf(lone.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareFollowsTheArticleOnScreen() throws Exception {
		ArticlesActivity articles = openArticle(startMain().get(), 1, 0).get();
		// While the first page is on screen, the shared text is that article's link.
		assertEquals(CEBU_BRACES, shareIntent(articles).getStringExtra(Intent.EXTRA_TEXT));
		((ViewPager) articles.findViewById(R.id.article_pager)).setCurrentItem(1);
		// After the pager moves, the share intent changes to the second article's title, ampersand
		// escaped, followed by a via line.
		assertEquals("Sinulog &amp; fiesta plans set\n\n via JNews PH", shareIntent(articles).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Intent.ACTION_SEND, shareIntent(articles).getAction());
	}

	@Test
	public void readSpeaksTheArticleOnScreenAndStopStops() throws Exception {
		ActivityController<ArticlesActivity> controller = openArticle(startMain().get(), 1, 0);
		ArticlesActivity articles = controller.get();
		// Opening the activity first asks for the text-to-speech data check; answering pass lets
		// the engine start.
		Intent check = shadowOf(articles).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(articles).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		((ViewPager) articles.findViewById(R.id.article_pager)).setCurrentItem(1);

		waitFor(() -> actionBarItem(articles, "READ") != null);
		// READ appears in the action bar only once the engine is ready, which the wait above
		// covers.
		actionBarItem(articles, "READ").performClick();
		// The spoken text is the second article's title and body, which shows that READ follows
		// the page on screen.
		assertEquals("Sinulog &amp; fiesta plans set \n\n The city set the fiesta route. ",
				shadowOf(articles.tts).getLastSpokenText());
		waitFor(() -> actionBarItem(articles, "STOP") != null);
		actionBarItem(articles, "STOP").performClick();
		assertTrue(shadowOf(articles.tts).isStopped());
		waitFor(() -> actionBarItem(articles, "READ") != null);
		// Tearing the activity down through pause, stop and destroy shuts the engine down.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(articles.tts).isShutdown());
	}

	@Test
	public void missingVoiceDataStartsTheInstallerWhoseReturnRestartsTheApp() throws Exception {
		ArticlesActivity articles = openArticle(startMain().get(), 1, 0).get();
		Intent check = shadowOf(articles).getNextStartedActivityForResult().intent;
		// A failed data check shows the toast and starts the installer for a result.
		shadowOf(articles).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals("Please install voice Driver.", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(articles).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());

		// The installer's result, whatever its code (0 here), makes the activity start the main
		// activity with CLEAR_TOP set.
		shadowOf(articles).receiveResult(install, 0, null);
		Intent restart = shadowOf(articles).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/**
	 * A fragment pager adapter tags each page's fragment "android:switcher:<pager id>:<position>";
	 * if no fragment holds that tag, getView throws.
	 */
	private static View page(ArticlesActivity articles, int position) {
		return articles.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.article_pager + ":" + position).getView();
	}

	/** The action bar's item that shows this text. */
	private static View actionBarItem(ArticlesActivity articles, String title) {
		// find walks the tree in order, so the first visible text view with that title is
		// returned.
		List<View> found = find(articles.getWindow().getDecorView(),
				v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The intent that the share action provider holds, kept by ActionBarSherlock's chooser model. */
	private static Intent shareIntent(ArticlesActivity articles) throws Exception {
		// ActivityChooserModel.get gives the model kept for a history file name, which must match
		// the share provider's; its getIntent returns the intent the provider holds.
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		// setAccessible lets the reflective calls through whatever the access of the method or its
		// class.
		get.setAccessible(true);
		Object model = get.invoke(null, articles, "share_history.xml");
		Method intent = model.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		return (Intent) intent.invoke(model);
	}
}
