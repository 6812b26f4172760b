/*
 * Stand-in for com.spoledge.aacplayer.ArrayDecoder, a native decoder that no registry serves: it
 * decodes nothing.
 */
package com.spoledge.aacplayer;

public class ArrayDecoder {

	public static ArrayDecoder create(int decoder) {
		return new ArrayDecoder();
	}
}
