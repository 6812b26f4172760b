/*
 * Stand-in for com.spoledge.aacplayer.AACFileChunkPlayer, a native player that no registry serves:
 * see AACPlayer.
 */
package com.spoledge.aacplayer;

public class AACFileChunkPlayer extends AACPlayer {

	public AACFileChunkPlayer(PlayerCallback callback) {
		super(callback);
	}
}
