/*
 * Stand-in for com.spoledge.aacplayer.AACPlayer, a native AAC decoder and audio device that no
 * registry serves: it reads the stream in the background until stop() and reports to its callback
 * as the player does, decoding and sounding nothing. mms:// and mmsh:// streams are read over HTTP
 * from the same host and path.
 */
package com.spoledge.aacplayer;

import java.io.InputStream;
import java.net.URL;

public class AACPlayer {

	/** The stream's bit rate in bytes a millisecond, to tell how much a read holds. */
	private static final int BYTES_PER_MS = 16;

	private final PlayerCallback callback;
	private volatile boolean stopped;
	private Thread thread;

	public AACPlayer(PlayerCallback callback) {
		this.callback = callback;
	}

	public void playAsync(final String url) {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				play(url);
			}
		});
		thread.start();
	}

	/** Returns once the stream is closed and playerStopped() reported. */
	public void stop() {
		stopped = true;
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void play(String url) {
		long start = System.currentTimeMillis();
		try {
			InputStream in = new URL(url.replaceFirst("^mmsh?://", "http://")).openStream();
			byte[] buffer = new byte[4096];
			int n;
			boolean started = false;
			while (!stopped && (n = in.read(buffer)) > 0) {
				if (!started) {
					started = true;
					callback.playerStarted();
				}
				callback.playerPCMFeedBuffer(true, n / BYTES_PER_MS, buffer.length / BYTES_PER_MS);
			}
			in.close();
		} catch (Exception e) {
			callback.playerException(e);
			return;
		}
		callback.playerStopped((int) (System.currentTimeMillis() - start));
	}
}
