package cn.calbefen.middleware.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import cn.calbefen.middleware.activity.JoyMiddleWareActivity;
import cn.calbefen.wsmz.d.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UpdateService extends Service {
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	//推送消息查询地址
	String urlStrs = "";
	//文件存储
	private File updateDir = null;

	String macadd = "";
	String downfile = "";
	String pushtitle = "";
	private File updateFile = null;
	
	Notification updateNotification;
	Intent updateIntent;
	PendingIntent updatePendingIntent;
	NotificationManager updateNotificationManager;
	private boolean threadDisable = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate()
	{
		super.onCreate();
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		checkThread.start();
		checkHandler = new Handler(checkThread.getLooper());
	}
	public String getLocalMacAddress()
	{
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	public String getuniqueId(){
	    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    String tmDevice, tmSerial, androidId;
	    if(tm == null)
	    {
	    	 tmDevice = getLocalMacAddress();
	    }
	    else
	    {
	    	tmDevice =(tm.getDeviceId()==null)? "":  tm.getDeviceId();
	    	tmSerial = (tm.getSimSerialNumber() == null)?"":tm.getSimSerialNumber();
		    androidId = Settings.Secure.getString(getContentResolver(),
	                Settings.Secure.ANDROID_ID);
		    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		    tmDevice = deviceUuid.toString();   
		}
	    return tmDevice;
	}
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		macadd = getuniqueId();
		checkHandler.postDelayed(checkRunnable, 5000);
		return super.onStartCommand(intent,flags,startId);
	}
	//推送查询在后台线程上运行
	private final HandlerThread checkThread = new HandlerThread("UpdateService");
	Handler checkHandler;
	Runnable checkRunnable = new Runnable()
	{
		public void run()
		{
			if(!threadDisable)
			{
				String returnstr = "";
				try {
					returnstr = readContentFromGet(urlStrs+"?macadd="+macadd,"utf-8");
					Log.e("==========================",returnstr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(returnstr.equals(""))
				{
					checkHandler.postDelayed(this, 300000);
				}
				else{
					String[] pushinfos = returnstr.split("~");
					if(pushinfos[0].equals("txt"))
					{
						NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						Notification notification =new Notification(R.drawable.icon,"",System.currentTimeMillis());
						RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
						if(pushinfos.length>2)
						{
							Bitmap mBitmap = getBitmap(pushinfos[2]);
							contentView.setImageViewBitmap(R.id.image, mBitmap);
						}
						contentView.setTextViewText(R.id.text, pushinfos[1]);
						notification.contentView = contentView;
						notification.contentIntent = PendingIntent.getActivity(JoyMiddleWareActivity.context, 0, new Intent(JoyMiddleWareActivity.context,JoyMiddleWareActivity.class), 0);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults |=Notification.DEFAULT_SOUND;
						notificationManager.notify(1, notification);
					}
					else if(pushinfos[0].equals("down"))
					{
						//下载文件保存路径
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))    
						{    
							updateDir = new File(Environment.getExternalStorageDirectory(), "app/download/");
							updateFile = new File(updateDir.getPath(), "test.apk");
						}
		
						downfile = pushinfos[2];
						pushtitle = pushinfos[1];
						updateNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						updateNotification = new Notification();
						updateIntent = new Intent();
						updatePendingIntent = PendingIntent.getActivity(JoyMiddleWareActivity.context, 0, updateIntent, 0);
						updateNotification.icon = R.drawable.icon;
						updateNotification.tickerText = "";
						updateNotification.setLatestEventInfo(JoyMiddleWareActivity.context, pushtitle, "0%", updatePendingIntent);
						updateNotificationManager.notify(0, updateNotification);
						//开启另一个线程进行下载
						new Thread(new updateRunnable()).start(); 
					}
					checkHandler.postDelayed(this, 5000);
				}
			}
		}
	};
	public static Bitmap getBitmap(String urlStr)
	{
		Bitmap bitmap = null;
		if(urlStr != null && !urlStr.equals("")){
		    try {
		        URL imageUrl = new URL(urlStr);  
		          
		        HttpURLConnection conn = (HttpURLConnection)imageUrl  
		                                                            .openConnection();  
		        conn.setDoInput(true);  
		        conn.connect();   
		        InputStream is = conn.getInputStream(); 
		        bitmap = BitmapFactory.decodeStream(is); 
		        is.close();  
		        conn.disconnect();
		    }catch (MalformedURLException e) {  
		        e.printStackTrace();  
		    }catch (IOException e) {  
		        e.printStackTrace();  
		    } 
		}
	    return bitmap;
	}
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				//点击安装PendingIntent
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(JoyMiddleWareActivity.context, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(
						JoyMiddleWareActivity.context, pushtitle, "下载完成,点击安装。",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(JoyMiddleWareActivity.context, pushtitle, "下载失败。",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
			default:
				break;
			}
		}
	};
	
	public static String readContentFromGet(String getURL,String charset) throws IOException {
		URL getUrl = new URL(getURL);
		HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(6000);
		connection.connect();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),charset));
		String lines;
		StringBuilder sb = new StringBuilder();
		try {
			while ((lines = reader.readLine()) != null) {
				sb.append(lines);
			}
		} finally {
			reader.close();
			connection.disconnect();
		}
		return sb.toString();
	}
	
	class updateRunnable implements Runnable {
		Message message = updateHandler.obtainMessage();
		
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				if (downloadUpdateFile(downfile, updateFile) > 0) {
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	};
	/***
	 * 下载文件
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		long downloadSize = 0;
		int updateTotalSize = 0;
		int downloadCount = 0;
		int currentSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				// 当前断点
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}

			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				downloadSize += readsize;
				int per = (int) (downloadSize * 100 / updateTotalSize);
				if (downloadCount == 0 || per - 10 > downloadCount) {
					downloadCount += 10;
					updateNotification.setLatestEventInfo(UpdateService.this, "", per + "%", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return downloadSize;
	}
	public void onDestroy(){
		super.onDestroy();
		threadDisable = true;
		checkThread.quit();
	}
}
