/*
 * A page that inflates the app-store layout into itself and gives that layout's progress bar to
 * its list for loads; onReload passes an AppStore straight to the list's reload.
 */
package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.AppStore;

public class AppsPageView extends LinearLayout {
	private AppsListView list_apps;

	public AppsPageView(Context context) {
		this(context,null);
	}

	public AppsPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.appstore_pageview, this);
		
		ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
		list_apps=(AppsListView) findViewById(R.id.list_appsview);
		
		list_apps.setDialogProgress(mProgressBar);
	
	}
	
	public void onReload(AppStore appstore){
		list_apps.reload(appstore);
	}
}
