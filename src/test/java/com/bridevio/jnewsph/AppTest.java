package com.bridevio.jnewsph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.bridevio.helper.HLVArticleList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import newsserver.NewsServer;

/** Runs the app against the news server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		NewsServer.start();
	}

	/** Runs the main looper while the background loads go on, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Starts the launcher activity that the manifest declares, and waits for the first category's articles. */
	static ActivityController<MainActivity> startMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		waitFor(() -> texts(controller.get().findViewById(R.id.frag_news)).contains("Cebu braces for the typhoon"));
		return controller;
	}

	/** The texts that a view shows, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (View text : find(view, v -> v instanceof TextView)) {
			texts.add(((TextView) text).getText().toString());
		}
		return texts;
	}

	/** The visible views below a view, itself included, that match, in order. */
	static List<View> find(View view, Predicate<View> match) {
		List<View> found = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE && match.test(view)) {
			found.add(view);
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
				&& i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) view).getChildAt(i), match));
		}
		return found;
	}

	/** Taps the side menu's row at that position, as a user does after opening the menu. */
	static void tapMenu(MainActivity activity, int position) throws Exception {
		LeftMenuFragment menu = (LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.leftmenu);
		ListView list = menu.getListView();
		if (!list.isShown()) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
		}
		list.setSelection(position);
		waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/** Taps an article cell of a source row, and starts the activity that the tap asks for. */
	static ActivityController<ArticlesActivity> openArticle(Activity activity, int source, int article) throws Exception {
		View list = find(activity.findViewById(R.id.frag_news), v -> v instanceof HLVArticleList).get(source);
		View cell = ((ViewGroup) list).getChildAt(article);
		float x = cell.getLeft() + cell.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ArticlesActivity.class, intent).setup();
	}

	/** The colour of the image that a view shows: each placeholder image has its own. */
	static int colour(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}
}
