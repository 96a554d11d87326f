/*
 * Checks the store of glasses bound to the account: fields read back by serial number, a repeated
 * serial stored only once, removal of a single glass and clearing of the whole list. setUp reopens
 * the database and clears the provider's singleton field, so getInstance builds a provider on the
 * new handle.
 */
package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;

import cn.drabenor.glassmanager.models.SmartGlass;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The glasses bound to the account, kept by serial number.
 */
@RunWith(RobolectricTestRunner.class)
public class GMGlassProviderTest {

	private GMGlassProvider provider;

	@Before
	public void setUp() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier tests'
		// rows (its init opens one only once), and the provider keeps the handle it was built with:
		// fresh ones for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
		// Without this reset, getInstance would return the provider an earlier test built, which
		// still holds the old database.
		ReflectionHelpers.setStaticField(GMGlassProvider.class, "glassProvider", null);
		provider = GMGlassProvider.getInstance();
	}

	/**
	 * The model and hardware version are fixed. The access token is made from the serial, so
	 * SN0001 gets "at-SN0001", and reading it back shows the token belongs to that row.
	 */
	private static SmartGlass glass(String serialNo, String activeTime, String version) {
		SmartGlass glass = new SmartGlass();
		glass.setSerialNo(serialNo);
		glass.setModel("C100");
		glass.setAccessToken("at-" + serialNo);
		glass.setSystemVersion(version);
		glass.setHardwareVersion("A1");
		glass.setActiveTime(activeTime);
		return glass;
	}

	@Test
	public void boundGlassComesBack() {
		provider.insertDeviceItem(glass("SN0001", "2015-01-01 00:00:00", "1.0.0"));
		// The selection names the SerialNo column and passes the serial as a bound argument.
		SmartGlass stored = provider.getDevices("SerialNo = ?", new String[] { "SN0001" }).get(0);
		assertEquals("C100", stored.getModel());
		assertEquals("at-SN0001", stored.getAccessToken());
		assertEquals("1.0.0", stored.getSystemVersion());
		assertEquals("A1", stored.getHardwareVersion());
		assertEquals("2015-01-01 00:00:00", stored.getActiveTime());
	}

	@Test
	public void sameSerialIsStoredOnce() {
		provider.insertDeviceItem(glass("SN0001", "2015-01-01 00:00:00", "1.0.0"));
		// The second insert with the same serial adds no row.
		provider.insertDeviceItem(glass("SN0001", "2015-01-01 00:00:00", "1.0.0"));
		assertEquals(1, provider.getDevices(null, null).size());
	}

	@Test
	public void unboundGlassIsGoneAndListEmpties() {
		provider.insertDeviceItem(glass("SN0001", "2015-01-01 00:00:00", "1.0.0"));
		provider.insertDeviceItem(glass("SN0002", "2015-03-01 00:00:00", "1.0.0"));
		// The glass passed here has a blank activation time and version, yet SN0001 is still
		// removed, so those fields play no part in finding the row.
		provider.deleteDevice(glass("SN0001", "", ""));
		ArrayList<SmartGlass> left = provider.getDevices(null, null);
		assertEquals(1, left.size());
		assertEquals("SN0002", left.get(0).getSerialNo());

		// Clearing removes every glass that is left, here SN0002.
		provider.clearDevicelist();
		assertEquals(0, provider.getDevices(null, null).size());
	}
}
