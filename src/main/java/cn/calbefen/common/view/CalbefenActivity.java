/*
 * Base for the SDK's activity. onCreate registers it for CalbefenApplication.exit and replaces the
 * shared config map with this intent's extras plus its action. Only then does it call
 * checkSdkPlatform, so the platform reads the current call's parameters. showSdkActivity lets a
 * platform open another activity by its action.
 */
package cn.calbefen.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.calbefen.common.JoyOpParams;
import cn.calbefen.common.app.CalbefenApplication;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.SharePreferencesEditor;

/**
 * The SDK's activity: takes the game's extras into the config map and lets the platform act on them.
 */
public abstract class CalbefenActivity extends Activity {
	/** String waiting to be encrypted, and the encrypted result. */
	public static volatile String ystr = "";
	public static volatile String encrystr = "";

	protected SharePreferencesEditor editor;

	public abstract void checkSdkPlatform(Context ctx, Intent myIntent, int type, String appdir, String dexpath, String action);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editor = new SharePreferencesEditor(this);
		CalbefenApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		JoyOpParams config = ClientUtil.getConfigMap();
		// Clearing first drops the previous call's parameters from the shared map.
		config.clear();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Every extra is stored as text, e.g. an int 886 becomes "886". An extra named
				// action is later replaced in place by the intent's action, since add replaces an
				// existing key.
				config.add(key, String.valueOf(extras.get(key)));
			}
		}
		config.add("action", intent.getAction());
		checkSdkPlatform(this, intent, intent.getIntExtra("sdktype", 0), intent.getStringExtra("appdir"),
				intent.getStringExtra("dexpath"), intent.getAction());
	}

	/** Opens the activity that the action names, handing it the app folder and dex path. */
	public void showSdkActivity(Context ctx, String appdir, String dexpath, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("appdir", appdir);
		intent.putExtra("dexpath", dexpath);
		ctx.startActivity(intent);
	}
}
