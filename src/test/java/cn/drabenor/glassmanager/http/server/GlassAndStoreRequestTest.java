/*
 * Checks the device and app store requests against the seed server. The first bound glass is
 * fetched, located and unbound. After that, a location request fails and both the device list and
 * the local GMGlassProvider store are empty. The store test pages the whole catalogue and then the
 * user's own apps. One AppStore object carries the page index in and receives the app list out.
 */
package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.models.AppStore;
import cn.drabenor.glassmanager.models.Apps;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;

import java.util.List;

import org.junit.Test;

/** Jobs 12 and 31: my glasses (locate, unbind) and the app store's pages. */
public class GlassAndStoreRequestTest extends HttpTestBase {

	@Test
	public void glassIsLocatedThenUnbound() throws Exception {
		GMMember member = login("13800000001", "alice123");
		Answer answer = new Answer();
		http.getDeviceList(answer, member);
		SmartGlass glass = ((List<SmartGlass>) answer.await(MSG_GET_DEVICELIST_SUCCESS).value).get(0);

		answer = new Answer();
		http.getLocation(answer, glass);
		answer.await(MSG_GET_DEVICELOCATION_SUCCESS);
		// The request writes the location into the passed glass object, and the 1e-9 tolerance
		// makes the comparison effectively exact.
		assertEquals(31.2304, glass.getLocation().getLatitude(), 1e-9);

		answer = new Answer();
		http.removeGlass(answer, glass);
		answer.await(MSG_UNBIND_GLASS_SUCCESS);
		assertEquals(0, GMGlassProvider.getInstance().getDevices(null, null).size());
		answer = new Answer();
		http.getLocation(answer, glass);
		// After unbinding, the failure answer carries the server's error text as its value.
		assertEquals("资源不存在", answer.await(MSG_GET_DEVICELOCATION_FAILD).value);
		answer = new Answer();
		http.getDeviceList(answer, member);
		assertEquals(0, ((List<SmartGlass>) answer.await(MSG_GET_DEVICELIST_SUCCESS).value).size());
	}

	@Test
	public void storePagesAllAppsAndMine() throws Exception {
		login("13800000001", "alice123");
		AppStore all = new AppStore(AppStore.APPType.All);
		Answer answer = new Answer();
		http.getAppStoreList(answer, all);
		answer.await(MSG_GET_APPSTORE_SUCCESS);
		assertEquals(4, all.getList_appsinfo().size());
		// With the same AppStore the index moves on. The seed catalogue gives 4 apps on page 1, 5
		// on page 2, and the empty code instead of success on page 3.
		all.setPageIndex(2);
		answer = new Answer();
		http.getAppStoreList(answer, all);
		answer.await(MSG_GET_APPSTORE_SUCCESS);
		assertEquals(5, all.getList_appsinfo().size());
		all.setPageIndex(3);
		answer = new Answer();
		http.getAppStoreList(answer, all);
		answer.await(MSG_GET_APPSTORE_EMPTY);

		AppStore mine = new AppStore(AppStore.APPType.My);
		answer = new Answer();
		http.getAppStoreList(answer, mine);
		answer.await(MSG_GET_APPSTORE_SUCCESS);
		// The first of the user's two apps must need an update, and its first device status must
		// show it installed.
		Apps weather = mine.getList_appsinfo().get(0);
		assertEquals(2, mine.getList_appsinfo().size());
		assertEquals("天气", weather.getAppName());
		assertTrue(weather.isNeedUpdate());
		assertTrue(weather.getList_devstatus().get(0).isInstalled());
	}
}
