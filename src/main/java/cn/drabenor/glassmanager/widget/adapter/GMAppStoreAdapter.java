/*
 * Feeds a swipeable list of store apps, each row showing a downloaded icon, the app name and its
 * short introduction. refreshAdapter replaces the list and decides whether a "more" footer shows
 * under the last row. clear empties the list and turns that footer off.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.models.Apps;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.widget.swipe.BaseSwipeAdapter;
import cn.drabenor.glassmanager.widget.swipe.SwipeLayout;

import java.util.ArrayList;

public class GMAppStoreAdapter extends BaseSwipeAdapter{
	private ArrayList<Apps> list_apps = new ArrayList<Apps>();
	private Context mContext;
	private int totalSize;
	/**
	 * Set by refreshAdapter and clear and read only when a row view is generated, so it decides
	 * the footer for rows created after it changes.
	 */
	private boolean showMore;
	
	public GMAppStoreAdapter(Context context){
		mContext = context;
		showMore = false;
		list_apps.clear();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_platform;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.apps_list_item, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		RelativeLayout more_layout = (RelativeLayout) swipeLayout.findViewById(R.id.more_layout);
		
		// The footer shows only on the last row: with totalSize 20, position 19 passes because 19
		// + 1 >= 20, while position 18 does not.
		if(showMore && position + 1 >= totalSize){
			more_layout.setVisibility(View.VISIBLE);
		}else{
			more_layout.setVisibility(View.GONE);
		}
		
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ImageView app_icon = (ImageView) convertView.findViewById(R.id.img_app);
		TextView app_name = (TextView) convertView.findViewById(R.id.txt_appstore_name);
		TextView app_introducation = (TextView) convertView.findViewById(R.id.txt_appstore_introducation);
		
		Apps app = getItem(position);
		
		// Starts loading the icon50 URL into the row's image view each time a row is bound.
		MHttpService.getInstance().getDownloader(mContext).downloadBitmap(app.getAppIconUrls().icon50, app_icon);
		
		app_name.setText(app.getAppName());
		app_introducation.setText(app.getAppShortIntro());
		
		ArrayList<SmartGlass> list_glass = app.getList_devstatus();
		if(list_glass != null && list_glass.size() > 0){
			if(list_glass.get(0).isInstalled()){			//已安装
				
			}else{															//未安装
				
			}
		}
		
	}

	@Override
	public int getCount() {
		return list_apps != null ? list_apps.size() : 0;
	}

	@Override
	public Apps getItem(int position) {
		return list_apps != null && list_apps.size() > position ? list_apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void clear() {
		list_apps.clear();
		setShowMore(false);
		notifyDataSetChanged();
	}
	
	/**
	 * A full page is taken to be ten apps. A non-empty list whose size is a multiple of ten, such
	 * as 10 or 20, turns the footer on, while 13 turns it off. An empty list always turns it off,
	 * because 0 % 10 would otherwise count as full.
	 */
	public void refreshAdapter(ArrayList<Apps> _list_apps) {
		list_apps.clear();
		list_apps.addAll(_list_apps);
		totalSize = list_apps.size();
		if(totalSize == 0){
			setShowMore(false);
		}else{
			setShowMore(_list_apps.size() % 10 == 0);
		}
		notifyDataSetChanged();
	}
	
	public void setShowMore(boolean show){
		showMore = show;
	}
}
