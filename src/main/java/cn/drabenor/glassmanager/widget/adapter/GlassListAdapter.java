/*
 * Feeds a swipeable list of smart glasses; each row shows a short name built from the serial, the
 * full serial and the activation time. Its two swipe actions pass the tapped glass to
 * GlassListActivity: one asks for a dialog and closes the row, and the other asks for a location
 * search. Both find the glass through the position that fillValues stores in the row's tag, so
 * fillValues must run before either tap can work.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.ui.GlassListActivity;
import cn.drabenor.glassmanager.widget.swipe.BaseSwipeAdapter;
import cn.drabenor.glassmanager.widget.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class GlassListAdapter extends BaseSwipeAdapter{
	private List<SmartGlass> list_glass = new ArrayList<SmartGlass>();
	private Context mContext;
	private GlassListActivity myActivity;
	
	/**
	 * Keeps the caller's list object, so getCount, fillValues and the swipe actions always read
	 * its current contents.
	 */
	public GlassListAdapter(Context mContext,List<SmartGlass> list_glass,GlassListActivity myActivity){
		this.mContext = mContext;
		this.myActivity = myActivity;
		this.list_glass = list_glass;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_platform;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_glass_list, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		
		TextView txt_unbinding_glass = (TextView) swipeLayout.findViewById(R.id.txt_unbinding_glass);
		txt_unbinding_glass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myActivity.showDialog(list_glass.get((Integer) swipeLayout.getTag()));
				swipeLayout.close(true);
			}
		});
		
		TextView txt_location_glass = (TextView) swipeLayout.findViewById(R.id.txt_glass_location);
		txt_location_glass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the unbind action, this leaves the swiped row open.
				myActivity.searchGlassLocation(list_glass.get((Integer) swipeLayout.getTag()));
			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		SmartGlass glass = list_glass.get(position);
		TextView glass_name = (TextView) convertView.findViewById(R.id.txt_glass_name);
		TextView glass_sn = (TextView) convertView.findViewById(R.id.txt_glass_sn);
		TextView glass_active_time = (TextView) convertView.findViewById(R.id.txt_active_time);
		
		SwipeLayout swipeLayout = (SwipeLayout) convertView;
		// the position the row shows now, which its unbind and locate taps act on
		swipeLayout.setTag(position);
		
		String sn = glass.getSerialNo();
		swipeLayout.setClickable(true);
		// The serial must have at least four characters; for example, serial ABCD123456 gives
		// C100-3456.
		glass_name.setText("C100-" + sn.substring(sn.length() - 4));
		glass_sn.setText("\u5e8f\u5217\u53f7:" + sn);
		// The activation time must be at least ten characters long, and only its first ten are
		// shown.
		glass_active_time.setText(glass.getActiveTime().substring(0, 10));
		swipeLayout.setSwipeEnabled(true);
		
	}

	@Override
	public int getCount() {
		return list_glass.size();
	}

	@Override
	public SmartGlass getItem(int position) {
		return list_glass.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
