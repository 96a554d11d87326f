package cn.drabenor.glassmanager.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.SmartGlass;

/**
 * Shows the last place of a bound glass, the "GPS" extra, as its latitude and longitude.
 */
public class GlassGPSActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glass_gps);
		setActionTitle(R.string.screen_glass_gps);

		// Read back from the Intent's serialized form, so this is a copy; changing it does not
		// reach the caller's SmartGlass.
		SmartGlass.GlassLocation location = (SmartGlass.GlassLocation) getIntent()
				.getSerializableExtra("GPS");
		TextView txt_glass_place = (TextView) findViewById(R.id.txt_glass_place);
		txt_glass_place.setText(getString(R.string.screen_glass_place,
				String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongtitude())));
	}
}
