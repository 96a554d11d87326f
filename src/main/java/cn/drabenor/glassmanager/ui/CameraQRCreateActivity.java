package cn.drabenor.glassmanager.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.util.DisplayUtil;

import com.google.zxing.WriterException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a camera scene's config, the "config" extra (JSON with QRType 2), as a QR code for the
 * glass. Like the Wi-Fi codes, the content is the Base64 of the JSON.
 */
public class CameraQRCreateActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_qr);
		setActionTitle(R.string.screen_camera_qr);

		String config = getIntent().getStringExtra("config");
		TextView txt_scene_qr_name = (TextView) findViewById(R.id.txt_scene_qr_name);
		// A config without a name leaves the title empty but still shows the code.
		try {
			txt_scene_qr_name.setText(new JSONObject(config).getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView img_scene_qr = (ImageView) findViewById(R.id.img_scene_qr);
		int width = DisplayUtil.getDisplayWidth(this);
		ViewGroup.LayoutParams para = img_scene_qr.getLayoutParams();
		// Square and as wide as the screen.
		para.height = width;
		para.width = width;
		img_scene_qr.setLayoutParams(para);
		try {
			// Base64.DEFAULT adds line breaks, and they become part of the code's text.
			img_scene_qr.setImageBitmap(QRCodeActivity.createQRCode(this,
					new String(Base64.encode(config.getBytes(), Base64.DEFAULT))));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
