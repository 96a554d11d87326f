/*
 * Feeds a swipeable list of camera scene names, where each row can open an editor for the scene or
 * a screen that turns it into a QR code. The QR payload is a JSON string built from the name. The
 * four built-in names, matched against string resources, carry only the name. Any other name is
 * looked up in GMCameraConfigProvider, and all its camera settings are copied in under short keys.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMCameraConfigProvider;
import cn.drabenor.glassmanager.models.CameraConfig;
import cn.drabenor.glassmanager.ui.CameraQRCreateActivity;
import cn.drabenor.glassmanager.ui.CustomizeCameraActivity;
import cn.drabenor.glassmanager.widget.swipe.BaseSwipeAdapter;
import cn.drabenor.glassmanager.widget.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CameraSceneAdapter extends BaseSwipeAdapter{
	private List<String> list_scene = new ArrayList<String>();
	private Context mContext;
	
	/**
	 * Stores the caller's list object rather than a copy, so names and counts are always read from
	 * it.
	 */
	public CameraSceneAdapter(Context mContext,List<String> list_scene){
		this.mContext = mContext;
		this.list_scene = list_scene;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_platform;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_camera_scene, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		
		TextView txt_edit_config = (TextView) swipeLayout.findViewById(R.id.txt_edit_config);
		
		// the first entries are built-in scenes and cannot be edited
		if(position < 4){
			txt_edit_config.setVisibility(View.GONE);
		}
		
		TextView txt_create_qr_code = (TextView) swipeLayout.findViewById(R.id.txt_create_qr_code);
		
		// Opens the editor in edit mode for the scene at the position captured when this row view
		// was generated, then closes the swiped-open row.
		txt_edit_config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CustomizeCameraActivity.class);
				intent.putExtra("type", "enter_from_edit");
				intent.putExtra("name", list_scene.get(position));
				mContext.startActivity(intent);
				swipeLayout.close(true);
			}
		});
		
		// The QR screen receives the finished JSON string, not the scene name, so every setting it
		// needs travels in the intent.
		txt_create_qr_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CameraQRCreateActivity.class);
				intent.putExtra("config", getJsonStr(list_scene.get(position)));
				mContext.startActivity(intent);
				swipeLayout.close(true);
			}
		});
		
		return v;
	}
	
	/**
	 * Both branches set QRType to 2. If anything in the try block throws, the stack trace is
	 * printed and the returned JSON holds only the keys put before the failure.
	 */
	private String getJsonStr(String scene_name){
		JSONObject object = new JSONObject();
		
		try{
			if(checkSceneType(scene_name)){
				object.put("name", scene_name);
				object.put("QRType", 2);
			}else{
				CameraConfig config = GMCameraConfigProvider.getInstance().getCameraConfigByName(scene_name);
				
				object.put("QRType", 2);
				object.put("name", config.getConfig_name());
				object.put("ec", config.getExposure_compensation());
				object.put("em", config.getExposure_mode());
				object.put("ce", config.getColor_effect());
				object.put("fm", config.getFocus_mode());
				object.put("vs", config.getVideo_stabilization());
				object.put("wb", config.getWhite_balance());
				object.put("iso", config.getIso());
				object.put("ab", config.getAnti_banding());
				object.put("sh", config.getSharpness());
				object.put("br", config.getBrightness());
				object.put("co", config.getContrast());
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * True only for an exact, case-sensitive match with the sunset, night, candlelight or portrait
	 * strings resolved from the current resources, so a custom scene saved under one of those
	 * names is treated as built-in.
	 */
	private boolean checkSceneType(String scene_name){
		return scene_name.equals(mContext.getResources().getString(R.string.sunset)) ||
			   scene_name.equals(mContext.getResources().getString(R.string.night)) ||
			   scene_name.equals(mContext.getResources().getString(R.string.candlelight)) ||
			   scene_name.equals(mContext.getResources().getString(R.string.portrait));
	}

	@Override
	public void fillValues(int position, View convertView) {
		String sceneName = list_scene.get(position);
		TextView scene_name = (TextView) convertView.findViewById(R.id.txt_scene_name);
		SwipeLayout swipeLayout = (SwipeLayout) convertView;
		swipeLayout.setClickable(true);
		scene_name.setText(sceneName);
		swipeLayout.setSwipeEnabled(true);
	}

	@Override
	public int getCount() {
		return list_scene.size();
	}

	@Override
	public String getItem(int position) {
		return list_scene.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
