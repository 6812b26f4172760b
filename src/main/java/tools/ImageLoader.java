/*
 * Shows web images in image views: DisplayImage puts the stub image up at once, then a shared pool
 * of three threads fetches the url through load, which keeps the bytes in the app's cache folder.
 * A handler on the main looper sets the bitmap later. The static memory cache and pool are shared
 * by every loader, while each loader has its own map from view to last requested url. That map
 * lets a late result skip a view that has since been asked for another url. Utils.clearCache
 * empties the same cache folder that load writes to.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the web in image views: the stub image at once, then the image, loaded off the
 * main thread and kept in memory and in the app's cache folder.
 */
public class ImageLoader {

	/**
	 * Keyed by url and shared by all loaders; it is synchronized because pool threads write to it
	 * while the main thread reads it.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Shared by all loaders: at most three downloads run at once and further loads wait in the
	 * pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Holds the last url asked for each view; weak keys let a view that is no longer referenced
	 * elsewhere drop out of the map.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private final int stubId;

	public ImageLoader(Context context, int stubId) {
		this.cacheDir = context.getCacheDir();
		this.stubId = stubId;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The url is recorded before any early return, so a cache hit also replaces an older
		// pending url for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The stub covers whatever image a reused view showed until the new one arrives; if
		// loading fails, the stub stays.
		imageView.setImageResource(stubId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been recycled for another url meanwhile.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		// The file name is the url's hash code, so a url maps to the same file on every call and a
		// file already there skips the network.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Deleting a partly written file makes the next call download again rather than decode
			// a truncated image.
			file.delete();
			return null;
		}
	}
}
