package org.ah.libgdx.demo3dproject;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
