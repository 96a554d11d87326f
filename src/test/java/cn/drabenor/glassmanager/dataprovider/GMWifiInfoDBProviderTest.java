package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Wi-Fi passwords remembered per SSID, offered again in the Wi-Fi list's password dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GMWifiInfoDBProviderTest {

	private GMWifiInfoDBProvider provider = GMWifiInfoDBProvider.getInstance();

	@Before
	public void setUp() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier tests'
		// rows (its init opens one only once): a fresh one for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void passwordIsRememberedAndReplaced() {
		// An SSID never stored gives null.
		assertNull(provider.getPwdBySSID("Home"));
		provider.insertWifiInfo("Home", "password1");
		assertEquals("password1", provider.getPwdBySSID("Home"));
		// A second insert for the same SSID replaces the password instead of adding another.
		provider.insertWifiInfo("Home", "password2");
		assertEquals("password2", provider.getPwdBySSID("Home"));
	}

	@Test
	public void openNetworkIsNotStored() {
		// An empty password is not stored: the SSID stays unknown and gives null.
		provider.insertWifiInfo("Cafe", "");
		assertNull(provider.getPwdBySSID("Cafe"));
	}
}
