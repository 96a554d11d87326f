/*
 * Shows the video-call friend list with a name search box, a new-friend badge and links to
 * new-friend requests and call records, and lets a friend be renamed or deleted through dialogs.
 * FriendsHelper feeds the screen: an update observer refreshes the list, and a verify listener
 * sets the badge count. Rename and delete both go through MHttpService's video call request with a
 * shared response listener. That listener toggles the progress overlay, refreshes the list on
 * success and shows failures in a toast.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.listview.VideoFriendsListView;
import cn.drabenor.glassmanager.widget.view.CircleTextView;
import cn.drabenor.glassmanager.widget.view.EditSearchView;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class VideoFriendActivity extends BaseActivity {

	private EditSearchView edt_search;
	private CircleTextView txt_newfriend_num;
	private RelativeLayout rl_progress, layout_tip;
	private VideoFriendsListView list_videofriends;

	/**
	 * Registered in onCreate and removed in onDestroy; each reload notice from FriendsHelper
	 * re-reads the list data.
	 */
	FriendsHelper.FriendUpdateObserver FriendsObserver = new FriendsHelper.FriendUpdateObserver() {
		@Override
		public void onReload() {
			list_videofriends.updateListData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_friend);
		// Friends are initialised before the observer is registered and before any view is looked
		// up.
		FriendsHelper.getInstance().initFriends();
		FriendsHelper.getInstance().registerUpdateObserver(FriendsObserver);
		initView();
	}

	private void initView() {
		setActionTitle(R.string.title_friend);

		edt_search = (EditSearchView) findViewById(R.id.edt_search);
		edt_search.setTextChangedListener(new EditSearchView.AfterInputCallback() {
			@Override
			public void afterInput(String result) {
				// Each search input refilters the list by the entered name.
				list_videofriends.onRealoadByName(result);
			}
		});

		txt_newfriend_num = (CircleTextView) findViewById(R.id.txt_newfriend_num);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		layout_tip = (RelativeLayout) findViewById(R.id.layout_tip);

		list_videofriends = (VideoFriendsListView) findViewById(R.id.listview_videofriends);
		// The list shows and hides the progress overlay and the tip layout itself once it holds
		// them.
		list_videofriends.setProgressBar(rl_progress);
		list_videofriends.setTipView(layout_tip);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, and the verify listener is registered each time the
		// screen comes back to the foreground.
		list_videofriends.onReload();
		FriendsHelper.getInstance().registerFriendVerifyListener(requestListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both FriendsHelper callbacks are dropped here so the helper stops calling into this
		// screen's views after it is destroyed.
		FriendsHelper.getInstance().unregisterUpdateObserver(FriendsObserver);
		FriendsHelper.getInstance().unregisterFriendVerifyListener(requestListener);
	}

	/**
	 * Receives the pending verification count from FriendsHelper and shows it on the new-friend
	 * badge.
	 */
	private FriendsHelper.FriendVerifyListener requestListener = new FriendsHelper.FriendVerifyListener() {

		@Override
		public void setVerifyNum(int number) {
			txt_newfriend_num.setNotifiText(number);
		}

		@Override
		public void onWaitingForVerify(final Friend friend) {
		}
	};

	@Override
	public void buttonOnclick(View v) {
		super.buttonOnclick(v);
		switch (v.getId()) {
		case R.id.rl_newfriend:
			startActivity(new Intent(VideoFriendActivity.this, NewFriendActivity.class));
			break;
		case R.id.rl_call_records:
			startActivity(new Intent(VideoFriendActivity.this, VCRecordsActivity.class));
			break;
		}
	}

	/**
	 * Pre-fills the editor with the current display name and puts the cursor after its last
	 * character, e.g. a 5-character name gives selection 5.
	 */
	public void showRemarkDialog(final Friend friend) {
		View contentView = getLayoutInflater().inflate(R.layout.layout_mydialog_remarkname, null);
		final EditText edit_name = (EditText) contentView.findViewById(R.id.edit_name);
		edit_name.setText(friend.getDisplayName());
		edit_name.setSelection(friend.getDisplayName().length());
		MyDialog dialog = new MyDialog(VideoFriendActivity.this, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				String remarkname = edit_name.getText().toString().trim();
				// A blank or whitespace-only name only shows a toast; super.onConfirm() is reached
				// only for a non-empty name.
				if (remarkname.isEmpty()) {
					Toast.show(VideoFriendActivity.this, R.string.msg_error_empty_remarkname);
				} else {
					// The local Friend is renamed before the request is sent, and given its old
					// name back if the update fails.
					final String oldname = friend.getDisplayName();
					friend.setDisplayName(remarkname);
					MHttpService.getInstance().getVideoCallRequest()
							.updateFriendInfo(new FriendRequestListener() {
								@Override
								public void onRequestResponse(int code, Object value) {
									// The name is restored before the shared handling runs, so the
									// local Friend already holds its old name when the failure
									// toast appears.
									if (code == HttpMessage.MSG_UPDATE_FRIENDS_FAILED) {
										friend.setDisplayName(oldname);
									}
									super.onRequestResponse(code, value);
								}
							}, friend);
					super.onConfirm();
				}
			}
		});
		dialog.setDialogView(contentView);
		dialog.show();
	}

	public void showDeleteDialog(final Friend friend) {
		MyDialog dialog = new MyDialog(this, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				// Deletion uses a plain FriendRequestListener; the list is refreshed only when the
				// delete-success code comes back.
				MHttpService.getInstance().getVideoCallRequest().deleteFriend(new FriendRequestListener(),
						friend);
				super.onConfirm();
			}
		});
		dialog.setReminderText(R.string.msg_delete_friend);
		dialog.show();
	}

	/**
	 * Shared response handler for rename and delete: shows the progress overlay when the request
	 * starts and hides it on every response.
	 */
	private class FriendRequestListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			// Codes other than these four only hide the progress overlay.
			switch (code) {
			// update / delete succeeded
			case HttpMessage.MSG_UPDATE_FRIENDS_SUCCESS:
			case HttpMessage.MSG_DELETE_FRIENDS_SUCCESS:
				list_videofriends.updateListData();
				break;
			// update / delete failed
			case HttpMessage.MSG_UPDATE_FRIENDS_FAILED:
			case HttpMessage.MSG_DELETE_FRIENDS_FAILED:
				// A failure with a null value hides the overlay without a toast.
				if (value != null) {
					Toast.show(VideoFriendActivity.this, value.toString());
				}
				break;
			}
		}
	}
}
