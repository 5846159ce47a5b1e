/*
 * Posts URL-encoded form data with HttpURLConnection on a fresh thread per call, and hands the
 * outcome to the handler through a Handler bound to the main looper. The context is only stored
 * here; OpenApiService.getInstance sets it for later dialogs. Under Robolectric the answer runs
 * only when the main looper is idled, which TestEnv.waitFor does.
 */
package cn.calbefen.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form posts to the server off the main thread; the answer comes back on the main thread.
 */
public class HttpUtil {
	private static Context context;

	/** The context of the latest SDK call, for dialogs shown with its answer. */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	/** Posts params to url; a null handler ignores the answer. */
	public static void post(final String url, final Map<String, String> params, final JoyCallbackHandler handler) {
		// Bound to the main looper rather than the caller's, so posting works from the worker
		// thread and the handler always runs on the main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				int status = 0;
				JoyCallbackException failure = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(encode(params).getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					// A 4xx or 5xx status fails without reading the body, e.g. "HTTP 404 from" the
					// url; onFailure gets only the exception.
					if (status >= 400) {
						failure = new JoyCallbackException("HTTP " + status + " from " + url, null);
					} else {
						body = read(conn.getInputStream());
					}
					conn.disconnect();
				} catch (IOException e) {
					failure = new JoyCallbackException("Cannot reach " + url, e);
				}
				if (handler == null) {
					return;
				}
				final String rspContent = body;
				final int statusCode = status;
				final JoyCallbackException exp = failure;
				mainHandler.post(new Runnable() {
					public void run() {
						if (exp != null) {
							handler.onFailure(exp);
						} else {
							handler.onSuccess(rspContent, statusCode);
						}
					}
				});
			}
		}).start();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are skipped, so {mid=a, token=null} encodes to mid=a; keys and values
			// are percent-encoded as UTF-8.
			if (entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8, whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
