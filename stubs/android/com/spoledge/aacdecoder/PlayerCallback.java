/*
 * Stand-in for the callback of com.spoledge.aacdecoder, a native player that no registry serves.
 */
package com.spoledge.aacdecoder;

public interface PlayerCallback extends com.spoledge.aacplayer.PlayerCallback {

	void playerMetadata(String key, String value);
}
