package cn.calbefen.middleware.platform;

import android.content.Context;
import android.content.Intent;

import cn.calbefen.Calbefen;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.middleware.activity.JoyMiddleWareActivity;
import cn.calbefen.middleware.platform.downjoy.DownjoyPlatform;

public class JoyPlatform extends Calbefen {
	private static JoyPlatform instance;

	public static JoyPlatform getInstance() {
		if (instance == null) {
			instance = new JoyPlatform();
		}
		return instance;
	}

	@Override
	protected void initPlatformSdk(Context ctx, Intent myIntent,JoyCallbackHandler handler) {
		DownjoyPlatform.getInstance(ctx, myIntent).init();
	}

	@Override
	protected Class<?> getActivityClass() {
		return JoyMiddleWareActivity.class;
	}

	@Override
	public void userCenter(Context ctx, Intent myIntent,JoyCallbackHandler handler) {
		DownjoyPlatform.getInstance(ctx, myIntent).usercenter(handler);
	}

	public void logout(Context ctx, Intent myIntent,JoyCallbackHandler handler) {
		DownjoyPlatform.getInstance(ctx, myIntent).logout(handler);
	}
	public void onPause(Context ctx) {
		DownjoyPlatform.getInstance(ctx, new Intent()).onPause(ctx);
	}
	public void onResume(Context ctx) {
		DownjoyPlatform.getInstance(ctx, new Intent()).onResume(ctx);
	}
}
