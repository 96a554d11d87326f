/*
 * Checks under Robolectric that AESEncryptUtil.encrypt gives text other than its input that
 * decrypt turns back into it, and that decrypt answers text it cannot decrypt with an empty
 * string.
 */
package cn.drabenor.glassmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESEncryptUtilTest {

	@Test
	public void storedPasswordIsEncryptedAndComesBack() {
		String stored = AESEncryptUtil.encrypt("secret123");
		assertNotEquals("secret123", stored);
		assertEquals("secret123", AESEncryptUtil.decrypt(stored));
	}

	@Test
	public void undecodableTextGivesEmptyPassword() {
		assertEquals("", AESEncryptUtil.decrypt("bm90IGFlcw=="));
	}
}
