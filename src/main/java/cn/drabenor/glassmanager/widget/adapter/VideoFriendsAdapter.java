/*
 * Supplies the rows of a swipeable friend list. Each row gets the friend's picture, display name
 * and a divider line, plus two actions revealed by swiping. The hosting screen replaces the whole
 * data set through setNewFriends or empties it with clear, and both refresh the list. A click on
 * either action hands the friend to the hosting activity, then closes that row's swipe layout with
 * animation.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.ui.VideoFriendActivity;
import cn.drabenor.glassmanager.widget.swipe.BaseSwipeAdapter;
import cn.drabenor.glassmanager.widget.swipe.SwipeLayout;

import java.util.ArrayList;

public class VideoFriendsAdapter extends BaseSwipeAdapter {
	private Context mContext;
	private final GlassBitmapDownloader downloader;
	/**
	 * The adapter's own list of rows: setNewFriends copies element references into it, so clearing
	 * the caller's list afterwards leaves these rows in place.
	 */
	private ArrayList<Friend> list_friends = new ArrayList<Friend>();

	public VideoFriendsAdapter(Context context) {
		mContext = context;
		downloader =  MHttpService.getInstance().getDownloader(mContext);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe container id, whatever the position; fillValues looks it
		// up inside the row view.
		return R.id.swipe_friend;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.list_item_videofriends, null);
	}

	@Override
	public void fillValues(int position, final View convertView) {
		final Friend friend = getItem(position);
		if(friend != null){
			ImageView img_friend = (ImageView) convertView.findViewById(R.id.img_friend);
			TextView txt_friend_name = (TextView) convertView.findViewById(R.id.txt_friend_name);
			View view_line = convertView.findViewById(R.id.view_line);
			downloader.downloadBitmap(friend.getImageUrl(), img_friend);
			txt_friend_name.setText(friend.getDisplayName());
			// The divider is hidden only on the last row. The else branch is needed when a row
			// view is reused: a view that was last before would otherwise keep a hidden line. With
			// 5 friends, position 4 hides it and positions 0 to 3 show it.
			if(position == getCount() - 1) {
				view_line.setVisibility(View.INVISIBLE);
			} else {
				view_line.setVisibility(View.VISIBLE);
			}
			
			final SwipeLayout swipeLayout=(SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
	        swipeLayout.setClickable(true);

	        // Both action listeners cast the context to VideoFriendActivity, so the adapter must
	        // be built with that activity as its context, or a click throws ClassCastException.
	        TextView txt_modify_remark = (TextView)swipeLayout.findViewById(R.id.txt_modify_remark);
	        TextView txt_delete_videofriend = (TextView)swipeLayout.findViewById(R.id.txt_delete_videofriend);

	        //Modify Remark
	        txt_modify_remark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((VideoFriendActivity)mContext).showRemarkDialog(friend);
		            swipeLayout.close(true);
				}
			});
	        //Delete Video Friend
	        txt_delete_videofriend.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		((VideoFriendActivity)mContext).showDeleteDialog(friend);
		            swipeLayout.close(true);
				}
			});
		}
	}

	@Override
	public int getCount() {
		return list_friends == null ? 0 : list_friends.size();
	}

	@Override
	public Friend getItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException rather than
		// returning null.
		return list_friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		list_friends.clear();
		notifyDataSetChanged();
	}
	public void setNewFriends(ArrayList<Friend> friends) {
		list_friends.clear();
		list_friends.addAll(friends);
		notifyDataSetChanged();
		notifyDataSetChanged();
	}
	
}
