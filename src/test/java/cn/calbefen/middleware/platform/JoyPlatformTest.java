package cn.calbefen.middleware.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import cn.calbefen.TestEnv;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.middleware.activity.JoyMiddleWareActivity;

import com.downjoy.Downjoy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoyPlatformTest {
	private final JoyPlatform platform = JoyPlatform.getInstance();
	private final List<String> answers = new ArrayList<String>();
	private final JoyCallbackHandler handler = new JoyCallbackHandler() {
		public void onSuccess(String rspContent, int statusCode) {
			answers.add("success '" + rspContent + "' " + statusCode);
		}

		public void onFailure(JoyCallbackException exp) {
			answers.add("failure");
		}
	};
	private PlatformServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		// Each test starts a server on the same port, so tearDown must stop it.
		server = TestEnv.startServer(null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		platform.init(game, new Intent().putExtra("proid", "42"), handler);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JoyMiddleWareActivity openSdkActivity() {
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(JoyMiddleWareActivity.class, started).setup().get();
	}

	/** Logs in through the Downjoy dialog (null: cancel) and gives the SDK activity's result. */
	private Intent login(String account) throws Exception {
		platform.login(game, new Intent(), 1);
		JoyMiddleWareActivity sdk = openSdkActivity();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel presses the negative button; the SDK still finishes with RESULT_OK, and the error
		// shows in the code extra.
		if (account == null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(dialog).getView()).setText(account);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		TestEnv.waitFor(sdk::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
		return shadowOf(sdk).getResultIntent();
	}

	/**
	 * Amount 6.0 and item Gem reappear in the payment dialog's message.
	 */
	private JoyMiddleWareActivity pay() {
		platform.pay(game, new Intent().putExtra("amount", "6.0").putExtra("itemName", "Gem")
				.putExtra("serverSeq", "3").putExtra("extinfo", "x"), 2);
		return openSdkActivity();
	}

	/** Opens the SDK activity for a payment and waits, past the loading dialog, for the Downjoy payment dialog. */
	private AlertDialog payment() throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		JoyMiddleWareActivity sdk = pay();
		// A ProgressDialog is also an AlertDialog, so the loading dialog must be skipped to reach
		// the payment dialog.
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Downjoy payment", shadowOf(dialog).getTitle().toString());
		// The SDK activity stays open while the payment dialog shows; only the click finishes it,
		// with code 1000.
		assertFalse(sdk.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.waitFor(sdk::isFinishing);
		assertEquals(1000, shadowOf(sdk).getResultIntent().getIntExtra("code", -1));
		return dialog;
	}

	/**
	 * For pay calls expected to fail without a payment dialog, so only the finish is awaited.
	 */
	private Intent payResult() throws Exception {
		JoyMiddleWareActivity sdk = pay();
		TestEnv.waitFor(sdk::isFinishing);
		return shadowOf(sdk).getResultIntent();
	}

	@Test
	public void loginGivesEachAccountItsUserIdAndTicket() throws Exception {
		// init stored the encoded product id in default preferences before returning.
		assertEquals("NDI=", PreferenceManager.getDefaultSharedPreferences(game).getString("proid", null));
		Intent first = login("alice");
		// Code 1 marks a successful login, and its ticket is the one ClientUtil now holds for
		// later calls.
		assertEquals(1, first.getIntExtra("code", -1));
		assertEquals(ClientUtil.getTicket(), first.getStringExtra("ticket"));
		Intent second = login("bob");
		assertNotEquals(first.getStringExtra("userid"), second.getStringExtra("userid"));
		assertNotEquals(first.getStringExtra("ticket"), second.getStringExtra("ticket"));
		// Logging alice in again gives her first user id back, so the id is tied to the account
		// name.
		assertEquals(first.getStringExtra("userid"), login("alice").getStringExtra("userid"));
	}

	@Test
	public void loginErrorsReachTheGame() throws Exception {
		// Cancel gives 1000; a stopped server gives 0, and so does a server answering success
		// false.
		assertEquals(1000, login(null).getIntExtra("code", -1));
		server.stop();
		assertEquals(0, login("alice").getIntExtra("code", -1));
		// Binds the port that the SDK's fixed address names, and answers every request with
		// success false.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				URI.create(ClientUtil.SERVICE_URL).getPort()), 0);
		refusing.createContext("/", exchange -> {
			byte[] body = "{\"success\":false}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		refusing.start();
		try {
			assertEquals(0, login("alice").getIntExtra("code", -1));
		} finally {
			// Stopping in finally frees the port for the next test's server even if the assertion
			// fails.
			refusing.stop(0);
		}
	}

	@Test
	public void payOpensDownjoyPaymentWithTheServersOrder() throws Exception {
		login("alice");
		String first = shadowOf(payment()).getMessage().toString();
		// The message joins amount, item and an order id of OD plus eight digits; a second payment
		// must get a different one.
		assertTrue(first, first.matches("6\\.0 Gem OD\\d{8}"));
		assertNotEquals(first, shadowOf(payment()).getMessage().toString());
	}

	@Test
	public void payErrorsReachTheGame() throws Exception {
		// Without a ticket, pay fails with code 0 and an alert asking the user to log in.
		ClientUtil.setTicket(null);
		assertEquals(0, payResult().getIntExtra("code", -1));
		assertEquals("Please log in before paying",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With the server stopped the order request fails; the loading dialog must be closed
		// again, so no dialog stays showing.
		server.stop();
		assertEquals(0, payResult().getIntExtra("code", -1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void userCenterOpensTheMemberCentre() {
		// userCenter shows its dialog at once, with no SDK activity or wait.
		platform.userCenter(game, new Intent(), handler);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Member centre", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void logoutAnswersTheHandlerOrGivesCode1000() throws Exception {
		login("alice");
		platform.logout(game, new Intent(), handler);
		// The first logout answers the handler with an empty body and status 1. The second, right
		// after, puts code 1000 into the intent passed in.
		assertEquals("[success '' 1]", answers.toString());
		Intent again = new Intent();
		platform.logout(game, again, handler);
		assertEquals(1000, again.getIntExtra("code", -1));
	}

	@Test
	public void pauseAndResumeReachDownjoy() {
		platform.onPause(game);
		// Downjoy's isPaused flag shows that both calls reach it.
		assertTrue(Downjoy.getInstance().isPaused());
		platform.onResume(game);
		assertFalse(Downjoy.getInstance().isPaused());
	}

	@Test
	public void otherSdkTypeOpensTheActivityItsActionNames() {
		PreferenceManager.getDefaultSharedPreferences(game).edit().putInt("", 1).commit();
		// With this sdktype, the SDK activity is expected to open another activity by the intent's
		// action, pass on the app folder and dex path, and show no dialog.
		Intent start = new Intent("cn.example.OTHER_SDK").putExtra("sdktype", 886)
				.putExtra("appdir", "/data/app").putExtra("dexpath", "/data/app/sdk.dex");
		JoyMiddleWareActivity sdk = Robolectric.buildActivity(JoyMiddleWareActivity.class, start).setup().get();
		Intent opened = shadowOf(sdk).getNextStartedActivity();
		assertEquals("cn.example.OTHER_SDK", opened.getAction());
		assertEquals("/data/app", opened.getStringExtra("appdir"));
		assertEquals("/data/app/sdk.dex", opened.getStringExtra("dexpath"));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
