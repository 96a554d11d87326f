/*
 * Fills a list of friend candidates, one row each, with an avatar, a name, and an add button,
 * accept button or status label chosen by the friend's state. setNewFriends and clear replace the
 * adapter's own list and ask the list to redraw. getView then binds rows, reusing views through a
 * ViewHolder kept in each row's tag. A tap on add or accept goes to onClick, which reads the id
 * stored in the button's tag and sends a request. That request's listener updates the same row's
 * holder as the request starts and when it answers.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.NBDUserInfo;
import cn.drabenor.glassmanager.util.MyGlassUtil;

import java.util.ArrayList;

public class NewFriendsAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Owned by the adapter; setNewFriends copies the given friends into it rather than keeping the
	 * caller's list.
	 */
	private ArrayList<Friend> list_newfriends = new ArrayList<Friend>();
	/**
	 * Image loader from MHttpService, shared by all rows to fill the avatars from a URL.
	 */
	final GlassBitmapDownloader downloader;
	
	public NewFriendsAdapter(Context mContext){
		this.mContext = mContext;
		list_newfriends.clear();
		inflater = LayoutInflater.from(mContext);
		downloader =MHttpService.getInstance().getDownloader(mContext);
	}
	
	@Override
	public int getCount() {
		return list_newfriends.size();
	}

	@Override
	public Friend getItem(int position) {
		return list_newfriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// A new row is inflated and its views looked up once; recycled rows get them back from the
		// tag, so the setTag call must stay.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_newfriend, null);
			viewHolder = new ViewHolder();
			viewHolder.friend_img = (ImageView) convertView.findViewById(R.id.img_friend);
			viewHolder.friend_name = (TextView) convertView.findViewById(R.id.txt_friend_name);
			viewHolder.friend_add = (Button) convertView.findViewById(R.id.btn_add);
			viewHolder.friend_accept = (Button) convertView.findViewById(R.id.btn_accept);
			viewHolder.friend_state = (TextView) convertView.findViewById(R.id.txt_state);
			viewHolder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may hold a button that a request listener disabled for another friend, so
		// both start enabled again before binding.
		viewHolder.friend_add.setEnabled(true);
		viewHolder.friend_accept.setEnabled(true);
		
		Friend friend = getItem(position);
		if(friend != null){
			NBDUserInfo info = friend.getUserinfo();
			// The name falls back in order: user name, then nick name, then real name, each taken
			// only when the one before is null or empty; with no user info it stays empty.
			String name = "";
			if(info != null){
				name = info.getUserName();
				// With user info the avatar comes from its profile image, otherwise from the
				// friend's own image URL; either way a missing URL shows the anonymous icon, so a
				// recycled row doesn't keep its old picture.
				if (info.getProfileImage() != null) {
					downloader.downloadBitmap(info.getProfileImage(),
							viewHolder.friend_img);
				} else {
					viewHolder.friend_img
							.setImageResource(R.drawable.ic_anon_medium);
				}
				if(name == null || name.isEmpty()){
					name = info.getNickName();
				}
				if(name == null || name.isEmpty()){
					name = info.getRealName();
				}
			}else{
				if (friend.getImageUrl() != null) {
					downloader.downloadBitmap(friend.getImageUrl(),
							viewHolder.friend_img);
				} else {
					viewHolder.friend_img
							.setImageResource(R.drawable.ic_anon_medium);
				}
			}
			
			// A non-empty display name wins over the fallback name; for example, display name ""
			// with user name null and nick name "Ann" shows "Ann".
			String name_tmp = friend.getDisplayName();
			viewHolder.friend_name.setText(name_tmp.isEmpty() ? name : name_tmp);
			
			// Each state sets all three controls, so nothing from the row's last use leaks
			// through. WaitingForAdd shows only add, and WaitingForAccept only accept. Verified
			// and WaitingForVerify show only the status label, each with its own text. Self or any
			// other state hides all three.
			if(friend.getFriendState().equals(Friend.FriendState.Self)){
				viewHolder.friend_add.setVisibility(View.GONE);
				viewHolder.friend_accept.setVisibility(View.GONE);
				viewHolder.friend_state.setVisibility(View.GONE);
			}else if(friend.getFriendState().equals(Friend.FriendState.WaitingForAdd)){
				viewHolder.friend_add.setVisibility(View.VISIBLE);
				viewHolder.friend_accept.setVisibility(View.GONE);
				viewHolder.friend_state.setVisibility(View.GONE);
			}else if(friend.getFriendState().equals(Friend.FriendState.Verified)){
				viewHolder.friend_add.setVisibility(View.GONE);
				viewHolder.friend_accept.setVisibility(View.GONE);
				viewHolder.friend_state.setVisibility(View.VISIBLE);
				viewHolder.friend_state.setText(R.string.txt_videofriend_added);
			}else if(friend.getFriendState().equals(Friend.FriendState.WaitingForAccept)){
				viewHolder.friend_add.setVisibility(View.GONE);
				viewHolder.friend_accept.setVisibility(View.VISIBLE);
				viewHolder.friend_state.setVisibility(View.GONE);
			}else if(friend.getFriendState().equals(Friend.FriendState.WaitingForVerify)){
				viewHolder.friend_add.setVisibility(View.GONE);
				viewHolder.friend_accept.setVisibility(View.GONE);
				viewHolder.friend_state.setVisibility(View.VISIBLE);
				viewHolder.friend_state.setText(R.string.txt_videofriend_waiting);
			}else{
				viewHolder.friend_add.setVisibility(View.GONE);
				viewHolder.friend_accept.setVisibility(View.GONE);
				viewHolder.friend_state.setVisibility(View.GONE);
			}
			
			// onClick sends these tags as request ids: the add button carries the user id, the
			// accept button the contact id.
			viewHolder.friend_add.setTag(friend.getUserId());
			viewHolder.friend_accept.setTag(friend.getContactId());
			viewHolder.friend_add.setOnClickListener(this);
			viewHolder.friend_accept.setOnClickListener(this);
		}
		
		// The divider is hidden under the last row only, e.g. with 3 friends, at position 2.
		if (position == getCount() - 1) {
			viewHolder.view_line.setVisibility(View.GONE);
		} else {
			viewHolder.view_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Buttons whose tag is null are ignored, so no request goes out without an id.
		if(v.getTag() != null){
			// the tapped row's controls, which its request's answer updates
			ViewHolder row = (ViewHolder) ((View) v.getParent().getParent()).getTag();
			switch (v.getId()) {
			case R.id.btn_add:
				// Adding is refused with a warning once the friend list already holds MAX_CONTACTS
				// or more entries; accepting has no such check.
				if(FriendsHelper.getInstance().getListFriends() .size() >=MyGlassUtil.MAX_CONTACTS){
					Toast.makeText(mContext, R.string.warn_contacts_limit, Toast.LENGTH_LONG).show();
				}else{
					MHttpService.getInstance().getVideoCallRequest()
					.requestToAdd(new AddFriendListener(row), v.getTag().toString());
				}
				break;
			case R.id.btn_accept:
				MHttpService.getInstance().getVideoCallRequest()
				.acceptTheRequest(new AcceptFriendListener(row), v.getTag().toString());
				break;
			}
		}
	}
	
	/**
	 * Updates the tapped row's add button and state label as the add request progresses.
	 */
	private class AddFriendListener implements IResponseListener{
		/**
		 * The holder of the row that was tapped; the listener writes only to these views.
		 */
		private final ViewHolder row;

		AddFriendListener(ViewHolder row) {
			this.row = row;
		}

		@Override
		public void onStart() {
			
			// Disabling the button while the request runs keeps a second tap from sending it
			// again.
			if (row.friend_add != null) {
				row.friend_add.setEnabled(false);
			}
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			switch (code) {
			// On success the add button goes and the label reads as added. On failure the button
			// is shown and enabled again so the user can retry. Other codes change nothing.
			case HttpMessage.MSG_ADD_FRIENDS_SUCCESS:
				if(row.friend_add != null){
					row.friend_add.setVisibility(View.GONE);
				}
				if(row.friend_state != null){
					row.friend_state.setVisibility(View.VISIBLE);
					row.friend_state.setText(R.string.txt_videofriend_added);
				}
				cn.drabenor.glassmanager.util.Toast.show(mContext, R.string.msg_addfriend_suc);
				break;
			case HttpMessage.MSG_ADD_FRIENDS_FAILED:
				if(row.friend_add != null){
					row.friend_add.setVisibility(View.VISIBLE);
					row.friend_add.setEnabled(true);
				}
				cn.drabenor.glassmanager.util.Toast.show(mContext, R.string.msg_add_failed);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Plays the same role as AddFriendListener for the accept button, disabling it on start and
	 * restoring it on failure, but success shows no message.
	 */
	private class AcceptFriendListener implements IResponseListener{
		private final ViewHolder row;

		AcceptFriendListener(ViewHolder row) {
			this.row = row;
		}

		@Override
		public void onStart() {
			if (row.friend_accept != null) {
				row.friend_accept.setEnabled(false);
			}
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			switch (code) {
			case HttpMessage.MSG_ACCEPT_FRIENDS_SUCCESS:
				if(row.friend_accept != null){
					row.friend_accept.setVisibility(View.GONE);
				}
				if(row.friend_state != null){
					row.friend_state.setVisibility(View.VISIBLE);
					row.friend_state.setText(R.string.txt_videofriend_added);
				}
				break;
			case HttpMessage.MSG_ACCEPT_FRIENDS_FAILED:
				if(row.friend_accept != null){
					row.friend_accept.setVisibility(View.VISIBLE);
					row.friend_accept.setEnabled(true);
				}
				cn.drabenor.glassmanager.util.Toast.show(mContext, R.string.msg_accept_failed);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Empties the list and redraws, leaving no rows.
	 */
	public void clear(){
		list_newfriends.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the rows with the given friends in their order; the argument must not be null,
	 * since addAll reads it.
	 */
	public void setNewFriends(ArrayList<Friend> newfriends){
		list_newfriends.clear();
		list_newfriends.addAll(newfriends); 
		notifyDataSetChanged();
	}

	/**
	 * Views of one row, looked up once at inflation and kept in the row's tag; request listeners
	 * keep a reference to it.
	 */
	private static class ViewHolder {
		ImageView friend_img;
		TextView friend_name;
		Button friend_add;
		Button friend_accept;
		TextView friend_state;
		View view_line;
	}
}
