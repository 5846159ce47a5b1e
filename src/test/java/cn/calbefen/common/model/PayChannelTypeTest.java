/*
 * Pins PayChannelType's lookups. getById returns the first declared constant with that id, and
 * null for null or an unknown id. getTWPayChannel gives ten slots with only the first three
 * filled. main prints one suffix, which the test captures by swapping System.out.
 */
package cn.calbefen.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

public class PayChannelTypeTest {
	@Test
	public void getByIdGivesTheFirstDeclaredMatch() {
		assertEquals(PayChannelType.JUNWANG, PayChannelType.getById(22));
		assertNull(PayChannelType.getById(null));
		assertNull(PayChannelType.getById(99));
	}

	@Test
	public void taiwanChannelsAreIds31To39() {
		assertEquals(Arrays.asList(PayChannelType.TW_HINET, PayChannelType.TW_IMONEY, PayChannelType.TW_MYCARD,
				null, null, null, null, null, null, null), Arrays.asList(PayChannelType.getTWPayChannel()));
	}

	@Test
	public void mainPrintsTheSuffixOfTheFirstTaiwanChannel() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			PayChannelType.main(new String[0]);
		} finally {
			// Restoring in finally keeps later output visible even if main throws.
			System.setOut(out);
		}
		assertEquals("_CHTOTP", printed.toString().trim());
	}
}
