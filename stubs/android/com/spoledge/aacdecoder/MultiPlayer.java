/*
 * Stand-in for com.spoledge.aacdecoder.MultiPlayer, a native AAC/MP3 decoder and audio device that
 * no registry serves: see AACPlayer.
 */
package com.spoledge.aacdecoder;

import com.spoledge.aacplayer.AACPlayer;

public class MultiPlayer extends AACPlayer {

	public MultiPlayer(PlayerCallback callback) {
		super(callback);
	}
}
