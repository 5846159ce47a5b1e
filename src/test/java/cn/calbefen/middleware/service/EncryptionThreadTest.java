/*
 * Starts an EncryptionThread, sets a plain string on the activity, then checks that getEncryption
 * returns check.encryption of that string and that the static encrystr is left empty.
 */
package cn.calbefen.middleware.service;

import static org.junit.Assert.assertEquals;

import cn.calbefen.TestEnv;
import cn.calbefen.middleware.activity.JoyMiddleWareActivity;

import com.pzf.Encryption.check;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionThreadTest {
	@Test
	public void encryptsTheStringSet() throws Exception {
		JoyMiddleWareActivity activity = Robolectric.buildActivity(JoyMiddleWareActivity.class).get();
		new EncryptionThread().start();
		activity.setEncryption("player-1001");
		// The thread works on its own schedule, so this polls until the static ystr is empty
		// before any result is read.
		TestEnv.waitFor(() -> JoyMiddleWareActivity.ystr.isEmpty());
		assertEquals(check.encryption("player-1001"), activity.getEncryption());
		assertEquals("", JoyMiddleWareActivity.encrystr);
	}
}
