/*
 * Tests of MainActivity's options menu and side drawer: contact and feedback intents and the toast
 * when no market app resolves. Also the home button toggling the drawer, the back key closing it
 * before an exit dialog, and the exit cancelling the running category load. A last test checks
 * that stopping keeps the load, recreation reloads the last category and keeps an open drawer, and
 * a configuration change closes it.
 */
package com.bridevio.jnewsph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {

	@Test
	public void contactUsMailsAndFeedbackOpensTheMarket() throws Exception {
		MainActivity main = startMain().get();
		// Contact us wraps a mail intent, with address and subject taken from string resources, in
		// a chooser.
		shadowOf(main).clickMenuItem(R.id.menu_contactus);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { main.getString(R.string.CONTACT_US_EMAIL) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(main.getString(R.string.CONTACT_US_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(main).clickMenuItem(R.id.menu_sendfeedback);
		assertEquals("market://details?id=com.bridevio.jnewsph", shadowOf(main).getNextStartedActivity().getDataString());
		// With activity checking on, starting an intent that nothing resolves fails, so the
		// feedback item falls back to its toast.
		shadowOf(main.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.menu_sendfeedback);
		assertEquals(main.getString(R.string.COUDNT_LAUNCH_MARKET), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeTogglesTheDrawerAndBackClosesItThenAsksToExit() throws Exception {
		MainActivity main = startMain().get();
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(menuShown(main));
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(menuShown(main));
		// The drawer is opened again so that the next back press shows it is closed before
		// anything else happens.
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.onBackPressed();
		assertFalse(menuShown(main));

		// With the drawer closed, back asks for confirmation; the negative answer keeps the
		// activity running.
		main.onBackPressed();
		answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		// Tapping a category starts a load, so the positive answer can be shown to cancel it.
		tapMenu(main, 2);
		main.onBackPressed();
		answerExitDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_news);
		assertTrue(((AsyncTask<?, ?, ?>) news.newsUpdater).isCancelled());
	}

	@Test
	public void recreationLoadsTheLastCategoryAndKeepsTheDrawer() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		tapMenu(controller.get(), 2);
		// Pausing, saving state and stopping leave the load running.
		controller.pause().saveInstanceState(new Bundle()).stop();
		NewsFragment news = (NewsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frag_news);
		assertFalse(((AsyncTask<?, ?, ?>) news.newsUpdater).isCancelled());
		controller.restart().resume();
		// The drawer is opened before recreation so its open state has to survive.
		shadowOf(controller.get()).clickMenuItem(android.R.id.home);
		controller.recreate();
		MainActivity main = controller.get();
		// Menu row 2 is the business category; the recreated activity loads it again rather than
		// the first category.
		waitFor(() -> texts(main.findViewById(R.id.frag_news)).contains("Record rice harvest in Mindanao"));
		assertEquals("BUSINESS", texts(main.findViewById(R.id.text_categoryTitle)).get(0));
		assertTrue(menuShown(main));

		// A configuration change closes the drawer.
		main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
		assertFalse(menuShown(main));
	}

	private static boolean menuShown(MainActivity main) {
		return main.findViewById(R.id.leftmenu).isShown();
	}

	private static void answerExitDialog(int which) throws Exception {
		// The dialog shows after the back press's posted work runs, so this waits, checks its
		// title and runs the click's work on the main looper.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(dialog.getContext().getString(R.string.confirm_exit), shadowOf(dialog).getTitle().toString());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
