package com.calleria.cocos2dx.jni;

import static com.calleria.cocos2dx.jni.AndroidJNI.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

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
		LiveURL = LIVE;
		LocalURL = LOCAL;
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
	}

	static final String LIVE = LiveURL, LOCAL = LocalURL;

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	File file(String name, byte[] bytes) throws IOException {
		File f = new File(activity.getFilesDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** A server on 127.0.0.1 answering each request with the status that its URI gives, and the body. */
	static HttpServer serve(java.util.function.ToIntFunction<String> status, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			int code = status.applyAsInt(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
			if (code == 200)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The player answers the permission request that the job made, as Android hands the answer back. */
	void answer(int code, boolean allow) {
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(code, request.requestCode);
		if (allow)
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		Intent result = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
						allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code,
				Activity.RESULT_OK, result);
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

	@Test
	public void buyStripsThePrefixAndAsksTheStore() {
		AndroidPurchaseInApp("Yesgame.coins");
		assertTrue(isConsumable);
		AndroidPurchaseInApp("Nogame.all");
		assertFalse(isConsumable);
		AndroidPurchaseInApp("game.level");
		assertEquals("game.level", inAppId);
		assertFalse(isConsumable);
		assertEquals(Arrays.asList("InAppPurchased(Purchase of game.coins not paid)",
				"InAppPurchased(Purchase of game.all not paid)",
				"InAppPurchased(Purchase of game.level not paid)"), NativeGame.calls);
	}

	@Test
	public void restoreFindsNothingOwned() {
		restorePurchase();
		assertEquals(Arrays.asList("InAppPurchased(No purchases to restore)"), NativeGame.calls);
	}

	@Test
	public void purchaseAnswersReachTheGameAndHideTheAd() {
		purchaseResponse("game.coins", true);
		purchaseResponse("game.level", false);
		assertTrue(AISActivity.adShown);
		purchaseMessage("Item already owned");
		assertEquals(Arrays.asList("InAppPurchased(YESgame.coins)", "InAppPurchased(NOgame.level)",
				"InAppPurchased(Item already owned)"), NativeGame.calls);
		for (String id : new String[] { "game.all", "game.ads", "game.version" }) {
			AISActivity.adShown = true;
			purchaseResponse(id, false);
			assertFalse(id, AISActivity.adShown);
		}
	}

	@Test
	public void printerIsSupported() {
		assertTrue(isPrinterSupports());
	}

	@Test
	public void printHandsTheImageToThePrintManager() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		assertTrue(saveBitmapToPath(bitmap, new File(activity.getFilesDir(), "card.png").getPath()));
		printImage("card.png");
		until(() -> ShadowLog.getLogsForTag("PrintManager").stream()
				.anyMatch(log -> log.msg.contains("android.software.print")));
	}

	@Test
	public void cameraPhotoReachesTheGame() {
		getImage("camera");
		answer(9, true);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TAKE_PICTURE, started.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "Image.jpg");
		assertEquals(Uri.fromFile(photo), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("getImageCallback(" + photo.getAbsolutePath() + ")"), NativeGame.calls);
	}

	@Test
	public void galleryPictureIsCopiedForTheGame() throws Exception {
		getImage("gallery");
		answer(9, true);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PICK_PICTURE, started.requestCode);
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(NativeGame.calls.isEmpty());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
		String path = NativeGame.calls.get(0).replaceAll("getImageCallback\\((.*)\\)", "$1");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void screenshotIsSavedThenOffered() {
		takeScreenshot();
		assertTrue(new File(activity.getFilesDir(), "temp.png").length() > 0);
		answer(9, true);
		assertEquals("Choose an option", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Offers the share dialog for the file and returns it, the player having allowed storage. */
	ShadowAlertDialog offer(String name) throws IOException {
		file(name, new byte[] { 4, 5, 6 });
		SaveImageAndroidJNI(name);
		answer(9, true);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Choose an option", dialog.getTitle());
		assertArrayEquals(new CharSequence[] { "Share", "Save to Gallery" }, dialog.getItems());
		return dialog;
	}

	@Test
	public void shareCopiesTheImageAndOpensTheChooser() throws Exception {
		offer("art.png").clickOnItem(0);
		File shared = new File(Environment.getExternalStorageDirectory(), "Image.png");
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(shared.toPath()));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SHARE_IMAGE_REQUEST, started.requestCode);
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(NativeGame.calls.isEmpty());
	}

	void assertSavedToGallery() throws IOException {
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Monster Game").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Monster Game_\\d+\\.png"));
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(saved[0].toPath()));
		assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
		assertEquals(Arrays.asList("saveShareCallback()"), NativeGame.calls);
	}

	@Test
	public void saveChoiceCopiesToTheGallery() throws Exception {
		offer("art.png").clickOnItem(1);
		assertSavedToGallery();
	}

	@Test
	public void saveToGalleryCopiesTheImage() throws Exception {
		file("art.png", new byte[] { 4, 5, 6 });
		SaveImageToGallery("art.png");
		answer(9, true);
		assertSavedToGallery();
	}

	@Test
	public void shareCancelledOrRefusedTellsTheGame() throws Exception {
		SaveImageAndroidJNI("art.png");
		answer(9, false);
		SaveImageToGallery("art.png");
		answer(9, false);
		offer("art.png");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.nCopies(3, "saveShareCallback()"), NativeGame.calls);
	}
}
