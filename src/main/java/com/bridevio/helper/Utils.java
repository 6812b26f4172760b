package com.bridevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Keeps strings in the preferences with the time they were saved, and answers questions about the
 * device.
 */
public class Utils {

	private static final String PREFERENCES = "jnews";
	private static final String SAVED_AT = ".savedAt";

	public static void saveStringToPreference(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(key, value)
				.putLong(key + SAVED_AT, System.currentTimeMillis())
				.commit();
	}

	/**
	 * Gives back the saved value when it is younger than maxAgeSeconds; 0 takes it at any age.
	 * Otherwise null.
	 */
	public static String loadStringFromPreference(Context context, String key, long maxAgeSeconds) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		long age = System.currentTimeMillis() - preferences.getLong(key + SAVED_AT, 0);
		if (maxAgeSeconds > 0 && age >= maxAgeSeconds * 1000) {
			return null;
		}
		return preferences.getString(key, null);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Empties the images that ImageLoader keeps in the cache folder. */
	public static void clearCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
