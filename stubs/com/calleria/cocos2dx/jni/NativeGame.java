/*
 * Under Robolectric, these four AndroidJNI callbacks run no game code; each only prints its call
 * and appends it to calls.
 */
package com.calleria.cocos2dx.jni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native code under Robolectric: receives AndroidJNI's
 * native calls, prints each and keeps them in order.
 */
@Implements(AndroidJNI.class)
public class NativeGame {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void heard(String call) {
		System.out.println("game <- " + call);
		calls.add(call);
	}

	@Implementation
	protected static void InAppPurchased(String id) {
		heard("InAppPurchased(" + id + ")");
	}

	@Implementation
	protected static void downloadVideoSuccess(String filePath) {
		heard("downloadVideoSuccess(" + filePath + ")");
	}

	@Implementation
	protected static void saveShareCallback() {
		heard("saveShareCallback()");
	}

	@Implementation
	protected static void getImageCallback(String filePath) {
		heard("getImageCallback(" + filePath + ")");
	}
}
