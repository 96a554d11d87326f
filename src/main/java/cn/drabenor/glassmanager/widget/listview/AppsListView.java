/*
 * A pull-to-refresh list of app-store entries that pages through a server listing. reload shows
 * the entries the given AppStore already holds, or asks MHttpService for them. Reaching the end of
 * the list raises the page index and asks for the next page. Every answer reaches
 * AppStoreRequestListener, which keeps the returned AppStore, redraws the adapter with its whole
 * list and resets the refresh state. A pull-down refresh first empties the list and goes back to
 * page 1, so the reload that follows requests from the server.
 */
package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.AppStore;
import cn.drabenor.glassmanager.widget.adapter.GMAppStoreAdapter;

public class AppsListView extends PullToRefreshListView implements AdapterView.OnItemClickListener {
	private GMAppStoreAdapter mAdapter;
	private AppStore appStore;
	public AppStore.APPType list_type = AppStore.APPType.UnKown;

	/**
	 * Optional progress view for a first-page load; it stays null unless setDialogProgress is
	 * called, and every use checks for that.
	 */
	ProgressBar mDialogProgress;

	public AppsListView(Context context) {
		this(context,null);
	}

	public AppsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter=new GMAppStoreAdapter(context);
		setAdapter(mAdapter);

		setOnItemClickListener(this);
		uniteListView(this);

		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i("PullToRefreshListView", "AppsListView onRefresh:");
				onClear();
				onReload();
			}
		});

		setIdleState();
	}

	/**
	 * appStore is only set by reload, so calling this before the first reload throws a
	 * NullPointerException.
	 */
	public void onClear() {
		appStore.setPageIndex(1);
		appStore.getList_appsinfo().clear();
	}

	public void onReload() {
		reload(appStore);
	}

	public void setDialogProgress(ProgressBar dialog) {
		mDialogProgress = dialog;
	}

	public void reload(AppStore _appstore){
		appStore =_appstore;
		// Cached entries are shown without a network call. An empty list means nothing is loaded
		// yet, so the current page is requested.
		if(appStore != null && !appStore.getList_appsinfo().isEmpty()){
			mAdapter.refreshAdapter(appStore.getList_appsinfo());
		}else{
			MHttpService.getInstance().getAppStoreList(new AppStoreRequestListener(),_appstore);
		}
		setIdleState();
	}

	@Override
	protected void onLoadNextPage() {
		// The page index travels in the AppStore object sent with the request, so raising it here
		// selects the next page, e.g. 2 after the first load.
		int pageIndex = appStore.getPageIndex();
		appStore.setPageIndex(pageIndex + 1);
		MHttpService.getInstance().getAppStoreList(new AppStoreRequestListener(),appStore);
	}

	public class AppStoreRequestListener implements IResponseListener {

		@Override
		public void onStart() {
			// The spinner is shown only over an empty list, so loading page 2 or later keeps the
			// visible entries on screen.
			if(mDialogProgress != null && appStore.getList_appsinfo().isEmpty()) {
				mDialogProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			if(mDialogProgress != null) mDialogProgress.setVisibility(View.GONE);
			switch (code){
				case HttpMessage.MSG_GET_APPSTORE_SUCCESS:
					// The returned object becomes the held state, so its page index and full entry
					// list drive the next page request and the next refresh.
					appStore = (AppStore) value;
					if(appStore != null && appStore.getList_appsinfo().size() > 0)
						mAdapter.refreshAdapter(appStore.getList_appsinfo());
					resetAllState();
					break;
				case HttpMessage.MSG_GET_APPSTORE_FAILED:
					showMsg(value.toString());
					resetAllState();
					break;
				// An empty result ends the loading state; only page 1 says there is no data.
				case HttpMessage.MSG_GET_APPSTORE_EMPTY:
					if(appStore.getPageIndex() == 1) {
						showMsg("\u6682\u65e0\u6570\u636e");
					}
					resetAllState();
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	};
}
