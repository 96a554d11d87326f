/*
 * Lists pending friend requests in NewFriendsListView, and the search box filters that list by
 * name. While the activity is resumed, a listener registered with FriendsHelper reloads the full
 * list when a new request waits for verification. It does so only when the search text is empty,
 * so an active name filter is not overwritten. The listener is registered in onResume and removed
 * in onPause, so no callbacks arrive while the screen is in the background.
 */
package cn.drabenor.glassmanager.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.widget.listview.NewFriendsListView;
import cn.drabenor.glassmanager.widget.view.EditSearchView;

public class NewFriendActivity extends BaseActivity {

	private RelativeLayout rl_progress;
	private NewFriendsListView listview_newfriend;
	private EditSearchView edt_search;
	private FriendsHelper.FriendVerifyListener requestListener = new FriendsHelper.FriendVerifyListener() {
		@Override
		public void onWaitingForVerify(Friend friend) {
			if (edt_search.getText().isEmpty()) {
				listview_newfriend.onReload();
			}
		}

		@Override
		public void setVerifyNum(int number) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FriendsHelper.getInstance().registerFriendVerifyListener(requestListener);
	}

	private void initView() {
		setActionTitle(R.string.txt_addfriend);
		edt_search = (EditSearchView) findViewById(R.id.edt_search);
		edt_search.setEdtSearchListener(new EditSearchView.AfterInputCallback() {

			@Override
			public void afterInput(String result) {
				listview_newfriend.onRealoadByName(result);
			}
		});
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		listview_newfriend = (NewFriendsListView) findViewById(R.id.listview_newfriend);
		// The list view toggles this overlay during its own loads, including the initial reload
		// just below.
		listview_newfriend.setProgressBar(rl_progress);
		listview_newfriend.onReload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FriendsHelper.getInstance().unregisterFriendVerifyListener(requestListener);
	}
}
