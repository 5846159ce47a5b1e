package cn.calbefen.middleware.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.calbefen.common.view.CalbefenActivity;
import cn.calbefen.middleware.platform.downjoy.DownjoyPlatform;
import cn.calbefen.middleware.service.UpdateService;

public class JoyMiddleWareActivity extends CalbefenActivity {
	public static Context context;
	@Override
	public void checkSdkPlatform(Context ctx, Intent myIntent,int type,String appdir,String dexpath,String action) {
		if (type == 886 && editor.get("", 0)==1) {

			showSdkActivity(ctx, appdir, dexpath, action);
		} else {
			DownjoyPlatform.getInstance(ctx, myIntent).executeAction(0);
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	public void setEncryption(String encryptstr) {
		ystr = encryptstr;
	}

	public String getEncryption() {
		String retstr = encrystr;
		ystr = "";
		encrystr = "";
		return retstr;
	}
	@Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	context = getApplicationContext();
    	startService(new Intent(this, UpdateService.class));
    }
	
}
