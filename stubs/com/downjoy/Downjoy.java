/*
 * Stand-in for the Downjoy platform SDK (outside code: its sign-in, member centre and payment
 * service can't be had here). Plain dialogs: the login dialog asks for an account name and answers
 * with a member id and a fresh token; the payment dialog only shows the order and answers unpaid.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {
	private static Downjoy instance;
	private String account;
	private boolean paused;

	public static Downjoy getInstance(Context ctx, String merchantId, String appId, String serverSeqNum, String appKey) {
		instance = new Downjoy();
		return instance;
	}

	public static Downjoy getInstance() {
		return instance;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void openLoginDialog(Context ctx, final CallbackListener listener) {
		final EditText accountView = new EditText(ctx);
		accountView.setHint("Account");
		new AlertDialog.Builder(ctx).setTitle("Downjoy login").setView(accountView).setCancelable(false)
				.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = accountView.getText().toString().trim();
						if (name.length() == 0) {
							listener.onLoginError(new DownjoyError(101, "No account given"));
							return;
						}
						account = name;
						Bundle data = new Bundle();
						data.putString("dj_mid", String.valueOf(name.hashCode() & 0x7fffffff));
						data.putString("dj_username", name);
						data.putString("dj_nickname", name);
						data.putString("dj_token", UUID.randomUUID().toString());
						listener.onLoginSuccess(data);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onLoginError(new DownjoyError(100, "Login cancelled"));
					}
				}).show();
	}

	public void openMemberCenterDialog(Context ctx, final CallbackListener listener) {
		new AlertDialog.Builder(ctx).setTitle("Member centre")
				.setMessage(account == null ? "Not logged in" : "Account: " + account)
				.setPositiveButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onMemberCenterBack();
					}
				}).show();
	}

	public void openPaymentDialog(Context ctx, float amount, String name, final String orderId,
			final CallbackListener listener) {
		new AlertDialog.Builder(ctx).setTitle("Downjoy payment")
				.setMessage(amount + " " + name + " " + orderId)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onPaymentError(new DownjoyError(200, "Not paid"), orderId);
					}
				}).show();
	}

	public void logout(Context ctx, CallbackListener listener) {
		if (account == null) {
			listener.onLogoutError(new DownjoyError(300, "Nobody is logged in"));
			return;
		}
		account = null;
		listener.onLogoutSuccess();
	}

	public void pause() {
		paused = true;
	}

	public void resume(Activity activity) {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}
}
