package com.garbenor.bfm;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
