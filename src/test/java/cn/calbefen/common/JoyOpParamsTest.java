/*
 * Checks JoyOpParams. Adding an existing key replaces its value at its old position, out-of-range
 * indices give an empty key, missing keys give null, and remove shifts later entries down.
 */
package cn.calbefen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JoyOpParamsTest {
	@Test
	public void keepsInsertionOrderAndReplacesInPlace() {
		JoyOpParams params = new JoyOpParams();
		params.add("amount", "6");
		params.add("itemName", "Gem");
		params.add("amount", "12");
		assertEquals("[amount, itemName]", params.getKeys().toString());
		assertEquals("12", params.getValue(0));
		assertEquals("Gem", params.getValue("itemName"));
		assertEquals("", params.getKey(2));
		assertEquals("", params.getKey(-1));

		params.remove("amount");
		assertEquals("itemName", params.getKey(0));
		assertNull(params.getValue("amount"));
		params.clear();
		assertEquals(0, params.size());
	}
}
