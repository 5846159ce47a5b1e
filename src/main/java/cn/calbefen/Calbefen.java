/*
 * Provides the entry points a game calls. init stores the product id, then hands off to the
 * platform's SDK setup. login and pay both open the platform's SDK activity for a result and
 * differ only in the intent action. Subclasses supply the SDK setup, the activity class and the
 * user centre.
 */
package cn.calbefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.util.Base64;
import cn.calbefen.common.util.SharePreferencesEditor;

/**
 * The calls a game makes into the SDK. A platform fills in how its SDK is started and which
 * activity runs login and pay.
 */
public abstract class Calbefen {
	/**
	 * The action the SDK activity receives; CalbefenActivity copies it into the config map under
	 * "action".
	 */
	public static final String ACTION_LOGIN = "action_login_view";
	public static final String ACTION_PAY = "action_pay_view";

	protected abstract void initPlatformSdk(Context ctx, Intent myIntent, JoyCallbackHandler handler);

	protected abstract Class<?> getActivityClass();

	public abstract void userCenter(Context ctx, Intent myIntent, JoyCallbackHandler handler);

	/** Keeps the game's product id (extra "proid") Base64-encoded for pay, then starts the platform SDK. */
	public void init(Context ctx, Intent myIntent, JoyCallbackHandler handler) {
		String proid = myIntent.getStringExtra("proid");
		// Without proid, any value stored earlier stays as it was.
		if (proid != null) {
			new SharePreferencesEditor(ctx).put("proid", Base64.encode(proid.getBytes()));
		}
		initPlatformSdk(ctx, myIntent, handler);
	}

	/** Opens the SDK activity for login; the result comes back to the game's onActivityResult. */
	public void login(Activity ctx, Intent myIntent, int requestCode) {
		startSdkActivity(ctx, myIntent, ACTION_LOGIN, requestCode);
	}

	/** Opens the SDK activity for pay, with the extras amount, itemName, serverSeq and extinfo. */
	public void pay(Activity ctx, Intent myIntent, int requestCode) {
		startSdkActivity(ctx, myIntent, ACTION_PAY, requestCode);
	}

	private void startSdkActivity(Activity ctx, Intent myIntent, String action, int requestCode) {
		// Copying leaves the game's intent unchanged while the component and action are set on the
		// copy.
		Intent intent = new Intent(myIntent);
		intent.setClass(ctx, getActivityClass());
		intent.setAction(action);
		ctx.startActivityForResult(intent, requestCode);
	}
}
