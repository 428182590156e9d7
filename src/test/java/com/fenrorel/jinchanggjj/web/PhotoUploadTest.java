/*
 * Robolectric tests for the photo upload flow of the web screen. A tapped takePhoto.do link opens
 * a dialog with a gallery choice and a camera choice. The test answers the resulting activity
 * request with a JPEG written to disk, then waits for the result toast and the page callback.
 * Before building the activity, each test starts a BackendServer and registers the Media provider
 * under the "media" authority. The provider's path field is shared state: the screen's call sets
 * it on the camera path, and the gallery test sets it directly before answering the pick.
 */
package com.fenrorel.jinchanggjj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;

import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
	/**
	 * Base of every link the tests tap; the final test moves the link to another path on this host
	 * and expects the upload to fail.
	 */
	static final String H = "http://in.example/cmsly/moveApp/";
	BackendServer server;
	WebviewActivity page;
	WebView web;

	/**
	 * Provider instance Robolectric registered, kept so a test can read the path the screen handed
	 * it or set the path it answers with.
	 */
	Media media;

	/** The device's media provider: scans a file the camera is to fill, and tells a picked photo's path. */
	public static class Media extends ContentProvider {
		/**
		 * Last value handed in through call or set by a test; every query answers with this one
		 * value.
		 */
		String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Stores arg as the path and always returns the same content URI under EXTRA_STREAM,
		 * whatever the method name. In the camera tests, media.path is read only after choose, so
		 * this call is what names the file the test must fill.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Builds a cursor over the caller's columns with one row whose single value is path, so a
		 * one-column lookup of the picked photo gets the file path.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		/**
		 * Every URI reports as a JPEG.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		// Port 0 is passed to the backend before anything taps a link, and stop in the @After
		// method shuts it down after each test.
		server = new BackendServer(0);
		server.start();
		// Registered before the activity is built, so the media authority already resolves when
		// the screen first asks for it.
		media = Robolectric.setupContentProvider(Media.class, "media");
		// The url extra is form.do on the test host; the gallery test later finds it loaded with
		// cellphonetype=android appended.
		page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", H + "form.do")).setup().get();
		web = page.findViewById(R.id.webview);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Taps the link, picks a choice in the dialog and gives the request the screen made. */
	ShadowActivity.IntentForResult choose(String link, int choice) {
		// tap returns true only when the screen's client took the link itself; without that no
		// choice dialog would appear.
		assertTrue(Web.tap(web, link));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 is the gallery and item 1 the camera, so the choice argument is a list position.
		assertEquals("相册选择", dialog.getListView().getAdapter().getItem(0));
		assertEquals("相机拍照", dialog.getListView().getAdapter().getItem(1));
		// Position and id are both set to choice, and no row view is passed.
		dialog.getListView().performItemClick(null, choice, choice);
		// Drains the main looper so the activity request has been recorded before it is read.
		Web.idle();
		// Taking the request removes it from the shadow's queue, so a second choose in the same
		// test returns the new request.
		return shadowOf(page).getNextStartedActivityForResult();
	}

	/**
	 * Writes a 40×30 solid blue JPEG at quality 90; the camera test checks those dimensions after
	 * the round trip.
	 */
	static void photo(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// try-with-resources closes the stream, so the file is complete before the screen reads
		// it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void cameraPhotoIsUploaded() throws Exception {
		// Choice 1 is the camera; photoUploadSuccess=1 and eachRefresh=1 are why the test expects
		// a JS callback and exactly one reload.
		ShadowActivity.IntentForResult camera = choose(H + "takePhoto.do?kind=idcard&photoUploadSuccess=1&eachRefresh=1", 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// media.path was filled when the screen called the provider while preparing the capture;
		// the test writes the photo there as a camera would.
		photo(new File(media.path));
		// The camera result carries no data intent, so the screen must use the file it prepared.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The upload finishes off the main thread, so the test polls until the JS callback is the
		// last load.
		Idle.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:photoUploadSuccess('"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		String js = shadowOf(web).getLastLoadedUrl();
		// Keeps the text between the first and last single quote of the javascript: URL, e.g.
		// photoUploadSuccess('QUJD') gives QUJD, and decodes it from Base64.
		byte[] jpeg = Base64.decode(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Decoding back to 40×30 shows the whole image was sent.
		assertEquals(40, sent.getWidth());
		assertEquals(30, sent.getHeight());
	}

	@Test
	public void galleryPhotoIsUploaded() throws Exception {
		File file = new File(page.getCacheDir(), "picked.jpg");
		photo(file);
		// The provider answers the gallery lookup with this path, whatever URI the screen queries.
		media.path = file.getPath();
		// The link has no photoUploadSuccess or eachRefresh, so the asserts expect neither a
		// reload nor a JS call.
		ShadowActivity.IntentForResult gallery = choose(H + "takePhoto.do?kind=face", 0);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Idle.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf(web).getReloadInvocations());
		// The last load is still the start page, so no callback was sent into the page.
		assertEquals(H + "form.do?cellphonetype=android", shadowOf(web).getLastLoadedUrl());
		// The screen stays open after a gallery upload.
		assertFalse(page.isFinishing());
	}

	@Test
	public void failedShotOrUploadIsShown() throws Exception {
		ShadowActivity.IntentForResult camera = choose(H + "takePhoto.do?kind=idcard", 1);
		// A cancelled capture shows 拍照失败 at once, without idling.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
		// Same host but another path; the same capture then ends in 上传失败.
		camera = choose("http://in.example/elsewhere/takePhoto.do?kind=idcard", 1);
		// The second choose called the provider again, so media.path now names the new capture
		// file.
		photo(new File(media.path));
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Idle.until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
