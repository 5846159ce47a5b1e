package cn.calbefen.middleware.service;

import cn.calbefen.middleware.activity.JoyMiddleWareActivity;

import com.pzf.Encryption.check;

public class EncryptionThread extends Thread{
	@Override
	public void run() {
		while (true) {
			String plainText = JoyMiddleWareActivity.ystr;
			if(!plainText.equals(""))
			{
				JoyMiddleWareActivity.encrystr = check.encryption(plainText);
				JoyMiddleWareActivity.ystr = "";
			}
			try {
				sleep(1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
}
