package com.bridevio.jnewsph;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
