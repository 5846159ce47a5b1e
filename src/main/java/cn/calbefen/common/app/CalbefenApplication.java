/*
 * Tracks SDK activities in a lazily created shared instance. CalbefenActivity registers each one
 * in onCreate, and exit finishes them all, then empties the list.
 */
package cn.calbefen.common.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open activities so that exit() can close them and hand control back to the game.
 */
public class CalbefenApplication {
	private static CalbefenApplication instance;
	/**
	 * Entries are never removed one at a time, only all together by exit.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized CalbefenApplication getInstance() {
		if (instance == null) {
			instance = new CalbefenApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every SDK activity; the game's process goes on. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
