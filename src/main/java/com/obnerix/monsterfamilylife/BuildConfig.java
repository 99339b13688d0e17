package com.obnerix.monsterfamilylife;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
