/*
 * Robolectric tests that call AndroidJNI's static entry points against a launched Cocos2dxActivity
 * and check what reaches the native game through the ordered NativeGame.calls log. Each test gets
 * a fresh activity with the log cleared and the ad flag set. reset restores the server URLs and
 * the proxy hosts that some tests change. Helpers play the outside world: answer gives the
 * player's reply to the last permission request, serve runs a local HTTP server, and until pumps
 * the main looper while background work finishes. Request code 9 is storage and 5 the microphone,
 * as PermissionUtils maps them.
 */
package com.calleria.cocos2dx.jni;

import static com.calleria.cocos2dx.jni.AndroidJNI.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.widget.TextView;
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
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class AndroidJNITest {
	Cocos2dxActivity activity;

	/**
	 * The call log and adShown are static and outlive a single test, so both are reset before each
	 * launch. setup runs the activity through onCreate and on to the resumed state.
	 */
	@Before
	public void launch() {
		NativeGame.calls.clear();
		AISActivity.adShown = true;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obnerix.monsterfamilylife");
		activity = Robolectric.buildActivity(Cocos2dxActivity.class, launcher).setup().get();
	}

	/**
	 * ImageLoader is a singleton that onCreate initialises, so it is destroyed here to let the
	 * next launch initialise it afresh.
	 */
	@After
	public void reset() {
		ImageLoader.getInstance().destroy();
		LiveURL = LIVE;
		LocalURL = LOCAL;
		// With no proxy host set, Java makes direct connections again, so the tests that follow no
		// longer go through a proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
	}

	/**
	 * These are read once when the class loads, before any test changes the URLs, so reset can
	 * always restore the build's values.
	 */
	static final String LIVE = LiveURL, LOCAL = LocalURL;

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		// 1000 rounds with a 10 ms sleep make the ten seconds. Each round first runs the pending
		// main-thread tasks, so results that background threads post back get delivered. If the
		// condition never holds, the final assert fails the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Files.write creates or truncates the file, so calling this again with the same name replaces
	 * the content.
	 */
	File file(String name, byte[] bytes) throws IOException {
		File f = new File(activity.getFilesDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** A server on 127.0.0.1 answering each request with the status that its URI gives, and the body. */
	static HttpServer serve(java.util.function.ToIntFunction<String> status, byte[] body) throws IOException {
		// Port 0 lets the system choose a free port; tests read it back with
		// getAddress().getPort() to build their URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			int code = status.applyAsInt(exchange.getRequestURI().toString());
			// A length of -1 means no body, so only a 200 response carries the bytes.
			exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
			if (code == 200)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The player answers the permission request that the call made, as Android hands the answer back. */
	void answer(int code, boolean allow) {
		// Only the latest request is answered, and its code must match, so each call that asks has
		// to be answered before the next one asks.
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(code, request.requestCode);
		if (allow)
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		// One grant code matches the single permission that each request code maps to.
		Intent result = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
						allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		// The "@android:requestPermissions:" marker routes the result, as Android does, to
		// onRequestPermissionsResult and from there to PermissionUtils.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code,
				Activity.RESULT_OK, result);
	}

	/**
	 * Checks each static field that onCreate fills, the image loader set-up, and that the content
	 * view is on screen.
	 */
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

	/**
	 * The Yes or No prefix sets isConsumable and is cut from the id. For example, "Yesgame.coins"
	 * gives "game.coins" as consumable. An id with neither prefix keeps its full text and is not
	 * consumable. AISActivity.purchaseProduct, as built here, answers each purchase with a
	 * not-paid message, which is the text the game hears.
	 */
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

	/**
	 * purchaseResponse sends YES or NO plus the id, and purchaseMessage passes its text through
	 * unchanged. game.coins and game.level leave the ad shown.
	 */
	@Test
	public void purchaseAnswersReachTheGameAndHideTheAd() {
		purchaseResponse("game.coins", true);
		purchaseResponse("game.level", false);
		assertTrue(AISActivity.adShown);
		purchaseMessage("Item already owned");
		assertEquals(Arrays.asList("InAppPurchased(YESgame.coins)", "InAppPurchased(NOgame.level)",
				"InAppPurchased(Item already owned)"), NativeGame.calls);
		// These three ids hide the ad even when the flag is false.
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

	/**
	 * Saves a real PNG first so printImage has a file to load.
	 */
	@Test
	public void printHandsTheImageToThePrintManager() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		assertTrue(saveBitmapToPath(bitmap, new File(activity.getFilesDir(), "card.png").getPath()));
		printImage("card.png");
		// The test passes once a PrintManager log names the android.software.print feature. until
		// keeps pumping the looper so that work posted after printImage returns still counts.
		until(() -> ShadowLog.getLogsForTag("PrintManager").stream()
				.anyMatch(log -> log.msg.contains("android.software.print")));
	}

	/**
	 * Storage (code 9) must be granted before the capture intent starts, with TAKE_PICTURE and
	 * Image.jpg in external storage as its output.
	 */
	@Test
	public void cameraPhotoReachesTheGame() {
		getImage("camera");
		answer(9, true);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TAKE_PICTURE, started.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "Image.jpg");
		assertEquals(Uri.fromFile(photo), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// RESULT_OK with null data is enough, because onActivityResult reports the stored path and
		// does not read the intent.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("getImageCallback(" + photo.getAbsolutePath() + ")"), NativeGame.calls);
	}

	/**
	 * The pick starts only after the storage grant. A cancel reaches no one, and an OK result has
	 * its picture copied to a file whose path the game receives.
	 */
	@Test
	public void galleryPictureIsCopiedForTheGame() throws Exception {
		getImage("gallery");
		answer(9, true);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PICK_PICTURE, started.requestCode);
		// The GET_CONTENT intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(NativeGame.calls.isEmpty());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves these bytes for the URI, so the copy made in onActivityResult
		// can be checked byte for byte.
		shadowOf(activity.getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// The path is taken back out of the logged call text.
		String path = NativeGame.calls.get(0).replaceAll("getImageCallback\\((.*)\\)", "$1");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(path).toPath()));
	}

	/**
	 * takeScreenshot writes temp.png before any permission is asked; the option dialog appears
	 * only after storage is granted.
	 */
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
		// Share is item 0 and Save to Gallery item 1, the indexes that the clickOnItem calls below
		// rely on.
		assertArrayEquals(new CharSequence[] { "Share", "Save to Gallery" }, dialog.getItems());
		return dialog;
	}

	/**
	 * Share copies the file to Image.png in external storage and starts a chooser for ACTION_SEND
	 * with that file's Uri. The game hears nothing at this point.
	 */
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

	/**
	 * Exactly one file must be in the Monster Game folder, named with digits after the underscore,
	 * holding the same bytes, passed once to the media scanner and reported by one
	 * saveShareCallback.
	 */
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

	/**
	 * Refusing storage for either call, and cancelling the option dialog, each yield one
	 * saveShareCallback, three in all.
	 */
	@Test
	public void shareCancelledOrRefusedTellsTheGame() throws Exception {
		SaveImageAndroidJNI("art.png");
		answer(9, false);
		SaveImageToGallery("art.png");
		answer(9, false);
		offer("art.png");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Dialog.cancel posts its cancel message, so the looper is idled before the calls are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.nCopies(3, "saveShareCallback()"), NativeGame.calls);
	}

	/** Downloads the video as the game asks, from whichever server the build points at. */
	void download() {
		downloadVideoFromURL("clip.mp4");
		answer(9, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.seekBar));
		assertEquals("Downloading ...", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void videoIsDownloaded() throws Exception {
		// Only /videos/clip.mp4 answers 200, so a success proves that the name is appended to
		// LiveURL.
		HttpServer server = serve(uri -> uri.equals("/videos/clip.mp4") ? 200 : 404, new byte[] { 7, 8, 9 });
		LiveURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/videos/";
		download();
		until(() -> !NativeGame.calls.isEmpty());
		server.stop(0);
		assertEquals(Arrays.asList("downloadVideoSuccess(clip.mp4)"), NativeGame.calls);
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(new File(activity.getFilesDir(), "clip.mp4").toPath()));
		// On success the progress label ends at 100% and the dialog is closed.
		assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_Progress)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The first pass gets a 404 and the second pass finds no server listening. Each must close the
	 * dialog, tell the game nothing and leave no clip.mp4 behind.
	 */
	@Test
	public void downloadFailureClosesTheDialogSilently() throws Exception {
		HttpServer server = serve(uri -> 404, new byte[0]);
		LiveURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		download();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.stop(0);
		download();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(NativeGame.calls.isEmpty());
		assertFalse(new File(activity.getFilesDir(), "clip.mp4").exists());
	}

	/**
	 * With the com.ais.store package installed, the download uses LocalURL in place of LiveURL.
	 * Only the /local/ path answers 200, so the success shows which base was used.
	 */
	@Test
	public void storeAppInstalledDownloadsFromTheLocalServer() throws Exception {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.ais.store";
		shadowOf(activity.getPackageManager()).installPackage(store);
		HttpServer server = serve(uri -> uri.equals("/local/clip.mp4") ? 200 : 404, new byte[] { 1 });
		LocalURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/local/";
		download();
		until(() -> !NativeGame.calls.isEmpty());
		server.stop(0);
		assertEquals(Arrays.asList("downloadVideoSuccess(clip.mp4)"), NativeGame.calls);
	}

	/**
	 * Store "2" opens a market: link and store "3" an amzn: link, each carrying the app's package.
	 */
	@Test
	public void rateOpensTheStoresPage() {
		rateThisApp();
		assertEquals("market://details?id=com.obnerix.monsterfamilylife",
				shadowOf(activity).getNextStartedActivity().getDataString());
		Cocos2dxActivity.myStore = "3";
		rateThisApp();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("amzn://apps/android?p=com.obnerix.monsterfamilylife", rate.getDataString());
	}

	@Test
	public void redirectOpensTheStorePage() throws Exception {
		// RedirectToStore is private, so it is reached by reflection.
		callPrivate("RedirectToStore", "com.other.game");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.other.game", page.getDataString());
	}

	/**
	 * Finds a private static method of AndroidJNI that takes one String. The null receiver works
	 * only because the method is static.
	 */
	static Object callPrivate(String method, String argument) throws Exception {
		Method m = AndroidJNI.class.getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		return m.invoke(null, argument);
	}

	/**
	 * Both protocols go through the local server as a proxy, so each store URL the code builds is
	 * recorded in asked. It answers 200 only for URIs ending in p=a or p=c.
	 */
	@Test
	public void storePagesTellWhichAppsAreThere() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<>();
		// asked.add returns true for this list, so it only records the URI before the match
		// decides the status.
		HttpServer proxy = serve(uri -> asked.add(uri) && uri.matches(".*p=[ac]") ? 200 : 404, new byte[0]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + proxy.getAddress().getPort());
		Cocos2dxActivity.myStore = "3";
		// Under store "3", "a:b:c" gives one digit per colon-separated id, in order: a and c match
		// and b does not, hence 1:0:1. The second URL asked is the Amazon page for b.
		assertEquals("1:0:1", callPrivate("availableOnGooglePlay", "a:b:c"));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=b", asked.get(1));
		Cocos2dxActivity.myStore = "2";
		// Under store "2" an https Google Play page is requested. The proxy's rule does not match
		// it, so "a" gives 0, and the URL is read back from the "Google call" log.
		assertEquals("0", callPrivate("availableOnGooglePlay", "a"));
		proxy.stop(0);
		assertEquals("https://play.google.com/store/apps/details?id=a",
				ShadowLog.getLogsForTag("Google call").get(4).msg);
	}

	/** MediaRecorder as a device runs it: prepare() opens the output file, start() needs a prepared recorder. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void prepare() {
			try {
				// Opening the path with "rw" creates the file, and throws when its folder does not
				// exist. That failure is why StartRecording with no-such-folder leaves mRecorder
				// null.
				new java.io.RandomAccessFile(getOutputPath(), "rw").close();
			} catch (IOException e) {
				// The checked IOException can leave a method that declares none.
				AndroidJNITest.<RuntimeException>rethrow(e);
			}
			super.prepare();
		}

		@Implementation
		@Override
		protected void start() {
			// A recorder started without prepare fails the test instead of recording.
			if (getState() != STATE_PREPARED)
				throw new IllegalStateException("start() before prepare()");
			super.start();
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, and the cast is erased at run time, so
	 * the checked exception is thrown unchanged without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Throwable> void rethrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * After the grant, recording uses MIC, 3GPP and AMR-NB into the files folder; StopRecording
	 * releases the recorder and clears mRecorder.
	 */
	@Test
	@Config(shadows = DeviceRecorder.class)
	public void microphoneIsRecordedThenReleased() {
		StartRecording("voice.3gp");
		answer(5, true);
		ShadowMediaRecorder recorder = shadowOf(mRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(new File(activity.getFilesDir(), "voice.3gp").getPath(), recorder.getOutputPath());
		StopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertNull(mRecorder);

		// The permission is already granted, so no answer is needed. The missing folder fails
		// prepare, and StopRecording with no recorder must not throw.
		StartRecording("no-such-folder/voice.3gp");
		assertNull(mRecorder);
		StopRecording();
	}

	/**
	 * When Android says a rationale is due, the microphone text is shown and nothing is requested
	 * until OK is clicked.
	 */
	@Test
	public void permissionRationaleComesFirstThenGrantedIsNotAskedAgain() {
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		StartRecording("voice.3gp");
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The game needs the microphone to record your voice.", shadowOf(rationale).getMessage());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click is delivered on a looper turn, so the looper is idled before the
		// request is answered.
		shadowOf(Looper.getMainLooper()).idle();
		answer(5, true);
		StopRecording();
		// Now granted, the second call gets a recorder with no new request or dialog.
		StartRecording("again.3gp");
		assertNotNull(mRecorder);
		StopRecording();
	}

	/**
	 * ClearCache must remove nested folders and their files too, leaving the files folder empty.
	 */
	@Test
	public void clearCacheEmptiesTheFilesFolder() throws Exception {
		file("a.png", new byte[1]);
		new File(activity.getFilesDir(), "videos/old").mkdirs();
		file("videos/old/clip.mp4", new byte[1]);
		ClearCache();
		assertArrayEquals(new String[0], activity.getFilesDir().list());
	}

	@Test
	public void deleteFileRemovesJustThatFile() throws Exception {
		file("a.png", new byte[1]);
		file("b.png", new byte[1]);
		// Deleting a name that does not exist must not throw or touch the other files.
		deleteFile("a.png");
		deleteFile("missing.png");
		assertArrayEquals(new String[] { "b.png" }, activity.getFilesDir().list());
	}

	@Test
	public void fileHelpersCopyAndSave() throws Exception {
		File copied = new File(activity.getFilesDir(), "copy.bin");
		copy(file("a.bin", new byte[3000]), copied);
		assertEquals(3000, copied.length());
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		File png = new File(activity.getFilesDir(), "b.png");
		assertTrue(saveBitmapToPath(bitmap, png.getPath()));
		// Bytes 1 to 3 of a PNG file spell PNG, which confirms the format that was written.
		assertArrayEquals("PNG".getBytes(), Arrays.copyOfRange(Files.readAllBytes(png.toPath()), 1, 4));
		// A path under a regular file cannot be created, so saving there returns false rather than
		// throwing.
		assertFalse(saveBitmapToPath(bitmap, new File(png, "c.png").getPath()));
	}
}
