package com.calleria.cocos2dx.jni;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game as Android does, then plays the native game's part: a purchase and the store's answer. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void play() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obnerix.monsterfamilylife");
		Robolectric.buildActivity(Cocos2dxActivity.class, launcher).setup();
		System.out.println("started " + Cocos2dxActivity.me.getLocalClassName());
		AndroidJNI.AndroidPurchaseInApp("Yesgame.coins");
		AndroidJNI.purchaseResponse("game.all", false);
	}
}
