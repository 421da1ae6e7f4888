/*
 * Tests UpdateHelper's APK download from the local GameServers file server into
 * DouzhiUtils.getApkPath(). It covers resuming through a .temp file, the install intent, and the
 * state codes reported to JavaCallCpp when the file or the storage is missing.
 */
package com.peldevik.dz.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
	private static final String SERVER = "http://127.0.0.1:" + GameServers.DOWNLOAD_PORT + "/";
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private AppActivity activity;
	/**
	 * 300 × 1024 + 17 = 307217 bytes, filled in setUp from a Random seeded with 7, so every run
	 * serves the same bytes.
	 */
	private byte[] apk = new byte[300 * 1024 + 17];

	@Before
	public void setUp() throws Exception {
		GameServers.start();
		GameServers.downloadFolder = served.getRoot();
		GameServers.downloadRanges.clear();
		JavaCallCpp.updateStates.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		new Random(7).nextBytes(apk);
	}

	private File serve(String name) throws Exception {
		File file = served.newFile(name);
		Files.write(file.toPath(), apk);
		// The served file gets a fixed modification time, which download waits to see copied onto
		// the local file.
		file.setLastModified(1767225600000L);
		return file;
	}

	private File download(String name) throws Exception {
		File apkFile = new File(DouzhiUtils.getApkPath() + name);
		assertTrue(UpdateHelper.startUpdateGame(SERVER + name));
		// The download counts as finished only when the local file carries the server's
		// modification time and UpdateHelper is ready to install.
		Waits.until(() -> apkFile.lastModified() == 1767225600000L && UpdateHelper.isReadyForInstall());
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		assertEquals(apk.length, UpdateHelper.getApkAllSize());
		assertEquals(apk.length, UpdateHelper.getApkDownSize());
		return apkFile;
	}

	@Test
	public void downloadThenInstall() throws Exception {
		serve("klmj_1.3.0.apk");
		assertFalse(UpdateHelper.isApkFileExist(SERVER + "klmj_1.3.0.apk"));
		File apkFile = download("klmj_1.3.0.apk");
		// A fresh download asks for the range from byte 0 and removes its .temp file once
		// complete.
		assertTrue(GameServers.downloadRanges.contains("bytes=0-"));
		assertTrue(UpdateHelper.isApkFileExist(SERVER + "klmj_1.3.0.apk"));
		assertFalse(new File(apkFile.getPath() + ".temp").exists());

		// Installing opens the downloaded file as a package archive in a new task.
		AppActivity.installApkFile(SERVER + "klmj_1.3.0.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apkFile), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void downloadResumesFromItsTempFile() throws Exception {
		serve("klmj_1.3.1.apk");
		// A .temp file holding the first 1000 bytes makes the next request start at byte 1000.
		Files.write(new File(DouzhiUtils.getApkPath() + "klmj_1.3.1.apk.temp").toPath(), Arrays.copyOf(apk, 1000));
		download("klmj_1.3.1.apk");
		assertEquals("bytes=1000-", GameServers.downloadRanges.get(GameServers.downloadRanges.size() - 1));
	}

	@Test
	public void serverIgnoringTheRangeRewritesTheTempFile() throws Exception {
		serve("klmj_1.3.2.apk");
		// The .temp file holds 1000 zero bytes and the server ignores the range and sends the
		// whole file. The result still matches, so the .temp file is rewritten rather than
		// appended to.
		Files.write(new File(DouzhiUtils.getApkPath() + "klmj_1.3.2.apk.temp").toPath(), new byte[1000]);
		GameServers.downloadIgnoresRanges = true;
		try {
			download("klmj_1.3.2.apk");
		} finally {
			GameServers.downloadIgnoresRanges = false;
		}
	}

	@Test
	public void missingFileOrCardIsReportedToTheGame() throws Exception {
		// A missing file still starts the download, but it reports state 2 and leaves no APK
		// behind.
		assertTrue(UpdateHelper.startUpdateGame(SERVER + "klmj_9.9.9.apk"));
		Waits.until(() -> JavaCallCpp.updateStates.contains(2));
		assertFalse(new File(DouzhiUtils.getApkPath() + "klmj_9.9.9.apk").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the update is refused at once and state 1 is reported.
		assertFalse(UpdateHelper.startUpdateGame(SERVER + "klmj_1.3.0.apk"));
		assertTrue(JavaCallCpp.updateStates.contains(1));
	}
}
