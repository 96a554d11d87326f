/*
 * A pull-to-refresh list of contacts; tapping a row opens the detail screen for that contact. The
 * full list lives in the shared GMContactsHelper list. onClear empties it and the adapter;
 * onReload shows it, or fetches contacts from the server when it is empty and rebuilds it through
 * initContacts. A name search reads matching contacts from the local GMContactsProvider instead.
 * The search text is remembered, so a pull-down refresh repeats the search rather than reloading
 * everything.
 */
package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.helper.GMContactsHelper;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.ui.ContactDetailActivity;
import cn.drabenor.glassmanager.widget.adapter.ContactsAdapter;

import java.util.ArrayList;

/**
 * 说明：自定义对通讯录列表控件
 */
public class ContactsListView extends PullToRefreshListView implements
		AdapterView.OnItemClickListener {
	private static final String TAG = ContactsListView.class.getSimpleName();

	protected Context mContext;
	protected MHttpService mService = MHttpService.getInstance();

	private ContactsAdapter mAdapter;
	/**
	 * Both views must be set through setProgressBar and setTipView before any reload or search,
	 * since they are used without null checks.
	 */
	private RelativeLayout rl_progress;
	private RelativeLayout layout_tip;

	/**
	 * The current search text. Empty means the full list is shown; the refresh listener reads it
	 * to choose between reloading and searching again.
	 */
	private String contactName = "";

	public ContactsListView(Context context) {
		super(context);
	}

	public ContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDividerHeight(-1);
		setCacheColorHint(Color.TRANSPARENT);
		mAdapter = new ContactsAdapter(mContext);
		setAdapter(mAdapter);
		setOnScrollListener(this);

		setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's own contact, also while the list shows a search result.
		MyContact mContact = (MyContact) parent.getItemAtPosition(position);
				
		Intent intent = new Intent(mContext, ContactDetailActivity.class);
		intent.putExtra("contact", mContact);
		mContext.startActivity(intent);

	}

	public void setProgressBar(RelativeLayout rl_progress) {
		this.rl_progress = rl_progress;
	}
	
	public void setTipView(RelativeLayout tipView) {
		layout_tip = tipView;
	}

	@Override
	public void onClear() {
		GMContactsHelper.getInstance().getList_myContacts().clear();
		mAdapter.clear();
		setIdleState();
	}

	@Override
	public void onReload() {
		// An empty shared list is the signal to fetch. This is why the refresh listener calls
		// onClear before onReload: without it, a refresh would only redraw the cached contacts.
		if(GMContactsHelper.getInstance().getList_myContacts().size() == 0) {
			mService.getContactList(new GetContactListResponse(),
					GMMember.getInstance());
		} else {
			layout_tip.setVisibility(View.GONE);
			mAdapter.refreshAdapter(GMContactsHelper.getInstance().getList_myContacts());
		}
		resetAllState();
	}
	
	public void onRealoadByName(String name) {
		contactName = name;
       // An empty name also clears the remembered search, so later refreshes reload the full list.
       if(name.length() == 0) {
			onReload();
		} else {
			ArrayList<MyContact> contacts = GMContactsProvider.getInstance().queryContactsByName(name);
			// The tip view appears only when the search matches no local contact.
			if(contacts.size() == 0) layout_tip.setVisibility(View.VISIBLE);
			else layout_tip.setVisibility(View.GONE);
			mAdapter.refreshAdapter(contacts);
			resetAllState();
		}
	}
	private void updateListData() {
		if(GMContactsHelper.getInstance().getList_myContacts().size()>0) {
			layout_tip.setVisibility(View.GONE);
			mAdapter.refreshAdapter(GMContactsHelper.getInstance().getList_myContacts());
		} else {
			layout_tip.setVisibility(View.VISIBLE);
			mAdapter.clear();
		}
		resetAllState();
	}

	@Override
	protected void onLoadNextPage() {

	}

	private class GetContactListResponse implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setBackgroundColor(Color.WHITE);
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			// The result code is ignored. On success or failure the helper list is rebuilt from
			// local data and the list redrawn, with the tip shown if it is still empty.
			rl_progress.setVisibility(View.GONE);
			GMContactsHelper.getInstance().initContacts();
			updateListData();
		}
	}

}
