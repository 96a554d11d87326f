/*
 * A pull-to-refresh list of video-call friends that stays in step with the local friend store. The
 * rows come from FriendsHelper's shared list. onReload draws that list and asks the server for
 * friends; when the answer comes, the helper reloads through initFriends and the list redraws. A
 * FriendProvider observer turns inserts and deletes into handler messages that run the same reload
 * and redraw. A name search reads exact display-name matches from FriendProvider instead.
 */
package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.dataprovider.GMDBObserver;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.adapter.VideoFriendsAdapter;

import java.util.ArrayList;

public class VideoFriendsListView extends PullToRefreshListView{

	private VideoFriendsAdapter mAdapter;

	private RelativeLayout rl_progress;
	private RelativeLayout layout_tip;
	private String contactName = "";
	
	/**
	 * Message codes for the handler. Both lead to the same reload and redraw, and only the
	 * observer sends them.
	 */
	private final int FLAG_DELETE = 0;
	private final int FLAG_INSERT = 1;
	 
	/**
	 * Provider callbacks pass through this handler, so the reload and redraw run on the thread
	 * that created the view, not on the thread that reported the change.
	 */
	private Handler handler = new Handler(){
		 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case FLAG_DELETE:
				case FLAG_INSERT:
					FriendsHelper.getInstance().initFriends();
					updateListData();
					break;
			}
		}
	};
	
	public VideoFriendsListView(Context context) {
		super(context);
	}

	public VideoFriendsListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		setDividerHeight(-1);
		setCacheColorHint(Color.TRANSPARENT);
		mAdapter = new VideoFriendsAdapter(context);
		setAdapter(mAdapter);
		setOnScrollListener(this);
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
					onClear();
					onReload();
			}
		});
		setIdleState();

		// Removed when the view leaves its window, so the provider does not keep a closed screen.
		FriendProvider.getInstance().registerObserver(friendObserver);
	}

	private GMDBObserver friendObserver = new GMDBObserver() {

		@Override
		public void onInserted(Object obj) {
			handler.sendEmptyMessage(FLAG_INSERT);
		}

		@Override
		public void onDeleted(Object obj) {
			handler.sendEmptyMessage(FLAG_DELETE);
		}

		@Override
		public void onUpdated(Object obj) {
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FriendProvider.getInstance().registerObserver(friendObserver);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FriendProvider.getInstance().unregisterObserver(friendObserver);
	}
	
	
	public void setProgressBar(RelativeLayout rl_progress) {
		this.rl_progress = rl_progress;
	}

	public void setTipView(RelativeLayout tipView) {
		layout_tip = tipView;
	}

	@Override
	public void onClear() {
		// The shared list and the adapter are emptied separately because the adapter keeps its own
		// copy of the rows.
		FriendsHelper.getInstance().getListFriends().clear();
		mAdapter.clear();
		setIdleState();
	}

	@Override
	public void onReload() {
		// The cached list is drawn before the request, so rows show while the server answers;
		// right after onClear this shows the tip view instead.
		updateListData();
		MHttpService.getInstance().getVideoCallRequest().getVideoFriends(new FriendRequestListener());
	}

	public void onRealoadByName(String name) {
		contactName = name;
       if(name.length() == 0) {
			onReload();
		} else {
			// Only friends whose displayName equals the text exactly are returned, so part of a
			// name finds nobody. The tip view is not updated on this path.
			ArrayList<Friend> friends = FriendProvider.getInstance().getFriends("displayName = ?", new String[]{name});
			mAdapter.setNewFriends(friends);
			resetAllState();
		}
	}

	public void updateListData() {
		// layout_tip must be set through setTipView before the first reload or provider change,
		// since it is used without a null check.
		if(FriendsHelper.getInstance().getListFriends().size() == 0) {
			layout_tip.setVisibility(View.VISIBLE);
			mAdapter.clear();
		} else {
			layout_tip.setVisibility(View.GONE);
			mAdapter.setNewFriends(FriendsHelper.getInstance().getListFriends());
		}

	}

	@Override
	protected void onLoadNextPage() {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
	    if(mAdapter != null) {
	    	mAdapter.closeAllItems();
	    }
	}

	private class FriendRequestListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			resetAllState();
			// Success and failure both rebuild the helper list from local data, so a failed fetch
			// still shows the friends stored before.
			switch(code) {
				case HttpMessage.MSG_GET_FRIENDS_SUCCESS:
					FriendsHelper.getInstance().initFriends();
					updateListData();
					break;
				case HttpMessage.MSG_GET_FRIENDS_FAILED:
					if(value != null) Toast.show(mContext, value.toString());
					FriendsHelper.getInstance().initFriends();
					updateListData();
					break;
			}
		}
	}

}
