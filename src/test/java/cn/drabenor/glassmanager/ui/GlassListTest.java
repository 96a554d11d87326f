package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: my glasses, listed, located and unbound. */
public class GlassListTest extends DeviceTestBase {

	@Test
	public void listLocateUnbind() throws Exception {
		openDeviceTabLoggedIn("13800000001", "alice123");
		click(R.id.img_switch_device);
		GlassListActivity glassList = nextScreen(main, GlassListActivity.class);
		ListView rows = (ListView) glassList.findViewById(R.id.listview);
		waitUntil("the list", () -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("C100-0001", ((TextView) row.findViewById(R.id.txt_glass_name)).getText().toString());
		assertEquals("序列号:SN0001", ((TextView) row.findViewById(R.id.txt_glass_sn)).getText().toString());
		assertEquals("2015-03-01", ((TextView) row.findViewById(R.id.txt_active_time)).getText().toString());

		row.findViewById(R.id.txt_glass_location).performClick();
		GlassGPSActivity gps = nextScreen(glassList, GlassGPSActivity.class);
		assertEquals("纬度：31.2304\n经度：121.4737",
				((TextView) gps.findViewById(R.id.txt_glass_place)).getText().toString());

		row.findViewById(R.id.txt_unbinding_glass).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitUntil("list closed", () -> glassList.isFinishing());
		assertEquals("解绑成功，请重新激活眼镜", toast());
		assertTrue(GMGlassProvider.getInstance().getDevices(null, null).isEmpty());
		assertEquals("[]", serverDeviceList());
	}

	// a row the list reuses for another glass locates the glass it shows
	@Test
	public void reusedRowLocatesItsGlass() throws Exception {
		openDeviceTabLoggedIn("13800000001", "alice123");
		SmartGlass second = new SmartGlass();
		second.setSerialNo("SN0003");
		second.setActiveTime("2015-05-01 08:00:00");
		GMGlassProvider.getInstance().insertDeviceItem(second);
		click(R.id.img_switch_device);
		GlassListActivity glassList = nextScreen(main, GlassListActivity.class);
		ListView rows = (ListView) glassList.findViewById(R.id.listview);
		waitUntil("the list", () -> rows.getChildCount() == 2);
		View row = rows.getAdapter().getView(0, rows.getChildAt(1), rows); // SN0003's row shows SN0001
		row.findViewById(R.id.txt_glass_location).performClick();
		GlassGPSActivity gps = nextScreen(glassList, GlassGPSActivity.class);
		assertEquals("纬度：31.2304\n经度：121.4737",
				((TextView) gps.findViewById(R.id.txt_glass_place)).getText().toString());
	}

	/** The server's device list for the logged-in account. */
	private String serverDeviceList() throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(GMHttpUrl.mgListdevice).openConnection();
		http.setRequestProperty("Authorization", GMMember.getInstance().getToken());
		try (InputStream in = http.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
