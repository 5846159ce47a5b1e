/*
 * Runs UpdateService under Robolectric against a local PlatformServer. setUp starts the activity,
 * takes the service intent it started, creates the service and points its urlStrs at the server's
 * /push. Each test queues a tilde-separated push line under the service's device id, starts one
 * command, and then runs the main looper and checkHandler's looper so the resulting notifications
 * exist before the asserts. The tests cover a text push, a download that succeeds, a download that
 * fails, an empty answer, and a server that never answers.
 */
package cn.calbefen.middleware.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calbefen.TestEnv;
import cn.calbefen.middleware.activity.JoyMiddleWareActivity;
import cn.calbefen.wsmz.d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PlatformServer server;
	private ServiceController<UpdateService> controller;
	private NotificationManager notifications;
	/**
	 * The download target that the success and failure tests read back; File.length gives 0 for a
	 * missing file as well as an empty one.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "app/download/test.apk");

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c0a1d2e");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stub server serves /files/NAME from this folder, so the copied icon is what the txt
		// push's image URL fetches.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), folder.getRoot().toPath().resolve("icon.png"));
		server = TestEnv.startServer(folder.getRoot());
		// setup runs the activity lifecycle; setUp fails here unless the next service the activity
		// started is UpdateService.
		JoyMiddleWareActivity sdk = Robolectric.buildActivity(JoyMiddleWareActivity.class).setup().get();
		Intent started = shadowOf(sdk).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		// Only create runs here, so no check happens until a test has queued its line and calls
		// startCommand itself.
		controller = Robolectric.buildService(UpdateService.class, started).create();
		// Must be set before startCommand, or the service would poll its own address instead of
		// the local server.
		controller.get().urlStrs = server.url() + "push";
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		controller.destroy();
		server.stop();
	}

	/**
	 * With null nothing is queued, so the stub's GET /push finds no line and answers with an empty
	 * body. idleFor also runs main-looper tasks posted with delays of up to 5 seconds, and idling
	 * checkHandler's looper then runs the work handed to that thread.
	 */
	private void push(String line) {
		if (line != null) {
			server.queue(controller.get().getuniqueId(), line);
		}
		controller.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(controller.get().checkHandler.getLooper()).idle();
	}

	/**
	 * The download notification has id 0, and its content intent is the one saved in its
	 * PendingIntent.
	 */
	private Intent downloadIntent() {
		Notification notification = shadowOf(notifications).getNotification(0);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void txtPushShowsTextAndImage() {
		push("txt~New server opens today~" + server.url() + "files/icon.png");
		// The text push posts notification 1. Its RemoteViews are inflated into a FrameLayout so
		// the text and image views can be read.
		Notification notification = shadowOf(notifications).getNotification(1);
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("New server opens today", ((TextView) view.findViewById(R.id.text)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.image)).getDrawable()).getBitmap());
	}

	@Test
	public void downPushSavesTheFileAndOffersItsInstall() throws Exception {
		// Seed 7 makes the 50000 bytes the same on every run, and the saved apk must match them
		// byte for byte.
		byte[] content = new byte[50000];
		new Random(7).nextBytes(content);
		Files.write(folder.getRoot().toPath().resolve("game.apk"), content);
		push("down~Game update~" + server.url() + "files/game.apk");
		// The download finishes off the main thread, so this waits until notification 0 offers an
		// ACTION_VIEW intent.
		TestEnv.waitFor(() -> downloadIntent() != null && Intent.ACTION_VIEW.equals(downloadIntent().getAction()));
		assertEquals(Intent.ACTION_VIEW, downloadIntent().getAction());
		assertArrayEquals(content, Files.readAllBytes(apk.toPath()));
		assertEquals(Uri.fromFile(apk), downloadIntent().getData());
		assertEquals("application/vnd.android.package-archive", downloadIntent().getType());
	}

	@Test
	public void failedDownloadOffersNoInstall() throws Exception {
		// No missing.apk exists in the folder, so the stub answers 404 with "Not found".
		push("down~Game update~" + server.url() + "files/missing.apk");
		// Waits until the notification's progress text leaves "0%", which is when the failure
		// message is expected.
		TestEnv.waitFor(() -> !"0%".equals(shadowOf(notifications).getNotification(0).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString()));
		assertTrue(downloadIntent() == null || !Intent.ACTION_VIEW.equals(downloadIntent().getAction()));
		assertEquals("下载失败。", shadowOf(notifications).getNotification(0).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, apk.length());
	}

	@Test
	public void emptyAnswerPostsNothing() {
		push(null);
		// An empty answer must post no notification at all, not even the download one with id 0.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void silentServerLeavesTheMainThreadFree() throws Exception {
		// Port 0 takes a free loopback port. The socket is never accepted while the main looper
		// runs, so the service's request stays unanswered.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			controller.get().urlStrs = "http://localhost:" + silent.getLocalPort() + "/push";
			long start = System.currentTimeMillis();
			controller.startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// Wall-clock time is measured rather than the looper's fake clock, so a request made
			// on the main thread would show up here as blocking.
			long mainMillis = System.currentTimeMillis() - start;
			silent.setSoTimeout(10000);
			// Accepting and closing ends the pending connection. If no connection arrives within
			// 10 seconds, accept throws and the test fails, which also proves the service did
			// connect.
			silent.accept().close();
			assertTrue(mainMillis + " ms", mainMillis < 3000);
		}
	}
}
