/*
 * Tests UserInfoActivity, the avatar screen that AppActivity.gotoCameraActivity opens for a
 * result. Its dialog offers the gallery and the camera, and the chosen image goes through the crop
 * activity. The cropped bitmap is saved under the user's id, uploaded to GameServers and reported
 * to JavaCallCpp. Each test starts the screen from the intent the game recorded, so user id 250001
 * travels with it.
 */
package com.peldevik.dz.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * The Uri that the media provider returns for the camera's output.
	 */
	private static final Uri SCANNED = Uri.parse("content://media/external/images/media/42");
	private UserInfoActivity userInfo;
	private ShadowActivity shadow;
	private AlertDialog dialog;

	/** The device's media provider, which scans the file the camera is to write. */
	public static class Media extends AppActivityTest.Contacts {
		/**
		 * Answers every call with a Bundle holding SCANNED under Intent.EXTRA_STREAM; queries
		 * return the Contacts rows.
		 */
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return scanned;
		}
	}

	@Before
	public void setUp() throws Exception {
		GameServers.start();
		GameServers.uploads.clear();
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		game.gotoCameraActivity(250001);
		// The avatar screen is started with the intent the game asked to start, and it opens its
		// dialog at once.
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		userInfo = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
		shadow = shadowOf(userInfo);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置头像", shadowOf(dialog).getTitle());
	}

	/**
	 * Takes the next result request, which must be the crop action on the given image with an
	 * output width of 200.
	 */
	private Intent crop(Uri expected) {
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(expected, crop.getData());
		assertEquals(200, crop.getIntExtra("outputX", 0));
		return crop;
	}

	@Test
	public void galleryAvatarIsCroppedSavedAndUploaded() throws Exception {
		int finished = JavaCallCpp.headUploads;
		// Item 0 is the gallery: it asks for any image, and the picked Uri goes to the crop.
		shadowOf(dialog).clickOnItem(0);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = crop(picked);
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The cropped bitmap is saved as user/user_id_250001.jpg and uploaded under
		// avatar/2/250001.jpg; the body, length and modification time sent all match the saved
		// file.
		File saved = new File(userInfo.getFilesDir(), "user/user_id_250001.jpg");
		Waits.until(() -> GameServers.uploads.containsKey("/MJImgServer/fm/avatar/2/250001.jpg"));
		GameServers.Upload upload = GameServers.uploads.get("/MJImgServer/fm/avatar/2/250001.jpg");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), upload.bytes);
		assertEquals(String.valueOf(saved.length()), upload.length);
		assertEquals(String.valueOf(saved.lastModified()), upload.lastModified);
		// After the upload, the game's head counter rises by one and the screen finishes.
		assertEquals(finished + 1, JavaCallCpp.headUploads);
		assertTrue(userInfo.isFinishing());
	}

	@Test
	public void cameraPhotoGoesToTheCropWithItsRawFile() {
		// Item 1 is the camera; without mounted storage it only shows a toast and starts nothing.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(dialog).clickOnItem(1);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri raw = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "TexasTemp/250001raw.jpg"));
		// The camera writes to the Uri the media provider returned, while the crop reads the raw
		// file TexasTemp/250001raw.jpg on external storage.
		assertEquals(SCANNED, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		crop(raw);
	}

	@Test
	public void cancelFinishes() {
		// The negative button finishes the screen once the main looper has run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(userInfo.isFinishing());
	}

	@Test
	public void resultNotOkFinishesWithNothingUploaded() throws Exception {
		int finished = JavaCallCpp.headUploads;
		shadowOf(dialog).clickOnItem(0);
		// A cancelled gallery result finishes the screen with no crop and no counter change, and
		// after a short wait there is still no upload.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(userInfo.isFinishing());
		assertNull(shadow.getNextStartedActivityForResult());
		assertEquals(finished, JavaCallCpp.headUploads);
		Thread.sleep(200);
		assertTrue(GameServers.uploads.isEmpty());
	}
}
