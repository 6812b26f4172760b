package com.bridevio.jnewsph;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import newsserver.NewsServer;

/**
 * Starts the app as its users do: the news server's stand-in, then the launcher activity under
 * Robolectric, its host. Once the loads are done it prints the texts on the screen, the side menu
 * opened. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		NewsServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		print(activity.getWindow().getDecorView(), "");
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(30);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
