/*
 * A pull-to-refresh list of video-call records that shows locally stored records first and then
 * asks the server for fresh ones. onReload draws VCRecordProvider's local records at once and
 * starts a request. On success or failure VCRecordListener redraws from the same local store, so
 * the list shows whatever the request left there. Any scroll closes open swipe rows.
 */
package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.adapter.VCRecordsAdapter;

public class VCRecordsListView extends PullToRefreshListView {
	private final String TAG = VCRecordsListView.class.getSimpleName();

	private VCRecordsAdapter mAdapter;
	private RelativeLayout rl_progress;
	
	public VCRecordsListView(Context context) {
		super(context);
	}

	public VCRecordsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new VCRecordsAdapter(context);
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
	}

	public void setProgressBar(RelativeLayout rl_progress) {
		this.rl_progress = rl_progress;
	}

	@Override
	public void onClear() {
		mAdapter.onClear();
		setIdleState();
	}

	@Override
	public void onReload() {
		updateListData();
		MHttpService.getInstance().getVCRecordRequest().getVCRecords(new VCRecordListener());
	}

	private void updateListData() {
		// Logs the count from the query-based getVCRecords call, while the rows come from
		// getLocalRecord.
		Log.i(TAG, "updateListData  " + VCRecordProvider.getInstance().getVCRecords(null, null).size());
		// An empty local store clears the adapter instead of handing it an empty list.
		if(VCRecordProvider.getInstance().getLocalRecord().size() == 0) {
			mAdapter.onClear();
		} else mAdapter.setVCRecords(VCRecordProvider.getInstance().getLocalRecord());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
	    // mAdapter is checked because the one-argument constructor never creates it.
	    if(mAdapter != null) {
	    	mAdapter.closeAllItems();
	    }
	}

	@Override
	protected void onLoadNextPage() {
		
	}

	private class VCRecordListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			// The refresh state is reset before the switch, so it ends for every code, including
			// codes that are not handled.
			resetAllState();
			switch(code) {
				case HttpMessage.MSG_GETRECORDS_SUCCESS:
					updateListData();
					break;
				case HttpMessage.MSG_GETRECORDS_FAILED:
					if(value != null) Toast.show(mContext, value.toString());
					updateListData();
					break;
			}
		}
	}

}
