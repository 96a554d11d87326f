/*
 * Main screen with a tab bar. Four layouts choose which fragment fills R.id.content, and the store
 * tab is hidden. On creation it starts an Umeng update check and the record upload. The update
 * listener sets newVersion when the new major version number is at least one above the installed
 * one, and the update dialog listener leaves the app only when that flag is set. On each resume it
 * may fetch member info and then contacts and video friends, obeys the first-tab flag set at
 * login, and registers the listener that updates the friend-request badge. Pressing back twice
 * within 2000 ms exits the app.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.videocall.VCRecordUploadService;
import cn.drabenor.glassmanager.widget.view.CircleTextView;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 主程序界面（选项卡）
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private RelativeLayout device_layout;
	private RelativeLayout apphub_layout;
	private RelativeLayout contacts_layout;
	private RelativeLayout mine_layout;
	private ImageView img_device;
	private ImageView img_apphub;
	private ImageView img_contacts;
	private ImageView img_mine;
	private TextView txt_device;
	private TextView txt_apphub;
	private TextView txt_contacts;
	private TextView txt_mine;
	private CircleTextView txt_req_num;

	/**
	 * Index of the selected tab. onClick maps the four registered layouts to 0 to 3 in the order
	 * device, store, contacts, mine.
	 */
	int checkIndex = 0;
	FragmentManager fManager;

	/**
	 * Each fragment is created the first time its tab is chosen and then reused, so there is at
	 * most one instance per tab for the life of this activity.
	 */
	private Fragment deviceFragment, appHubFragment, contactsFragment, mineFragment;
	/**
	 * These are ARGB colour values: gray for unselected tab text and green for the selected tab.
	 */
	private int gray = 0xff7f7f7f;
	private int green = 0xff05af10;
	private long mExitTime = 0;
	private boolean newVersion = false;
	/**
	 * Static, so it is shared across instances. The update listener reads it to compare major
	 * versions.
	 */
	static String installedVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);
		fManager = this.getSupportFragmentManager();

		initViews();
		UmengUpdateAgent.update(this);
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		installedVersion = info.versionName;

		UmengDialogButtonListener clickListener = new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 6: // update
					// Only a major-version jump makes either button leave the app. The update path
					// goes to the home screen and kills this process, and the cancel path calls
					// System.exit.
					if (newVersion) {
						// ok
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						android.os.Process.killProcess(android.os.Process.myPid());

					}
					break;
				case 7: // cancel
					if (newVersion) {
						System.exit(0);
					}
					break;
				default:
					break;
				}
			}

		};

		UmengUpdateAgent.setDialogListener(clickListener);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				if (updateInfo != null) {
					if (updateInfo.version != null) {
						String version = updateInfo.version;
						// The major version is the text before the first '.'. For example, a new
						// version of "3.1.0" and an installed "2.4" give 3 - 2 = 1, so newVersion
						// is true. "2.9" against "2.1" gives 0, so it is false.
						int index = version.indexOf('.');
						String newMajor = version.substring(0, index);

						int installedIndex = installedVersion.indexOf('.');
						String installedMajor = installedVersion.substring(0, installedIndex);
						switch (updateStatus) {
						// Only this status changes the flag. Any other status leaves the value
						// from the previous check.
						case 0: // update available
							int majorDiff = Integer.parseInt(newMajor) - Integer.parseInt(installedMajor);
							if (majorDiff >= 1) {
								newVersion = true;
							} else {
								newVersion = false;
							}
							break;
	
						default:
							break;
						}

						Log.d("umeng", "must not update now!");
					}

				}
			}
		});
		
		//启动后上传所有音视频文件
		VCRecordUploadService.getInstance().startUploadRecord();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Member info is fetched only for accounts that are not experience accounts and have no
		// head picture yet. Its listener then loads contacts and video friends.
		if (!GMMember.getInstance().isExperience() && GMMember.getInstance().getHeadPicture().isEmpty()) {
			MHttpService.getInstance().getMemberInfo(new ResponseListener(),GMMember.getInstance());
		}
		if (GMMember.getInstance().isPreTab1()) {
			// LoginActivity sets this flag after the device list loads. The tab switches to the
			// first tab only if it is not already there, and the flag is cleared so later resumes
			// keep the user's tab.
			if (checkIndex != 0) setChioceItem(0);//显示第一个tab
			GMMember.getInstance().setPreTab1(false);
		}
		// The listener is registered on every resume, so the badge follows verify counts whenever
		// this screen is in front.
		FriendsHelper.getInstance().registerFriendVerifyListener(requestListener);
	}
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		img_device = (ImageView) findViewById(R.id.img_device);
		img_apphub = (ImageView) findViewById(R.id.img_apphub);
		img_contacts = (ImageView) findViewById(R.id.img_contacts);
		img_mine = (ImageView) findViewById(R.id.img_mine);

		txt_device = (TextView) findViewById(R.id.txt_device);
		txt_apphub = (TextView) findViewById(R.id.txt_apphub);
		txt_contacts = (TextView) findViewById(R.id.txt_contacts);
		txt_mine = (TextView) findViewById(R.id.txt_mine);
		
		txt_req_num = (CircleTextView) findViewById(R.id.txt_req_num);

		device_layout = (RelativeLayout) findViewById(R.id.device_layout);
		apphub_layout = (RelativeLayout) findViewById(R.id.store_layout);
		contacts_layout = (RelativeLayout) findViewById(R.id.contacts_layout);
		mine_layout = (RelativeLayout) findViewById(R.id.mine_layout);

		device_layout.setOnClickListener(this);
		apphub_layout.setOnClickListener(this);
		contacts_layout.setOnClickListener(this);
		mine_layout.setOnClickListener(this);
		setChioceItem(checkIndex);
		// The store layout is hidden after its click listener is set, so index 1 is reached only
		// by calling setChioceItem(1) directly.
		apphub_layout.setVisibility(View.GONE);//隐藏 apphub 选项卡
	}

	@Override
	public void onClick(View v) {
		int index = -1;
		switch (v.getId()) {
		case R.id.device_layout:
			index = 0;
			break;
		case R.id.store_layout:
			index = 1;
			break;
		case R.id.contacts_layout:
			index = 2;
			break;
		case R.id.mine_layout:
			index = 3;
			break;

		default:
			break;
		}
		// Tapping the tab that is already selected does nothing, which avoids replacing a fragment
		// with itself.
		if (checkIndex != index) {
			setChioceItem(index);
		}
	}

	/**
	 * 点击tab
	 * 
	 * @param index
	 *            tab下标
	 */
	public void setChioceItem(int index) {
		checkIndex = index;
		FragmentTransaction fTransaction = fManager.beginTransaction();
		// All four tabs are reset to gray and their default icons first, so exactly one tab is
		// highlighted after the switch.
		clearChioce();
		switch (index) {
		case 0:

			txt_device.setTextColor(green);
			img_device.setBackgroundResource(R.drawable.tab_equipment_pre);
			if (deviceFragment == null) {
				deviceFragment = new FragmentDevice();
				Log.i(TAG, "FragmentDevice is null "+deviceFragment.hashCode());
			}
			// replace removes whatever fragment is in R.id.content. The field keeps the instance,
			// so the same fragment object comes back next time.
			fTransaction.replace(R.id.content, deviceFragment);
			break;
		case 1:
			txt_apphub.setTextColor(green);
			img_apphub.setBackgroundResource(R.drawable.tab_application_pre);
			if (appHubFragment == null) {
				appHubFragment = new FragmentAppHub();
			}
			fTransaction.replace(R.id.content, appHubFragment);
			break;
		case 2:
			txt_contacts.setTextColor(green);
			img_contacts.setBackgroundResource(R.drawable.tab_contacts_pre);
			if (contactsFragment == null) {
				contactsFragment = new FragmentContacts();
			}
			fTransaction.replace(R.id.content, contactsFragment);
			break;
		case 3:
			txt_mine.setTextColor(green);
			img_mine.setBackgroundResource(R.drawable.tab_me_pre);
			if (mineFragment == null) {
				mineFragment = new FragmentMine();
			}
			fTransaction.replace(R.id.content, mineFragment);
			break;

		default:
			break;
		}
		fTransaction.commit();
	}

	/**
	 * 清除选中
	 */
	public void clearChioce() {
		txt_device.setTextColor(gray);
		img_device.setBackgroundResource(R.drawable.tab_equipment_def);
		txt_apphub.setTextColor(gray);
		img_apphub.setBackgroundResource(R.drawable.tab_application_def);
		txt_contacts.setTextColor(gray);
		img_contacts.setBackgroundResource(R.drawable.tab_contacts_def);
		txt_mine.setTextColor(gray);
		img_mine.setBackgroundResource(R.drawable.tab_me_def);
	}

	/**
	 * 再按返回键退出
	 */
	@Override
	public void onBackPressed() {
		// For example, a press at time 10000 with mExitTime at 0 gives a gap over 2000, so only
		// the toast appears and 10000 is stored. A second press at 11500 gives a gap of 1500 and
		// exits through GlassManagerApp.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			Toast.makeText(this, R.string.msg_exitapp, Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
			GlassManagerApp.sharedInstance().exit();
		}
	}
	
	private class ResponseListener implements IResponseListener {
		@Override
		public void onStart() {		
		}
		@Override
		public void onRequestResponse(int code, Object value) {
			// Success requests both the contact list and the video friends with this same
			// listener. Failure still requests the video friends. Every other code, including the
			// replies to those two requests, is ignored.
			switch (code) {
			case HttpMessage.MSG_GET_MEMBERINFO_SUCCESS: // member info received
				MHttpService.getInstance().getContactList(this,GMMember.getInstance());
				
				MHttpService.getInstance().getVideoCallRequest().getVideoFriends(this);
				break;
			case HttpMessage.MSG_GET_MEMBERINFO_FAILD: // member info failed
				MHttpService.getInstance().getVideoCallRequest().getVideoFriends(this);
				break;
			}
		}	
	}
	
	private FriendsHelper.FriendVerifyListener requestListener = new FriendsHelper.FriendVerifyListener() {
		@Override
		public void setVerifyNum(int number) {
			// The count from FriendsHelper is shown on the badge over the tab bar.
			txt_req_num.setNotifiText(number);
		}
		@Override
		public void onWaitingForVerify(Friend friend) {
			
		}
	};
}
