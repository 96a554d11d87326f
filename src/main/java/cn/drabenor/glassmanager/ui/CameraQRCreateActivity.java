package cn.drabenor.glassmanager.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.util.DisplayUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a camera scene's config, the "config" extra (JSON with QRType 2), as a QR code for the
 * glass. Like the Wi-Fi codes, the content is the Base64 of the JSON.
 */
public class CameraQRCreateActivity extends BaseActivity {
	private static final int BLACK = 0xff000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_qr);
		setActionTitle(R.string.screen_camera_qr);

		String config = getIntent().getStringExtra("config");
		TextView txt_scene_qr_name = (TextView) findViewById(R.id.txt_scene_qr_name);
		try {
			txt_scene_qr_name.setText(new JSONObject(config).getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView img_scene_qr = (ImageView) findViewById(R.id.img_scene_qr);
		int width = DisplayUtil.getDisplayWidth(this);
		ViewGroup.LayoutParams para = img_scene_qr.getLayoutParams();
		para.height = width;
		para.width = width;
		img_scene_qr.setLayoutParams(para);
		try {
			img_scene_qr.setImageBitmap(createQRCode(
					new String(Base64.encode(config.getBytes(), Base64.DEFAULT)), width));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the content as a UTF-8 QR code of the given side, black on transparent.
	 */
	private Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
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
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
