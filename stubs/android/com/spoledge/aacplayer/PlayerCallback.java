/*
 * Stand-in for the callback of com.spoledge.aacplayer, a native player that no registry serves.
 */
package com.spoledge.aacplayer;

public interface PlayerCallback {

	void playerStarted();

	void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs);

	void playerStopped(int perf);

	void playerException(Throwable t);
}
