/*
 * Shows platform accounts in swipeable rows; a bound platform gets two hidden actions, cancel
 * binding and log in again. generateView inflates a row and wires both actions once. fillValues
 * runs for each position shown and sets the icon, name and bound state. It also stores the
 * position in the swipe layout's tag, which the actions read to find their platform. Both actions
 * call methods of BindPlatformActivity, so the context passed in must be that activity.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.Platform;
import cn.drabenor.glassmanager.ui.BindPlatformActivity;
import cn.drabenor.glassmanager.widget.swipe.BaseSwipeAdapter;
import cn.drabenor.glassmanager.widget.swipe.SwipeLayout;

import java.util.ArrayList;

public class PlatformAdapter extends BaseSwipeAdapter{

	private ArrayList<Platform> list_plats = new ArrayList<Platform>();
	private Context mContext;
	
	public PlatformAdapter(Context mContext){
		
		this.mContext = mContext;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		
		// Every row uses the same swipe layout id, whatever the position.
		return R.id.swipe_platform;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_flatform, null);
        // fillValues tags the view it receives, cast to SwipeLayout, while these listeners read
        // the tag from the layout found here by id. The two must be the same view for a position
        // to reach the listeners.
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        TextView txt_canclebinding = (TextView) swipeLayout.findViewById(R.id.txt_canclebinding);
        TextView txt_change = (TextView) swipeLayout.findViewById(R.id.txt_change);
        // Listeners read the position the row shows now, which fillValues keeps in its tag.
        txt_canclebinding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                ((BindPlatformActivity)mContext).showMyDialog(getItem((Integer) swipeLayout.getTag()).getPlat_type());
                // Closes the row after asking the activity for the dialog for this platform type.
                swipeLayout.close(true);
            }

        });
        
        txt_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the row first, then starts the login matching the type; other types do
                // nothing.
                swipeLayout.close(true);
                // platform type 0 is Baidu, 1 is Sina
                if(getItem((Integer) swipeLayout.getTag()).getPlat_type() == 0){
                    ((BindPlatformActivity)mContext).baidu_login();
                }else if(getItem((Integer) swipeLayout.getTag()).getPlat_type() == 1){
                    ((BindPlatformActivity)mContext).sina_login();
                }
            }

        });
        return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		
		Platform platform = getItem(position);
		
		ImageView plat_icon = (ImageView) convertView.findViewById(R.id.icon_platform);
		TextView plat_name = (TextView) convertView.findViewById(R.id.txt_platform);
		TextView plat_state = (TextView) convertView.findViewById(R.id.txt_login_platform);
		SwipeLayout swipeLayout = (SwipeLayout) convertView;
		// The position kept here replaces the one fixed at generateView time, so a reused row acts
		// on the platform it now shows.
		swipeLayout.setTag(position);
		swipeLayout.setClickable(true);
		plat_icon.setImageResource(platform.getPlat_icon());
		// Bound rows show the bound name and a green bound label, and can be swiped. Unbound rows
		// show the unbind name and a grey label, with swiping off, so neither action can be
		// reached.
		if(platform.isBinded()){
			plat_name.setText(platform.getPlat_name());
			plat_state.setText(mContext.getResources().getString(R.string.txt_bind));
			plat_state.setTextColor(mContext.getResources().getColor(R.color.green_binding));
			swipeLayout.setSwipeEnabled(true);
		}else{
			plat_name.setText(platform.getPlat_unbind_name());
			plat_state.setText(mContext.getResources().getString(R.string.txt_unbind));
			plat_state.setTextColor(mContext.getResources().getColor(R.color.color_grey));
			swipeLayout.setSwipeEnabled(false);
		}
	}

	@Override
	public int getCount() {
		
		return list_plats.size();
	}

	@Override
	public Platform getItem(int position) {
		
		return list_plats.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * Copies each platform into the adapter's own list, logging the count before and after, then
	 * redraws.
	 */
	public void setList_plats(ArrayList<Platform> plats){
		Log.i("Plat", "Adapter setList_plats:"+plats.size());
		list_plats.clear();
		for(Platform plat : plats){
			list_plats.add(plat);
		}
		Log.i("Plat", "Adapter setList_plats:"+list_plats.size());
		notifyDataSetChanged();
	}
}
