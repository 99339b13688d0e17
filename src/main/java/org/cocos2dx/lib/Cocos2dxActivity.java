/*
 * Main activity of the game. onCreate publishes itself, a renderer and the store and UI strings in
 * static fields, sets up the image loader and shows an empty layout. Permission answers are
 * forwarded to PermissionUtils. Picture results go to the native callback: a gallery pick is first
 * copied into the files folder, while a camera shot is reported through AndroidJNI.imageFilePath.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.aispermission.PermissionUtils;
import com.calleria.cocos2dx.jni.AndroidJNI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Cocos2dxActivity extends AISActivity {
	public static Cocos2dxActivity me;
	public static Cocos2dxRenderer renderer;
	/** The store this build is for: "2" Google Play, "3" Amazon. */
	public static String myStore;
	public static String share, savetogallery, chooseoption, imagesavedsuccessfully;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		renderer = new Cocos2dxRenderer();
		myStore = getString(R.string.store);
		share = getString(R.string.share);
		savetogallery = getString(R.string.savetogallery);
		chooseoption = getString(R.string.chooseoption);
		imagesavedsuccessfully = getString(R.string.imagesavedsuccessfully);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setContentView(new FrameLayout(this));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this forward, a listener parked by PermissionUtils.requestPermission is never
		// called.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Hands the camera's or the gallery's picture to the game. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot ends here without telling the game.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == AndroidJNI.PICK_PICTURE) {
			// The pick arrives as a content URI, and copying it gives the native side a plain file
			// path. Each pick replaces the same file, and a failed copy skips the callback.
			File picked = new File(getFilesDir(), "picked_image");
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				Log.e("PICK_PICTURE", "not copied", e);
				return;
			}
			AndroidJNI.getImageCallback(picked.getAbsolutePath());
		} else if (requestCode == AndroidJNI.TAKE_PICTURE) {
			AndroidJNI.getImageCallback(AndroidJNI.imageFilePath);
		}
	}
}
