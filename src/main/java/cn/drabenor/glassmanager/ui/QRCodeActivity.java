/*
 * Renders the Base64 string passed in the intent as a QR code as wide as the screen, with the SSID
 * shown above it. The same string is decoded as JSON to read QRType, which selects the title, the
 * tip text and what the submit button does. The activity registers itself with WorkflowManager so
 * the whole flow can be closed together. Every onPause requests the device list; a non-empty list
 * opens MainActivity and closes the flow.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.util.DisplayUtil;
import cn.drabenor.glassmanager.util.WorkflowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {
	private static final String TAG = QRCodeActivity.class.getSimpleName();
	private static final int BLACK = 0xff000000;

	private RelativeLayout rl_progress;
	private TextView SSIDText;
	private ImageView qrImage;

	/**
	 * Stays -1 when the content is not Base64 JSON or lacks QRType. The screen then uses the wifi
	 * title and tip, and submit does nothing.
	 */
	private int QRType = -1;
	private TextView txt_qrcodetip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		actionbar.dismissUpdateMsg();
		final String SSID = getIntent().getStringExtra("ssid");
		String contentString = getIntent().getStringExtra("contentString");
		// Any decode or parse failure is ignored and only leaves QRType at -1.
		try {
			String json = new String(Base64.decode(contentString,
					Base64.DEFAULT));
			JSONObject object = new JSONObject(json);
			QRType = object.getInt("QRType");
		} catch (Exception e) {
		}
		Bitmap qrCodeBitmap = null;
		try {
			// The still-encoded Base64 string is what goes into the QR code. If encoding fails,
			// the bitmap is null and the image view stays empty.
			qrCodeBitmap = createQRCode(this, contentString);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Runs after QRType is parsed because initView picks the title and tip from it.
		initView();

		SSIDText.setText(SSID);
		qrImage.setImageBitmap(qrCodeBitmap);
		WorkflowManager.pushActivity(this);
	}

	private void initView() {
		showSubmit(false);
		showAddIcon(false);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		SSIDText = (TextView) findViewById(R.id.txt_ssid);
		qrImage = (ImageView) findViewById(R.id.img_qr);
		txt_qrcodetip = (TextView) findViewById(R.id.txt_qrcodetip);

		if (QRType == WifiListActivity.TYPE_ACTIVATE_GLASS) {
			setActionTitle(R.string.glass_binding_qr);
			txt_qrcodetip.setText(R.string.binding_account_qr_tip);
		} else {
			setActionTitle(R.string.glass_wifi_qr);
			txt_qrcodetip.setText(R.string.title_qrcode_wifi);
		}
		// Makes the image view a square with sides equal to the display width, the same size
		// createQRCode renders at.
		int width = DisplayUtil.getDisplayWidth(this);
		ViewGroup.LayoutParams para = qrImage.getLayoutParams();
		para.height = width;
		para.width = width;
		qrImage.setLayoutParams(para);
	}

	/**
	 * Encodes the content as a UTF-8 QR matrix whose side is the display width. Set modules become
	 * opaque black; the other pixels keep array value 0, which in ARGB_8888 is fully transparent.
	 * On a 1080-pixel-wide screen, module (x, y) maps to pixels[y * 1080 + x].
	 */
	static Bitmap createQRCode(Context context, String content) throws WriterException {
		int widthAndHeight = DisplayUtil.getDisplayWidth(context);
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y))
					pixels[y * width + x] = BLACK;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void buttonOnclick(View view) {
		super.buttonOnclick(view);

		if (view.getId() == R.id.txt_submit) {

			// The wifi type closes every activity in the flow. The activation type only logs,
			// because the device check happens in onPause.
			if (QRType == WifiListActivity.TYPE_CONNECT_WIFI_QRCODE) {
				WorkflowManager.finishAllActivity();
			} else if (QRType == WifiListActivity.TYPE_ACTIVATE_GLASS) {
				Log.d(TAG, "QRCodeActivity --> getDeviceList");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including the pause after submit closes the flow.
		MHttpService.getInstance().getDeviceList(
				new DeviceResponseListener(), GMMember.getInstance());
	}

	/**
	 * 
	 * response listener of the device list request
	 * 
	 */
	private class DeviceResponseListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			// device list received
			case HttpMessage.MSG_GET_DEVICELIST_SUCCESS:
				@SuppressWarnings("unchecked")
				List<SmartGlass> list_device = (ArrayList<SmartGlass>) value;
				// At least one bound device moves the user to MainActivity with preTab1 set and
				// closes the QR flow.
				if (list_device.size() > 0) {
					GMMember.getInstance().setPreTab1(true);
					startActivity(new Intent(QRCodeActivity.this,
							MainActivity.class));
					WorkflowManager.finishAllActivity();
				} else {
					showMsg(getString(R.string.msg_nodevice));
				}
				break;

			default:
				// Any other code shows the value's text, so the value must be non-null here.
				showMsg(value.toString());
				break;
			}

		}
	}
}
