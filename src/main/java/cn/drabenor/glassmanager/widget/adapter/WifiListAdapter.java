package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;

import java.util.List;

/**
 * Scanned Wi-Fi networks, one row each with the SSID and a state text (txt_state) that the
 * activity sets on the tapped row. The caller's list is kept, not copied.
 */
public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScanResult> mResults;

	public WifiListAdapter(Context context, List<ScanResult> results) {
		inflater = LayoutInflater.from(context);
		mResults = results;
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public ScanResult getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids change when a rescan reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent but not attached, since ListView adds the row itself.
			convertView = inflater.inflate(R.layout.widget_item_wifi, parent, false);
		}
		TextView txt_ssid = (TextView) convertView.findViewById(R.id.txt_ssid);
		TextView txt_state = (TextView) convertView.findViewById(R.id.txt_state);
		// A hidden network's SSID can be empty, which gives a blank name.
		txt_ssid.setText(mResults.get(position).SSID);
		// A reused row must not keep the state of the network it showed before.
		txt_state.setText("");
		return convertView;
	}
}
