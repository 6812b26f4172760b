/*
 * Groups integer constants for three text-to-speech readiness states, numbered 0 to 2.
 */
package com.bridevio.helper;

public class TTSHelper {
	public class TTSInitStatus{
		public static final int IS_NOT_INSTALLED = 0;
		public static final int NOT_ACTIVE = 1;
		public static final int ACTIVE = 2;
	}
}
