/*
 * Tests of the radio player that the side menu's station rows start: the player panel, its buttons
 * held disabled while a stream prepares, and the one ongoing notification naming the station. They
 * also cover next and previous wrapping around the three stations, the play button stopping and
 * starting, closing the panel and destroying the activity. A failing stream and a lost network
 * both end with no notification and the buttons enabled again. Menu rows 5, 6 and 7 are the
 * stations, in that order.
 */
package com.bridevio.jnewsph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import com.bridevio.adapter.RadioMenuItem;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RadioTest extends AppTest {

	@Test
	public void radioRowPlaysTheStationWithItsNotification() throws Exception {
		MainActivity main = startMain().get();
		tapMenu(main, 5);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_player).getVisibility());
		assertEquals("DZMD Manila", ((TextView) main.findViewById(R.id.txt_station_name)).getText().toString());
		// While the stream prepares, both next and play are disabled.
		assertFalse(main.findViewById(R.id.btn_next).isEnabled() || main.btnPlay.isEnabled());
		waitFor(() -> main.btnPlay.isEnabled() && main.findViewById(R.id.btn_prev).isEnabled());
		// The ticker carries a trailing space after the station name.
		assertEquals("Playing: DZMD Manila ", notifications(main).get(0).tickerText.toString());
		assertTrue((notifications(main).get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void nextAndPreviousWrapAroundTheStations() throws Exception {
		MainActivity main = startMain().get();
		tapMenu(main, 7);
		waitFor(() -> playing(main, "Davao AM"));
		// Next from the last station wraps to the first, and previous wraps back.
		main.findViewById(R.id.btn_next).performClick();
		waitFor(() -> playing(main, "DZMD Manila"));
		main.findViewById(R.id.btn_prev).performClick();
		waitFor(() -> playing(main, "Davao AM"));
		// Changing station replaces the notification, so only one is left.
		assertEquals(1, notifications(main).size());
	}

	@Test
	public void playButtonStopsAndPlaysAgainAndLeavingStops() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		tapMenu(main, 6);
		waitFor(() -> playing(main, "Cebu FM"));
		// Play on a playing station stops it: the notification goes and the button is unchecked.
		main.btnPlay.performClick();
		waitFor(() -> notifications(main).isEmpty() && main.btnPlay.isEnabled());
		assertFalse(main.btnPlay.isChecked());
		main.btnPlay.performClick();
		waitFor(() -> playing(main, "Cebu FM"));

		main.findViewById(R.id.btn_close_player).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.rl_player).getVisibility());
		// Closing the panel hides it, and the destroyed activity leaves no notification.
		controller.pause().stop().destroy();
		assertTrue(notifications(main).isEmpty());
	}

	@Test
	public void streamThatFailsOrNoNetworkLeavesNoNotification() throws Exception {
		MainActivity main = startMain().get();
		// Selecting a station whose stream fails still re-enables the buttons and posts no
		// notification.
		main.onMenuSelected(null, new RadioMenuItem("Gone FM", "", "", "http://localhost:8765/radio/gone", 0), false, 5);
		waitFor(() -> main.btnPlay.isEnabled() && main.findViewById(R.id.btn_next).isEnabled());
		assertTrue(notifications(main).isEmpty());

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapMenu(main, 5);
		// With no network the panel stays hidden, a toast tells why, and no button is left
		// disabled.
		assertEquals(View.GONE, main.findViewById(R.id.rl_player).getVisibility());
		assertEquals("No internet connection. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertTrue(main.btnPlay.isEnabled() && main.findViewById(R.id.btn_next).isEnabled() && main.findViewById(R.id.btn_prev).isEnabled());
	}

	/**
	 * Playing means play is enabled and exactly one notification names this station, with the
	 * trailing space.
	 */
	private static boolean playing(MainActivity main, String station) {
		List<Notification> notifications = notifications(main);
		return main.btnPlay.isEnabled() && notifications.size() == 1
				&& notifications.get(0).tickerText.toString().equals("Playing: " + station + " ");
	}

	private static List<Notification> notifications(MainActivity main) {
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
