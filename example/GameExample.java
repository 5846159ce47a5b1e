import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calbefen.TestEnv;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.middleware.activity.JoyMiddleWareActivity;
import cn.calbefen.middleware.platform.JoyPlatform;
import cn.calbefen.middleware.service.UpdateService;
import cn.calbefen.wsmz.d.R;

import com.downjoy.Downjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import server.PlatformServer;

/**
 * The game's part, under Robolectric: starts the server stand-in, then inits the SDK, logs in, pays,
 * opens the user centre, receives a push notice and a download, encrypts a string, pauses, resumes
 * and logs out, printing what comes back. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private final JoyPlatform platform = JoyPlatform.getInstance();
	private Activity game;

	/**
	 * Prints every callback answer from init, userCenter and logout; per JoyCallbackHandler it
	 * runs on the main thread, so output appears only when the main looper is idled.
	 */
	private final JoyCallbackHandler handler = new JoyCallbackHandler() {
		public void onSuccess(String rspContent, int statusCode) {
			System.out.println("handler: onSuccess(\"" + rspContent + "\", " + statusCode + ")");
		}

		public void onFailure(JoyCallbackException exp) {
			System.out.println("handler: onFailure " + exp.getMessage());
		}
	};

	@Test
	public void play() throws Exception {
		Path files = Files.createTempDirectory("platform-files");
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), files.resolve("notice.png"));
		Files.write(files.resolve("game.apk"), new byte[123456]);
		// Must come before the first SDK request, since ClientUtil reads the service address only
		// once, when it is loaded.
		PlatformServer server = TestEnv.startServer(files.toFile());
		System.out.println("server stand-in at " + server.url());

		// A bare activity stands in for the game; its shadow only records startActivityForResult
		// calls and launches nothing.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Calbefen.init stores product id 1001 encoded before the platform SDK starts.
		platform.init(game, new Intent().putExtra("proid", "1001"), handler);
		JoyMiddleWareActivity sdk = null;
		// Two accounts in turn show that each login gets its own user id and ticket; sdk ends up
		// holding the activity of the last call.
		for (String account : new String[] { "alice", "bob" }) {
			platform.login(game, new Intent().putExtra("promptChannel", "7"), 1);
			sdk = openSdkActivity();
			// The login dialog is the latest alert dialog, and its view is the EditText for the
			// account name.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(account);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Blocks, idling the main looper, until the server's answer has made the SDK activity
			// finish.
			Intent result = finished(sdk);
			System.out.println("login " + account + ": code " + result.getIntExtra("code", -1) + ", ticket "
					+ result.getStringExtra("ticket") + ", user id " + result.getStringExtra("userid"));
		}
		// Each row is an amount, then an item name; both go into the pay intent with a server
		// sequence and ext info.
		for (String[] item : new String[][] { { "6", "60 gems" }, { "30", "Monthly card" } }) {
			platform.pay(game, new Intent().putExtra("amount", item[0]).putExtra("itemName", item[1])
					.putExtra("serverSeq", "3").putExtra("extinfo", "role-88"), 2);
			// Remembered so that the wait below can tell a new dialog from the one left by the
			// previous step.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			sdk = openSdkActivity();
			// A ProgressDialog is also an AlertDialog, so the wait skips the loading dialog and
			// stops at the payment dialog shown after the order answer.
			TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("payment dialog (amount, item, order id): " + shadowOf(payment).getMessage());
			// The positive button closes the payment without paying; JoyPlatformTest expects code
			// 1000 for this.
			payment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			System.out.println("payment closed unpaid: code " + finished(sdk).getIntExtra("code", -1));
		}
		// userCenter shows its dialog directly, so no SDK activity or wait is involved.
		platform.userCenter(game, new Intent(), handler);
		AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("user centre: " + shadowOf(centre).getTitle() + ", " + shadowOf(centre).getMessage()
				+ (centre.isShowing() ? " (open)" : ""));

		// push reads the service intent that this last SDK activity recorded as started.
		push(sdk, server, files.toFile());

		// The wait treats an empty ystr as the pending string having been encrypted, after which
		// getEncryption is read.
		sdk.setEncryption("role-88");
		TestEnv.waitFor(() -> JoyMiddleWareActivity.ystr.isEmpty());
		System.out.println("encrypted role-88: " + sdk.getEncryption());

		// Downjoy's paused flag is printed after each call to show that both reach it.
		platform.onPause(game);
		System.out.println("Downjoy paused: " + Downjoy.getInstance().isPaused());
		platform.onResume(game);
		System.out.println("Downjoy paused after resume: " + Downjoy.getInstance().isPaused());
		platform.logout(game, new Intent(), handler);
		server.stop();
	}

	private void push(JoyMiddleWareActivity sdk, PlatformServer server, File files) throws Exception {
		shadowOf(sdk.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(sdk.getContentResolver(), Settings.Secure.ANDROID_ID, "9f8e7d6c");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
				shadowOf(sdk).getNextStartedService()).create();
		Field url = UpdateService.class.getDeclaredField("urlStrs");
		url.setAccessible(true);
		url.set(service.get(), server.url() + "push");
		String device = service.get().getuniqueId();
		server.queue(device, "txt~Double gems this weekend~" + server.url() + "files/notice.png");
		server.queue(device, "down~Game update~" + server.url() + "files/game.apk");
		service.startCommand(0, 1);
		// Advances the main looper's clock by five seconds so that delayed posts from the service
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		NotificationManager manager = (NotificationManager) sdk.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 holds the text notice; its RemoteViews are inflated into a frame to read
		// the text back.
		TestEnv.waitFor(() -> shadowOf(manager).getNotification(1) != null);
		View notice = shadowOf(manager).getNotification(1).contentView.apply(sdk, new FrameLayout(sdk));
		System.out.println("push notice: " + ((TextView) notice.findViewById(R.id.text)).getText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Waits until notification 0 has an ACTION_VIEW content intent, which is taken as the
		// download having finished.
		TestEnv.waitFor(() -> shadowOf(manager).getNotification(0) != null && Intent.ACTION_VIEW
				.equals(shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getAction()));
		// The printed length should match the 123456 bytes written at the start.
		File apk = new File(Environment.getExternalStorageDirectory(), "app/download/test.apk");
		Notification done = shadowOf(manager).getNotification(0);
		System.out.println("downloaded " + apk.length() + " bytes; notification: "
				+ done.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
				+ shadowOf(done.contentIntent).getSavedIntent().getData());
	}

	/**
	 * Consumes the intent the game recorded for its last startActivityForResult and builds the SDK
	 * activity from it, created through resumed.
	 */
	private JoyMiddleWareActivity openSdkActivity() {
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(JoyMiddleWareActivity.class, started).setup().get();
	}

	/**
	 * Polls with the main looper idled until the activity finishes, then returns the intent it
	 * passed to setResult.
	 */
	private static Intent finished(JoyMiddleWareActivity sdk) throws InterruptedException {
		TestEnv.waitFor(sdk::isFinishing);
		return shadowOf(sdk).getResultIntent();
	}
}
