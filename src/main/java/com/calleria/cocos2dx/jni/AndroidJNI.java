/*
 * Connects the native game layer to Android services through static methods: in-app purchase,
 * picking or capturing images, screenshots, printing, sharing and saving images, downloading a
 * video file, recording audio and clearing cached files. Most entry points switch to the UI thread
 * through Cocos2dxActivity.me.runOnUiThread. Many then request a permission through
 * PermissionUtils and do their work only inside the listener when it reports a grant. Results go
 * back to native code through the native methods declared here, such as saveShareCallback and
 * downloadVideoSuccess. Static fields (imageFilePath, inAppId, isConsumable, filename, mRecorder)
 * carry state between calls, so a second call of the same kind overwrites them.
 */
package com.calleria.cocos2dx.jni;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aispermission.PermissionUtils;
import com.aispermission.PermissionUtils.OnRequestedPermissionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AISCommon;
import org.cocos2dx.lib.AISGeneral;
import org.cocos2dx.lib.AISMultiLanguage;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer.ScreenshotListener;
import org.cocos2dx.lib.R;

public class AndroidJNI {
	/**
	 * Request code given to startActivityForResult for the camera capture in getImage; the result
	 * returns to Cocos2dxActivity tagged with this value.
	 */
	public static final int TAKE_PICTURE = 115;
	/**
	 * Request code for the share chooser started from SaveImageAndroidJNI; no saveShareCallback is
	 * sent on that branch here.
	 */
	public static final int SHARE_IMAGE_REQUEST = 1111;
	/**
	 * Set by the camera branch of getImage to the absolute path of Image.jpg in the external
	 * storage root before the camera starts.
	 */
	public static String imageFilePath;

	public static final int PICK_PICTURE = 110;
	/**
	 * Product id left after AndroidPurchaseInApp strips the consumable prefix.
	 */
	static String inAppId;

	static boolean isConsumable;
	/**
	 * Non-null only between a successful prepare in StartRecording and the next StopRecording; a
	 * failed prepare resets it to null.
	 */
	protected static MediaRecorder mRecorder;

	public native static void getImageCallback(String filePath);

	public native static void downloadVideoSuccess(String filePath);

	public native static void ImageCaptured();

	/**
	 * Invoked when a save or share flow ends: after a save, on a cancelled dialog, on a denied
	 * permission or on a failed copy.
	 */
	public native static void saveShareCallback();

	public static native void setSoundOnOff(String value);

	public native static void ScaleMyView(String viewId);
	public native static void isAdColonyAdAvailable();
	

	public static native void changeView();

	public static native void AdColonyVideoShown();

	public static native void CamaraCallback();

	public static native void changeViewLevel();

	/**
	 * Receives either a "YES"/"NO"-prefixed product id from purchaseResponse or a raw message from
	 * purchaseMessage.
	 */
	private static native void InAppPurchased(String id);

	public native static String getSoundOnOff();

	/**
	 * Base URL for downloads; the request URL is the base plus the file name. It is used when
	 * AISGeneral.isAisStoreInstalled returns false, and LocalURL is used when it returns true.
	 */
	static String LiveURL = "http://media.example/images/video/";
	static String LocalURL = "http://192.168.10.11:8989/images/VideoAndAudio/nurseryrhymesforkids/";

	/**
	 * Written by DownloadFileFromURL.doInBackground and read again in onPostExecute, so
	 * overlapping downloads share one value.
	 */
	static String filename = null;

