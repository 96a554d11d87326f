/*
 * Checks the camera-scene store against a database reopened before each test: an empty store, a
 * name that can be stored only once, an edit looked up by name and a delete by name. Unlike the
 * tests that rebuild their provider, this one keeps the singleton it took when the test object was
 * built, so the reopened database reaches it through GMDBProvider's instance.
 */
package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.drabenor.glassmanager.models.CameraConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Custom camera scenes, kept by name.
 */
@RunWith(RobolectricTestRunner.class)
public class GMCameraConfigProviderTest {

	/**
	 * Taken when JUnit builds the test object, which happens before setUp swaps the database, and
	 * never replaced afterwards.
	 */
	private GMCameraConfigProvider provider = GMCameraConfigProvider.getInstance();

	@Before
	public void setUp() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier tests'
		// rows (its init opens one only once): a fresh one for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the name, ISO and white balance are set; the white balance is always "auto", which is
	 * why it can be checked after an edit.
	 */
	private static CameraConfig scene(String name, String iso) {
		CameraConfig config = new CameraConfig();
		config.setConfig_name(name);
		config.setIso(iso);
		config.setWhite_balance("auto");
		return config;
	}

	@Test
	public void noScenesGiveNoList() {
		// An empty table gives null, not an empty list, so callers have to check for null.
		assertNull(provider.getCameraConfigList());
	}

	@Test
	public void sceneNameIsUnique() {
		provider.insertCameraConfig(scene("Night", "800"));
		// The second insert under "Night" returns -2 and leaves the first row as it was, so the
		// ISO read back stays "800" and not "100".
		assertEquals(-2, provider.insertCameraConfig(scene("Night", "100")));
		assertEquals(1, provider.getCameraConfigList().size());
		assertEquals("800", provider.getCameraConfigByName("Night").getIso());
	}

	@Test
	public void editedSceneKeepsItsName() {
		provider.insertCameraConfig(scene("Night", "800"));
		// The edited scene is matched by its name, and the update returns 1 for the one row it
		// changed.
		assertEquals(1, provider.updateCameraConfig(scene("Night", "1600")));
		assertEquals("1600", provider.getCameraConfigByName("Night").getIso());
		assertEquals("auto", provider.getCameraConfigByName("Night").getWhite_balance());
	}

	@Test
	public void deletedSceneIsGone() {
		provider.insertCameraConfig(scene("Night", "800"));
		// A delete by name returns the number of rows it removed, and a lookup afterwards gives
		// null.
		assertEquals(1, provider.deleteCameraSceneByName("Night"));
		assertNull(provider.getCameraConfigByName("Night"));
	}
}
