/*
 * Returns the storage and microphone rationale string resources. getInstance builds a new object
 * around the given Context on every call.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class AISMultiLanguage {
	private final Context context;

	private AISMultiLanguage(Context context) {
		this.context = context;
	}

	public static AISMultiLanguage getInstance(Context context) {
		return new AISMultiLanguage(context);
	}

	public String getStorageRationaleMessage() {
		return context.getString(R.string.storage_rationale);
	}

	public String getMicrophoneRationaleMessage() {
		return context.getString(R.string.microphone_rationale);
	}
}
