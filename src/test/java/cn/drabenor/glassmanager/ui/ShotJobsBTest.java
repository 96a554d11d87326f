package cn.drabenor.glassmanager.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.drabenor.glassmanager.R;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotJobsBTest extends DeviceTestBase {
	@Test
	public void shots() throws Exception {
		openDeviceTab();
		connectGlasses();
		glassReads();
		glassSends("GET_DEVICE_INFO", "response", new JSONObject().put("wifi_state", true)
				.put("wifi_ssid", "\"HomeNet\"").put("space_storage", "3.2G")
				.put("btDeviceName", "C100_7113").put("btDeviceSN", "SN0001")
				.put("btSystemVersion", "1.0.7").toString());
		waitUntil("sn", () -> text(R.id.txt_serialNo).length() > 0);
		shot(main.getWindow().getDecorView(), "device");
		openWifiList(R.id.rl_wifi);
		tapNetwork(0);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "pwd");
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_password)).setText("secret123");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		glassReads();
		shot(list.getWindow().getDecorView(), "wifilist");
	}

	private void shot(View v, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/jobsB-shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
