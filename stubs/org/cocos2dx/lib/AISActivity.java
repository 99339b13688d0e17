package org.cocos2dx.lib;

import android.app.Activity;

import com.calleria.cocos2dx.jni.AndroidJNI;

/**
 * Stand-in for the maker's ad and billing activity. The ad banner is a flag;
 * the store answers as it answers a player who has not paid.
 */
public class AISActivity extends Activity {
	public static boolean adShown = true;

	public static void hideAd() {
		adShown = false;
	}

	public static void purchaseProduct(String productId, boolean isConsumable) {
		AndroidJNI.purchaseMessage("Purchase of " + productId + " not paid");
	}

	public static void restorePurchase() {
		AndroidJNI.purchaseMessage("No purchases to restore");
	}
}
