/*
 * A pull-to-refresh list of friend requests that can also show server search results. onReload
 * asks the video-call service for pending requests, and onRealoadByName searches the server by
 * name. Both answers reach FriendRequestListener, which replaces the adapter's rows. The last
 * search text is kept, so a pull-down refresh repeats the search instead of reloading the request
 * list.
 */
package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.adapter.NewFriendsAdapter;

import java.util.ArrayList;

/**
 * 说明：自定义对联系人列表控件
 *
 */
public class NewFriendsListView extends PullToRefreshListView {

	protected Context mContext;

	private NewFriendsAdapter mAdapter;
	private RelativeLayout rl_progress;
	private String contactName = "";

	public NewFriendsListView(Context context) {
		super(context);
	}

	public NewFriendsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAdapter = new NewFriendsAdapter(context);
		setAdapter(mAdapter);
		setOnScrollListener(this);

		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(contactName.isEmpty()) {
					onClear();
					onReload();
				} else {
					onRealoadByName(contactName);
				}
			}
		});
		setIdleState();
	}

	@Override
	public void onClear() {
		// Only the adapter is emptied; there is no cached list here, because every reload asks the
		// server again.
		mAdapter.clear();
		setIdleState();
	}

	@Override
	public void onReload() {
		MHttpService.getInstance().getVideoCallRequest().getRequestList(new FriendRequestListener());
	}

	public void setProgressBar(RelativeLayout rl_progress) {
		this.rl_progress = rl_progress;
	}

	public void onRealoadByName(String name) {
		contactName = name;
       if(name.length() == 0) {
			onReload();
		} else {
			MHttpService.getInstance().getVideoCallRequest().searchFriends(new FriendRequestListener(), name);
		}
	}

	@Override
	protected void onLoadNextPage() {
		
	}


	private class FriendRequestListener implements IResponseListener {

		@Override
		public void onStart() {
			// rl_progress must be set through setProgressBar before any request starts, since it
			// is used without a null check.
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			// Codes other than the three listed only hide the progress view; the rows and the
			// refresh state stay as they were.
			switch(code) {
				case HttpMessage.MSG_SEARCHFRIEND_SUCCESS:
					mAdapter.setNewFriends((ArrayList) value);
					resetAllState();
					break;
				// The request list replaces the list the same way as search results.
				case HttpMessage.MSG_GET_REQUESTLIST_SUCCESS:
					resetAllState();
					mAdapter.setNewFriends((ArrayList) value);
					break;
				case HttpMessage.MSG_SEARCHFRIEND_FAILED:
					Toast.show(mContext, R.string.msg_search_failed);
					resetAllState();
					break;
			}
		}
	}

}
