package com.calleria.cocos2dx.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidJNITest {
	Cocos2dxActivity activity;

	@Before
	public void launch() {
		NativeGame.calls.clear();
		AISActivity.adShown = true;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obnerix.monsterfamilylife");
		activity = Robolectric.buildActivity(Cocos2dxActivity.class, launcher).setup().get();
	}

	@After
	public void reset() {
		ImageLoader.getInstance().destroy();
	}

	/** The player answers the permission request that the job made. */
	void answer(int code, boolean allow) {
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(code, request.requestCode);
		if (allow)
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(code, request.requestedPermissions, new int[] {
				allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
	}

	@Test
	public void start() {
		assertSame(activity, Cocos2dxActivity.me);
		assertNotNull(Cocos2dxActivity.renderer);
		assertEquals("2", Cocos2dxActivity.myStore);
		assertEquals("Share", Cocos2dxActivity.share);
		assertEquals("Save to Gallery", Cocos2dxActivity.savetogallery);
		assertEquals("Choose an option", Cocos2dxActivity.chooseoption);
		assertEquals("Image saved successfully", Cocos2dxActivity.imagesavedsuccessfully);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(activity.getWindow().getDecorView().isShown());
	}
}
