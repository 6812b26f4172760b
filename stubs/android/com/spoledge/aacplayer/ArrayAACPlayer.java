/*
 * Stand-in for com.spoledge.aacplayer.ArrayAACPlayer, a native player that no registry serves: see
 * AACPlayer. The buffer sizes are not used.
 */
package com.spoledge.aacplayer;

public class ArrayAACPlayer extends AACPlayer {

	public ArrayAACPlayer(ArrayDecoder decoder, PlayerCallback callback, int audioBufferCapacityMs,
			int decodeBufferCapacityMs) {
		super(callback);
	}
}
