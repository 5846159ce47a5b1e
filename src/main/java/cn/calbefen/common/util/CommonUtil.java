/*
 * Shows the SDK's loading spinner and plain message dialogs. Only the latest loading dialog is
 * tracked, and closing dismisses and clears it, so a repeated close does nothing.
 */
package cn.calbefen.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class CommonUtil {
	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog(Context ctx) {
		loadingDialog = ProgressDialog.show(ctx, null, "Loading...");
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public static void showAlertDialog(Context ctx, String msg) {
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}
}
