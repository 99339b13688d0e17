package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Stand-in for the engine's GL renderer: a screenshot is the activity's window drawn to a bitmap. */
public class Cocos2dxRenderer {
	public interface ScreenshotListener {
		void onScreenshotTaken(Bitmap bitmap);
	}

	public void takeScreenshot(ScreenshotListener listener) {
		View view = Cocos2dxActivity.me.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		listener.onScreenshotTaken(bitmap);
	}
}
