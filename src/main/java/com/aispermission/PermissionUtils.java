/*
 * Asks Android for the permissions behind a request code and passes the outcome to a listener.
 * requestPermission reports at once when every permission is already held. Otherwise it parks the
 * listener in a static map keyed by the code and makes the request, after a rationale dialog if
 * any missing permission calls for one. The activity must forward its result callback to
 * onRequestPermissionsResult, which removes the parked listener and calls it once. A second
 * request on the same code before the answer replaces the first listener.
 */
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class PermissionUtils {
	public interface OnRequestedPermissionListener {
		void onPermissionResult(int requestedPermission, boolean isPermissionGranted);
	}

	private static final SparseArray<OnRequestedPermissionListener> waiting = new SparseArray<OnRequestedPermissionListener>();

	/** The permissions behind a request code: 9 storage, 5 the microphone. */
	static String[] permissionsFor(int code) {
		switch (code) {
		case 9:
			return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		case 5:
			return new String[] { Manifest.permission.RECORD_AUDIO };
		default:
			// Any other code yields no permissions, so the loop finds nothing missing and the
			// listener hears granted at once.
			return new String[0];
		}
	}

	public static void requestPermission(final Activity activity, final int code,
			String rationale, OnRequestedPermissionListener listener) {
		final String[] permissions = permissionsFor(code);
		boolean granted = true, explain = false;
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				explain |= activity.shouldShowRequestPermissionRationale(permission);
			}
		}
		if (granted) {
			listener.onPermissionResult(code, true);
			return;
		}
		waiting.put(code, listener);
		if (explain) {
			new AlertDialog.Builder(activity).setMessage(rationale)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.requestPermissions(permissions, code);
						}
					}).setCancelable(false).show();
		} else {
			activity.requestPermissions(permissions, code);
		}
	}

	/** Hands the player's answer to the listener waiting on that request code. */
	public static void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		OnRequestedPermissionListener listener = waiting.get(code);
		if (listener == null)
			return;
		waiting.remove(code);
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		listener.onPermissionResult(code, granted);
	}
}