	/**
	 * Parses a case-insensitive "Yes"/"No" prefix: "Yesgold.pack" becomes id "gold.pack",
	 * consumable; "Nopro.unlock" becomes "pro.unlock", not consumable. Any other id is passed
	 * unchanged as non-consumable.
	 */
	public static void AndroidPurchaseInApp(final String iabid) {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				// Defaults are reset on every call so values from an earlier purchase never carry
				// over.
				inAppId = iabid;
				isConsumable = false;
				Log.e("AndroidPurchaseInApp", "-->" + iabid);
				// A "Yes"/"No" prefix marks whether the product is consumable
				if (iabid.substring(0, 3).equalsIgnoreCase("Yes")) {
					isConsumable = true;
					inAppId = iabid.substring(3);
				} else if (iabid.substring(0, 2).equalsIgnoreCase("No")) {
					isConsumable = false;
					inAppId = iabid.substring(2);
				}
				Cocos2dxActivity.purchaseProduct(inAppId, isConsumable);

			}
		});

	}

	/**
	 * Returns true on API level 19 (KITKAT) or higher, the level that printImage's PrintHelper
	 * printing needs.
	 */
	public static boolean isPrinterSupports() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	}

	/**
	 * Only switches to the UI thread and delegates to Cocos2dxActivity.restorePurchase.
	 */
	public static void restorePurchase() {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				Log.e("Restore", "Restore purchase");
				Cocos2dxActivity.restorePurchase();

			}
		});

	}

	/**
	 * Requests the storage permission and, only when it is granted, starts DownloadFileFromURL on
	 * the UI thread, which AsyncTask.execute requires. A denial sends no native callback.
	 */
	public static void downloadVideoFromURL(final String name) {
		PermissionUtils.requestPermission(Cocos2dxActivity.me,
				9,
				AISMultiLanguage.getInstance(Cocos2dxActivity.me)
						.getStorageRationaleMessage(),
				new OnRequestedPermissionListener() {

					@Override
					public void onPermissionResult(int responsePermission,
							boolean isPermissionGranted) {
						// The listener reacts only when the reported code matches the one
						// requested.
						if ((responsePermission == 9)
								&& isPermissionGranted) {
							Log.e("Video URL", "-->" + name);
							Cocos2dxActivity.me.runOnUiThread(new Runnable() {
								public void run() {
									new DownloadFileFromURL()
											.execute(name);
								}
							});

						}
					}
				});
	}

	public static void printImage(final String fileName) {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ImageLoader.getInstance().loadImage(
						"file://"
								+ new File(Cocos2dxActivity.me.getFilesDir(),
										fileName).getAbsolutePath(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Log.e("Print", "onLoadingFailed");
							}

							/**
							 * @param loadedImage
							 *            just loaded Bitmap
							 */
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								PrintHelper photoPrinter = new PrintHelper(
										Cocos2dxActivity.me);
								// Scales the whole image to fit the page without cropping.
								photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
								photoPrinter.printBitmap("Print Image",
										loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		});
	}

	/**
	 * Handles option "camera" or "gallery", ignoring case; any other option does nothing, even
	 * after the permission is granted.
	 */
	public static void getImage(final String option) {
		Log.e("getImage", option);

		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				PermissionUtils.requestPermission(Cocos2dxActivity.me,
						9,
						AISMultiLanguage.getInstance(Cocos2dxActivity.me)
								.getStorageRationaleMessage(),
						new OnRequestedPermissionListener() {

							@Override
							public void onPermissionResult(int aisPermission,
									boolean isPermissionGranted) {
								if ((aisPermission == 9)
										&& isPermissionGranted) {
									if (option.equalsIgnoreCase("camera")) {
										try {
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The capture target is a fixed Image.jpg in the
											// external storage root. Deleting it first means any
											// file found there afterwards comes from this capture.
											File photo = new File(
													Environment
															.getExternalStorageDirectory(),
													"Image.jpg");
											if (photo != null && photo.exists()) {
												photo.delete();
											}
											imageFilePath = photo
													.getAbsolutePath();
											// EXTRA_OUTPUT makes the camera write the full image
											// to this file instead of returning a thumbnail.
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(photo));
											Cocos2dxActivity.me
													.startActivityForResult(
															intent,
															TAKE_PICTURE);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (option
											.equalsIgnoreCase("gallery")) {
										Intent intent = new Intent();
										intent.setType("image/*");
										intent.setAction(Intent.ACTION_GET_CONTENT);
										try {
											intent.putExtra("return-data", true);
											// Wrapping the intent in a chooser always shows the
											// app picker. A missing handler is caught and only
											// logged.
											Cocos2dxActivity.me
													.startActivityForResult(
															Intent.createChooser(
																	intent,
																	"Complete action using"),
															PICK_PICTURE);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							}
						});
			}
		});

	}

	/**
	 * Asks the renderer for a frame and writes it as temp.png in the files directory, then hands
	 * it to SaveImageAndroidJNI for the share/save dialog. A null bitmap shows a toast and sends
	 * no native callback.
	 */
	public static void takeScreenshot() {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				Cocos2dxActivity.renderer
						.takeScreenshot(new ScreenshotListener() {

							@Override
							public void onScreenshotTaken(Bitmap bitmap) {
								if (bitmap != null) {
									FileOutputStream out;
									try {
										File imageFile = new File(
												Cocos2dxActivity.me
														.getFilesDir(),
												"temp.png");
										if (imageFile.exists()) {
											imageFile.delete();
										}
										out = new FileOutputStream(imageFile);
										// The quality value has no effect for PNG, which is
										// lossless.
										bitmap.compress(
												Bitmap.CompressFormat.PNG, 100,
												out);
										out.flush();
										out.close();
										// Called only after the stream is flushed and closed, so
										// the later copy reads the complete file.
										SaveImageAndroidJNI("temp.png");
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(Cocos2dxActivity.me,
											"Screenshot not taken",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

	}

	/**
	 * The link is a store-specific string resource followed by the package name: myStore "3" and
	 * "2" each pick one resource. Any other value opens nothing.
	 */
	public static void rateThisApp() {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				String linkToOpen = null;
				if (Cocos2dxActivity.myStore.equals("3")) {
					linkToOpen = Cocos2dxActivity.me
							.getString(R.string.rate_app_amazon)
							+ Cocos2dxActivity.me.getPackageName();
				} else if (Cocos2dxActivity.myStore.equals("2")) {
					linkToOpen = Cocos2dxActivity.me
							.getString(R.string.rate_app_play)
							+ Cocos2dxActivity.me.getPackageName();
				}
				if (linkToOpen != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkToOpen));
					Cocos2dxActivity.me.startActivity(intent);
				}
			}
		});

	}

	/**
	 * fName is resolved inside the app's files directory. After the storage permission is granted,
	 * a dialog offers share (index 0) or save (index 1).
	 */
	public static void SaveImageAndroidJNI(final String fName) {
		Log.e("SaveImageAndroidJNI", "SaveImageAndroidJNI");
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PermissionUtils.requestPermission(Cocos2dxActivity.me,
						9,
						AISMultiLanguage.getInstance(Cocos2dxActivity.me)
								.getStorageRationaleMessage(),
						new OnRequestedPermissionListener() {

							@Override
							public void onPermissionResult(int aisPermission,
									boolean isPermissionGranted) {
								if ((aisPermission == 9)
										&& isPermissionGranted) {
									CharSequence[] options = { Cocos2dxActivity.share, Cocos2dxActivity.savetogallery };
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											Cocos2dxActivity.me);
									dialog.setTitle(Cocos2dxActivity.chooseoption);

									dialog.setItems(options,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// which is the position in options, so the case
													// order must match the array order.
													switch (which) {
													case 0:
														File temp = new File(
																Cocos2dxActivity.me
																		.getFilesDir()
																		.getAbsolutePath(),
																fName);
														// The share target receives a file URI, so the image
														// is copied out of private app storage to Image.png
														// in the external storage root, replacing any
														// earlier copy.
														File share = new File(
																Environment
																		.getExternalStorageDirectory(),
																"Image.png");
														if (share != null
																&& share.exists()) {
															share.delete();
														}
														try {
															copy(temp, share);
														} catch (IOException e) {
															e.printStackTrace();
															saveShareCallback();
															// On a failed copy the native side is notified and
															// the share is skipped.
															break;
														}

														Intent shareIntent = new Intent();
														shareIntent
																.setAction(Intent.ACTION_SEND);
														shareIntent
																.putExtra(
																		Intent.EXTRA_STREAM,
																		Uri.fromFile(share));
														shareIntent
																.setType("image/*");
														// No saveShareCallback on this path; the outcome
														// returns to the activity with SHARE_IMAGE_REQUEST.
														Cocos2dxActivity.me
																.startActivityForResult(
																		Intent.createChooser(
																				shareIntent,
																				Cocos2dxActivity.share),
																		SHARE_IMAGE_REQUEST);
														break;
													case 1:
														Log.e("Save", "Save");
														String name = AISGeneral
																.getAppName(Cocos2dxActivity.me);
														temp = new File(
																Cocos2dxActivity.me
																		.getFilesDir()
																		.getAbsolutePath(),
																fName);
														// Saves into a folder named after the app (mkdirs
														// does nothing if it exists). The file name is app
														// name, underscore and current millis, e.g. app
														// "App" at 123456 gives "App_123456.png".
														File fileDir = new File(
																Environment
																		.getExternalStorageDirectory(),
																name);
														fileDir.mkdirs();
														File file = new File(
																fileDir,
																name
																		+ "_"
																		+ Calendar
																				.getInstance()
																				.getTimeInMillis()
																		+ ".png");
														try {
															copy(temp, file);
														} catch (IOException e) {
															e.printStackTrace();
															saveShareCallback();
															break;
														}
														// The native side is told before the scan finishes;
														// the success toast appears only when the media
														// scanner reports back.
														saveShareCallback();
														// Scanning registers the new file with the media
														// store so gallery apps list it. The completion
														// callback can run off the UI thread, hence
														// runOnUiThread for the Toast.
														MediaScannerConnection
																.scanFile(
																		Cocos2dxActivity.me,
																		new String[] { file
																				.getPath() },
																		new String[] { "image/*" },
																		new MediaScannerConnection.OnScanCompletedListener() {
																			@Override
																			public void onScanCompleted(
																					String path,
																					Uri uri) {
																				Cocos2dxActivity.me
																						.runOnUiThread(new Runnable() {
																							public void run() {
																								Toast.makeText(
																										Cocos2dxActivity.me,
																										Cocos2dxActivity.imagesavedsuccessfully,
																										Toast.LENGTH_SHORT)
																										.show();
																							}
																						});
																			}
																		});
														break;
													default:
														break;
													}
												}
											});
									// Dismissing the dialog without a choice still notifies the
									// native side.
									dialog.setOnCancelListener(new OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											saveShareCallback();
										}
									});
									dialog.show();
								} else {
									// A denied permission also ends the flow with the native
									// callback.
									saveShareCallback();
								}
							}
						});
			}
		});
	}

	/**
	 * Performs the same steps as the save branch of SaveImageAndroidJNI without showing the
	 * dialog. Each outcome, whether success, copy failure or denial, calls saveShareCallback.
	 */
	public static void SaveImageToGallery(final String fileName) {
		Log.e("Save", "Save");
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {

				PermissionUtils.requestPermission(Cocos2dxActivity.me,
						9,
						AISMultiLanguage.getInstance(Cocos2dxActivity.me)
								.getStorageRationaleMessage(),
						new OnRequestedPermissionListener() {

							@Override
							public void onPermissionResult(int aisPermission,
									boolean isPermissionGranted) {
								if ((aisPermission == 9)
										&& isPermissionGranted) {
									String name = AISGeneral
											.getAppName(Cocos2dxActivity.me);
									File file = new File(
											Cocos2dxActivity.me.getFilesDir()
													.getAbsolutePath(),
											fileName);
									File fileDir = new File(
											Environment
													.getExternalStorageDirectory(),
											name);
									fileDir.mkdirs();
									File savedFile = new File(fileDir, name + "_"
											+ Calendar.getInstance().getTimeInMillis() + ".png");
									try {
										copy(file, savedFile);
									} catch (IOException e) {
										e.printStackTrace();
										saveShareCallback();
										return;
									}

									saveShareCallback();
									MediaScannerConnection
											.scanFile(
													Cocos2dxActivity.me,
													new String[] { savedFile.getPath() },
													new String[] { "image/*" },
													new MediaScannerConnection.OnScanCompletedListener() {
														@Override
														public void onScanCompleted(
																String path,
																Uri uri) {
															Cocos2dxActivity.me
																	.runOnUiThread(new Runnable() {
																		public void run() {
																			Toast.makeText(
																					Cocos2dxActivity.me,
																					Cocos2dxActivity.imagesavedsuccessfully,
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	});
														}
													});
								}
								else{
									saveShareCallback();
								}
							}
						});
			}
		});
	}

	/**
	 * Writes the bitmap as PNG to an absolute path and returns true when writing and closing
	 * finished without an IOException, false otherwise.
	 */
	public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
		boolean isBitmapSaved = false;
		try {
			OutputStream outStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
			isBitmapSaved = true;
		} catch (IOException e) {
			e.printStackTrace();
			isBitmapSaved = false;
		}

		return isBitmapSaved;

	}

	/**
	 * Downloads a file to the files directory: onPreExecute shows the dialog on the UI thread,
	 * doInBackground streams on a worker thread, onProgressUpdate updates the bar, and
	 * onPostExecute or onCancelled closes the dialog. The result value is always null.
	 */
	public static class DownloadFileFromURL extends
			AsyncTask<String, String, String> {

		ProgressDialog pDialog;
		String saveLocation;
		TextView tv_progress, tv_message;
		SeekBar seekbar;

		
		  /** Before starting background thread Show Progress Bar Dialog **/
		 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The user cannot dismiss the dialog; only onPostExecute or onCancelled closes it.
			pDialog = new ProgressDialog(Cocos2dxActivity.me);
			pDialog.setCancelable(false);
			pDialog.show();
			// Set after show() so the ProgressDialog's own setup has already run and does not
			// replace the custom layout.
			pDialog.setContentView(R.layout.dialog_progress);
			LayoutParams layoutParams = pDialog.getWindow().getAttributes();
			int[] dimension = new AISCommon(Cocos2dxActivity.me)
					.getScreenSizeInPixels();
			// Width is five sixths of the screen width: 1080 px gives 1080 - 180 = 900 px.
			layoutParams.width = dimension[0] - (dimension[0] / 6);
			pDialog.getWindow().setAttributes(layoutParams);

			seekbar = pDialog.findViewById(R.id.seekBar);
			seekbar.setMax(100);
			// The bar only displays progress; user input is disabled.
			seekbar.setEnabled(false);

			tv_progress = pDialog.findViewById(R.id.tv_Progress);
			tv_message = pDialog.findViewById(R.id.tv_message);
			tv_message.setText("Downloading ...");
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... fileNames) {
			int count;

			filename = fileNames[0];
			Log.e("File name", filename);

			// The target directory is the files directory itself; mkdirs only guarantees that it
			// exists.
			File dir = new File(Cocos2dxActivity.me.getFilesDir(), "");
			dir.mkdirs();
			saveLocation = dir.getAbsolutePath() + File.separator + filename;

			Log.e("SAVE LOCATION", "PATH : " + saveLocation);

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			String streamURL;
			if (AISGeneral
					.isAisStoreInstalled(Cocos2dxActivity.me)) {
				streamURL = LocalURL;
			} else {
				streamURL = LiveURL;
			}

			try {
				URL url = new URL(streamURL + filename);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				int lengthOfFile = connection.getContentLength();

				// On a non-200 status the task cancels itself, so onCancelled runs instead of
				// onPostExecute and downloadVideoSuccess is not sent.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e("HttpURLConnection",
							"HttpURLConnection Not OK : "
									+ connection.getResponseCode());
					cancel(true);
					return null;
				}
				input = connection.getInputStream();
				output = new FileOutputStream(saveLocation);

				byte data[] = new byte[10240];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent is computed in long arithmetic before the int cast: 50000 of 200000
					// bytes publishes "25". One update is sent per 10 KB chunk read.
					publishProgress("" + (int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			} finally {
				// Streams are closed in finally so they are released on success and on error; a
				// close failure also cancels the task.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
					cancel(true);
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// The published value is a plain number string, so it parses directly for the bar.
			tv_progress.setText(progress[0] + "%");
			seekbar.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * AsyncTask's onCancelled(Result) calls this no-argument form by default, so both
		 * overrides run. The isShowing checks keep the second dismiss from repeating.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.e("CANCELED", "CANCELED");
			if (pDialog.isShowing())
				pDialog.dismiss();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			Log.e("CANCELED", "CANCELED");
		}

		/**
		 * Runs only when the task was not cancelled, and reports the shared static filename to
		 * native code.
		 */
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after the file was downloaded
			if (pDialog.isShowing())
				pDialog.dismiss();
			downloadVideoSuccess(filename);

		}

	}

	/**
	 * Empties the files directory recursively; the directory itself is kept.
	 */
	public static void ClearCache() {
		deleteFolder(Cocos2dxActivity.me.getFilesDir().toString());
	}

	/**
	 * Deletes every entry below deletePath depth-first. Subfolders are emptied before their own
	 * delete, because File.delete fails on a non-empty directory. deletePath itself stays.
	 */
	public static void deleteFolder(String deletePath) {
		File dir = new File(deletePath);
		String[] children = dir.list();
		for (String child : children) {
			File currentFile = new File(dir.getPath(), child);

			if (currentFile.isDirectory()) {
				deleteFolder(currentFile.getPath());
			}
			currentFile.delete();
		}
	}

	/**
	 * Overwrites dst with the bytes of src in 1 KB chunks. try-with-resources closes both streams
	 * even when a read or write throws, and the IOException reaches the caller.
	 */
	public static void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Resolves fname inside the files directory; a missing file is ignored.
	 */
	public static void deleteFile(final String fname) {
		File fDelete = new File(Cocos2dxActivity.me.getFilesDir(), fname);
		if (fDelete.exists())
			fDelete.delete();
	}

	/**
	 * Prefixes the id with "YES" or "NO" for native code, e.g. non-consumable "pack.ads" becomes
	 * "NOpack.ads". Ids containing ".all", ".ads" or ".version" also hide ads.
	 */
	public static void purchaseResponse(String purchasedId, boolean isConsumable) {
		if (isConsumable) {
			InAppPurchased("YES" + purchasedId);
		} else {
			InAppPurchased("NO" + purchasedId);
		}

		if (purchasedId.contains(".all") || purchasedId.contains(".ads")
				|| purchasedId.contains(".version")) {
			AISActivity.hideAd();
		}
	}

	public static void purchaseMessage(final String message) {
		Log.e("InAppPurchaseMessage", "-->" + message);
		// The message goes unchanged to the same native callback used for purchase results.
		InAppPurchased(message);
	}

	/**
	 * After the microphone permission is granted, records AMR-NB audio in a 3GPP container to
	 * filename in the files directory. The calls follow MediaRecorder's required order: source,
	 * format, output file, encoder, prepare, start.
	 */
	public static void StartRecording(final String filename) {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				PermissionUtils.requestPermission(Cocos2dxActivity.me,
						5,
						AISMultiLanguage.getInstance(Cocos2dxActivity.me)
								.getMicrophoneRationaleMessage(),
						new OnRequestedPermissionListener() {

							@Override
							public void onPermissionResult(int responsePermission,
									boolean isPermissionGranted) {
								if ((responsePermission == 5)
										&& isPermissionGranted) {
									mRecorder = new MediaRecorder();
									mRecorder
											.setAudioSource(MediaRecorder.AudioSource.MIC);
									mRecorder
											.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
									mRecorder.setOutputFile(new File(
											Cocos2dxActivity.me.getFilesDir(),
											filename).getAbsolutePath());
									mRecorder
											.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

									try {
										mRecorder.prepare();
										Log.e("Start REcording With", "Success");
									} catch (IOException e) {
										Log.e("Start REcording With",
												"prepare() failed");
										// On a failed prepare the recorder is released and cleared
										// so StopRecording treats it as not recording.
										mRecorder.release();
										mRecorder = null;
										return;
									}

									mRecorder.start();
								}
							}
						});

			}
		});
	}

	/**
	 * Runs on the UI thread like StartRecording; with no active recorder it does nothing. After
	 * stopping, the recorder is released and cleared.
	 */
	public static void StopRecording() {
		Cocos2dxActivity.me.runOnUiThread(new Runnable() {
			public void run() {
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
				}
			}
		});
	}

	/**
	 * Opens the store page for appCode through an ACTION_VIEW intent.
	 */
	private static void RedirectToStore(String appCode) throws IOException {
		Log.e("Google redirect", "google");

		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri
				.parse("http://play.google.com/store/apps/details?id="
						+ appCode));
		Cocos2dxActivity.me.startActivity(browserIntent);

	}

	/**
	 * Checks each colon-separated code against a store page URL and joins the results with colons:
	 * "a:b" where only a's page is available returns "1:0". myStore "3" switches to another base
	 * URL.
	 */
	private static String availableOnGooglePlay(String appCode)
			throws IOException {
		String weburl = "https://play.google.com/store/apps/details?id=";

		if (Cocos2dxActivity.myStore.equals("3")) {
			weburl = "http://www.amazon.com/gp/mas/dl/android?p=";
		}

		String[] code = appCode.split(":");
		String opString = "";
		for (int i = 0; i < code.length; i++) {
			Log.e("Google call", weburl + code[i]);
			boolean isAvailable = AISGeneral.isWebPageisAvailable(weburl + code[i]);
			if (i != 0) {
				opString += ":";
			}
			if (isAvailable) {
				opString += "1";
			} else {
				opString += "0";
			}
		}

		Log.e("Google call", opString);
		return opString;
	}
}
