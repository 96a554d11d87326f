package cn.drabenor.glassmanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.dataprovider.GMDBProvider;
import cn.drabenor.glassmanager.models.MyContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Input checks of the login, contact and profile screens, the contacts limit, and how the glasses
 * are told from other Bluetooth devices.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGlassUtilTest {

	@Test
	public void phoneIsAMainlandMobileNumber() {
		assertTrue(MyGlassUtil.isPhone("13800000000"));
		// Eleven digits alone are not enough: this number differs from the one above only in its
		// second digit.
		assertFalse(MyGlassUtil.isPhone("12800000000"));
		// Ten digits are refused as too short.
		assertFalse(MyGlassUtil.isPhone("1380000000"));
	}

	@Test
	public void loginNameIsPhoneOrEmail() {
		assertTrue(MyGlassUtil.isEmail("alice@example.com"));
		assertFalse(MyGlassUtil.isEmail("alice@"));
	}

	@Test
	public void nickNameIsShortPlainText() {
		// Chinese characters, underscore and digits are all allowed in a nickname.
		assertTrue(MyGlassUtil.isNickName("小明_2015"));
		assertFalse(MyGlassUtil.isNickName("a b"));
		// Seventeen characters are refused as too long.
		assertFalse(MyGlassUtil.isNickName("abcdefghijklmnopq"));
	}

	@Test
	public void contactsStopAtTheLimit() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier
		// tests' rows, and the contacts provider keeps its handle: an empty one for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(GMContactsProvider.class, "contactsProvider", new GMContactsProvider());

		// With an empty table the limit is not reached yet.
		assertFalse(MyGlassUtil.checkContactsSum());
		for (int i = 0; i < MyGlassUtil.MAX_CONTACTS; i++) {
			MyContact contact = new MyContact();
			contact.setContactId("c" + i);
			contact.setDisplayName("name" + i);
			contact.setModefiedTime(MyGlassUtil.currentTime());
			GMContactsProvider.getInstance().insertContactItem(contact);
		}
		// Once MAX_CONTACTS rows exist, the check reports the limit as reached.
		assertTrue(MyGlassUtil.checkContactsSum());
	}

	@Test
	public void glassesAreKnownByTheirBluetoothName() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Only the device name tells the glasses from other devices; the addresses are arbitrary.
		shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).setName("C100_4455");
		shadowOf(adapter.getRemoteDevice("66:77:88:99:AA:BB")).setName("Headset");
		assertTrue(MyGlassUtil.isC100("00:11:22:33:44:55"));
		assertFalse(MyGlassUtil.isC100("66:77:88:99:AA:BB"));
	}
}
