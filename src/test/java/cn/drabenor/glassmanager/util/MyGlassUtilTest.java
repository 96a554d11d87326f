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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Input checks of the login, contact and profile screens, the contacts limit, and how the glasses
 * are told from other Bluetooth devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyGlassUtilTest {

	@Test
	public void phoneIsAMainlandMobileNumber() {
		assertTrue(MyGlassUtil.isPhone("13800000000"));
		assertTrue(MyGlassUtil.isPhone("19912345678"));
		assertFalse(MyGlassUtil.isPhone("12800000000"));
		assertFalse(MyGlassUtil.isPhone("1380000000"));
		assertFalse(MyGlassUtil.isPhone("+8613800000000"));
		assertFalse(MyGlassUtil.isPhone("010-12345678"));
	}

	@Test
	public void loginNameIsPhoneOrEmail() {
		assertTrue(MyGlassUtil.isEmail("alice@example.com"));
		assertFalse(MyGlassUtil.isEmail("alice@"));
		assertFalse(MyGlassUtil.isEmail("alice"));
	}

	@Test
	public void nickNameIsShortPlainText() {
		assertTrue(MyGlassUtil.isNickName("小明_2015"));
		assertFalse(MyGlassUtil.isNickName(""));
		assertFalse(MyGlassUtil.isNickName("a b"));
		assertFalse(MyGlassUtil.isNickName("abcdefghijklmnopq"));
	}

	@Test
	public void contactsStopAtTheLimit() {
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
		GMContactsProvider provider = new GMContactsProvider();
		ReflectionHelpers.setStaticField(GMContactsProvider.class, "contactsProvider", provider);

		for (int i = 0; i < MyGlassUtil.MAX_CONTACTS; i++) {
			assertFalse(MyGlassUtil.checkContactsSum());
			MyContact contact = new MyContact();
			contact.setContactId("c" + i);
			contact.setDisplayName("name" + i);
			contact.setModefiedTime(MyGlassUtil.currentTime());
			provider.insertContactItem(contact);
		}
		assertTrue(MyGlassUtil.checkContactsSum());
	}

	@Test
	public void glassesAreKnownByTheirBluetoothName() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).setName("C100_4455");
		shadowOf(adapter.getRemoteDevice("66:77:88:99:AA:BB")).setName("Headset");
		assertTrue(MyGlassUtil.isC100("00:11:22:33:44:55"));
		assertFalse(MyGlassUtil.isC100("66:77:88:99:AA:BB"));
	}
}
