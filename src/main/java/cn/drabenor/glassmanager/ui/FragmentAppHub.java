/*
 * Shows an app store screen with two swipeable pages, all apps and the user's own apps, under two
 * tab headers with a sliding cursor image. Header taps and swipes both go through the ViewPager,
 * whose page-change listener calls updatePrompt. That method recolours the headers, reloads the
 * chosen page from GMAppStoreHelper and slides the cursor. onResume rebuilds the adapter each time
 * and restores the last selected page from storeIndex, so onCreateView must run first to create
 * the pages and the list.
 */
package cn.drabenor.glassmanager.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.helper.GMAppStoreHelper;
import cn.drabenor.glassmanager.util.DisplayUtil;
import cn.drabenor.glassmanager.widget.adapter.MyPagerAdapter;
import cn.drabenor.glassmanager.widget.listview.AppsPageView;
import cn.drabenor.glassmanager.widget.view.ActionBarView;
import cn.drabenor.glassmanager.widget.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class FragmentAppHub extends BaseFragment
		implements RefreshableView.RefreshListener, View.OnClickListener {
	private static final String TAG = FragmentAppHub.class.getSimpleName();
	/**
	 * Header text colours: black for an unselected tab, green for the selected one.
	 */
	private static final int COLOR_TAB_NORMAL = Color.parseColor("#000000");
	private static final int COLOR_TAB_SELECTED = Color.parseColor("#1EAA39");

	private RefreshableView mRefreshableView; // 自定义的布局，下拉刷新
	private AppsPageView allAppsView, myAppsView;// 各个页卡
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private TextView txt_all_apps, txt_my_apps;// 页卡头标
	private ImageView img_cursor;// 动画图片
	/**
	 * Index of the last selected page, kept so that onResume can reopen it.
	 */
	private int storeIndex = 0;
	/**
	 * Width of one tab in pixels, used both as the cursor width and as the step of its slide.
	 */
	private int textViewW = 0;

	/**
	 * Page the cursor currently sits on; it is the start point of the next slide animation.
	 */
	private int currIndex = 0;// 当前页卡编号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apphub, container,
				false);
		actionBarView = (ActionBarView) view.findViewById(R.id.action_bar);
		actionBarView.setTitle(R.string.tab_menu_apphub);
		actionBarView.showBackIcon(false);
		txt_all_apps = (TextView) view.findViewById(R.id.text1);
		txt_my_apps = (TextView) view.findViewById(R.id.text2);
		txt_all_apps.setOnClickListener(this);
		txt_my_apps.setOnClickListener(this);
		img_cursor = (ImageView) view.findViewById(R.id.cursor);
		mRefreshableView = (RefreshableView) view
				.findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		// Half the screen width because there are two tabs; on a 1080 px wide screen each tab and
		// the cursor get 540 px.
		textViewW = DisplayUtil.getDisplayWidth(getActivity()) / 2;
		setCursorViewWidth(textViewW);
		mPager = (ViewPager) view.findViewById(R.id.vPager);
		allAppsView = new AppsPageView(getActivity());
		myAppsView = new AppsPageView(getActivity());
		listViews = new ArrayList<View>();
		// Selecting a page, by swipe or by header tap, reaches updatePrompt through this listener.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pager is emptied and given a fresh adapter on every resume, so the same two page
		// views are reattached rather than added twice.
		mPager.removeAllViews();
		listViews.clear();
		listViews.add(allAppsView);
		listViews.add(myAppsView);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// updatePrompt is also called directly, so header colours, page data and cursor are set on
		// every resume and not only on a page change.
		mPager.setCurrentItem(storeIndex);
		updatePrompt(storeIndex);
	}

	/**
	 * 头标点击监听
	 */
	@Override
	public void onClick(View v) {
		// Only switches the pager page; colouring and reloading follow from onPageSelected.
		switch (v.getId()) {
		case R.id.text1:
			mPager.setCurrentItem(0);
			break;
		case R.id.text2:
			mPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 为选项卡绑定监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			Log.i(TAG, "MyOnPageChangeListener onPageSelected:" + position);
			updatePrompt(position);
		}
	}

	/**
	 * Marks the tab at position as selected. It resets both header colours, highlights the chosen
	 * one and reloads that page from GMAppStoreHelper: all apps for 0, the user's apps for 1. It
	 * then slides the cursor. Positions other than 0 and 1 leave both headers black and reload
	 * nothing.
	 */
	private void updatePrompt(int position) {
		txt_all_apps.setTextColor(COLOR_TAB_NORMAL);
		txt_my_apps.setTextColor(COLOR_TAB_NORMAL);
		storeIndex = position;
		if (position == 0) {
			txt_all_apps.setTextColor(COLOR_TAB_SELECTED);
			allAppsView.onReload(GMAppStoreHelper.getInstance().getAllAppStore()); // 自动触发刷新
		} else if (position == 1) {
			txt_my_apps.setTextColor(COLOR_TAB_SELECTED);
			myAppsView.onReload(GMAppStoreHelper.getInstance().getMineAppStore()); // 自动触发刷新
		}
		// Fallback when the display width gave 0: the first header's width is used instead, which
		// is itself 0 until layout has run.
		if (0 == textViewW) {
			textViewW = txt_all_apps.getWidth();
		}
		// Slides horizontally from the old tab to the new one; with textViewW at 540, going from
		// page 0 to 1 moves the cursor from x 0 to x 540. currIndex must be read here before it is
		// overwritten below.
		Animation animation = new TranslateAnimation(textViewW * currIndex,
				textViewW * position, 0, 0);
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		img_cursor.startAnimation(animation);
		setCursorViewWidth(textViewW);
	}

	/**
	 * Resizes the cursor to cursorW pixels, changing its layout params only when the current width
	 * differs; the cast requires the cursor's parent to be a LinearLayout.
	 */
	private void setCursorViewWidth(int cursorW) {
		if (cursorW != img_cursor.getWidth()) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) img_cursor
					.getLayoutParams();
			laParams.width = cursorW;
			img_cursor.setLayoutParams(laParams);
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
	}
}
