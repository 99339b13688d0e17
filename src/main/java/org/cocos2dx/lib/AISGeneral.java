/*
 * Static helpers that give the app's label, tell whether the store package is installed, and tell
 * whether a URL answers HTTP 200.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class AISGeneral {
	/** Package of the maker's own store app. */
	static final String AIS_STORE_PACKAGE = "com.ais.store";

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static boolean isAisStoreInstalled(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that is
			// how false is reached.
			context.getPackageManager().getPackageInfo(AIS_STORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isWebPageisAvailable(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives false, and so does any exception, such as a
			// malformed URL or no network.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e("isWebPageisAvailable", url + " : " + e);
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
