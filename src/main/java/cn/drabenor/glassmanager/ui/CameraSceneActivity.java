package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMCameraConfigProvider;
import cn.drabenor.glassmanager.models.CameraConfig;
import cn.drabenor.glassmanager.widget.adapter.CameraSceneAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the four built-in camera scenes, then the custom ones; the add icon opens a new custom
 * scene.
 */
public class CameraSceneActivity extends BaseActivity {

	private List<String> list_scene = new ArrayList<String>();
	private CameraSceneAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_scene);
		setActionTitle(R.string.screen_camera_scene);
		showAddIcon(true);

		// the adapter keeps this list, so it is refilled in place
		mAdapter = new CameraSceneAdapter(this, list_scene);
		ListView listView = (ListView) findViewById(R.id.list_scene);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// rebuilt each time, as CustomizeCameraActivity closes after a save, update or delete
		list_scene.clear();
		// the adapter takes the first four positions as the built-in scenes
		list_scene.add(getString(R.string.sunset));
		list_scene.add(getString(R.string.night));
		list_scene.add(getString(R.string.candlelight));
		list_scene.add(getString(R.string.portrait));
		// null when there is no custom scene
		List<CameraConfig> configs = GMCameraConfigProvider.getInstance().getCameraConfigList();
		if (configs != null) {
			for (CameraConfig config : configs) {
				// Custom names follow the built-in four in the provider's order, so position 4 is
				// the first custom scene.
				list_scene.add(config.getConfig_name());
			}
		}
		// Needed because the list was changed in place; nothing else tells the adapter.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void buttonOnclick(View v) {
		super.buttonOnclick(v);
		if (v.getId() == R.id.addbutton) {
			Intent intent = new Intent(this, CustomizeCameraActivity.class);
			// type tells CustomizeCameraActivity that this is a new scene.
			intent.putExtra("type", CustomizeCameraActivity.ENTER_FROM_ADD);
			startActivity(intent);
		}
	}
}
