package cn.calbefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/** Starts the server stand-in where ClientUtil.SERVICE_URL points, and waits on the main looper. */
public final class TestEnv {
	/**
	 * The first call binds a free port and publishes its url as calbefen.service.url. Later calls
	 * reuse that port, because ClientUtil.SERVICE_URL keeps the address it read first.
	 */
	public static PlatformServer startServer(File folder) throws IOException {
		String url = System.getProperty("calbefen.service.url");
		if (url == null) {
			PlatformServer server = new PlatformServer(0, folder);
			System.setProperty("calbefen.service.url", server.url());
			return server;
		}
		return new PlatformServer(URI.create(url).getPort(), folder);
	}

	/**
	 * Polls every 10 ms and idles the main looper so posted callbacks run; fails with "timed out"
	 * after 10 s.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
