/*
 * Lists the three WiFi encryption choices, none, WEP and WPA, read from string resources, as
 * spinner entries whose position is the index of the choice.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;

/**
 * @description WiFi encrypt type
 */
public class SpinnerAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private String[] mEncryptTypes;
	
	public SpinnerAdapter(Context context){
		// The order is fixed: index 0 is none, 1 is WEP, 2 is WPA. Callers that map a selected
		// position back to a type depend on it.
		mEncryptTypes = new String[3];
		mEncryptTypes[0] = context.getResources().getString(R.string.wifi_encrypt_none);
		mEncryptTypes[1] = context.getResources().getString(R.string.wifi_encrypt_wep);
		mEncryptTypes[2] = context.getResources().getString(R.string.wifi_encrypt_wpa);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mEncryptTypes != null ? mEncryptTypes.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEncryptTypes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated only when no recycled view is given; the text is set every time, since a
			// reused view may show another entry.
			convertView = inflater.inflate(R.layout.layout_item_spinner, null);
		}
		TextView tv = (TextView)convertView.findViewById(R.id.txt_ssid);
		tv.setText(mEncryptTypes[position]);
		return convertView;
	}
}
