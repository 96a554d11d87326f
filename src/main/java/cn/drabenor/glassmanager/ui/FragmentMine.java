/*
 * Shows the mine tab: the member's avatar and name, the app version, and rows leading to member
 * info, platform binding, the glass list and camera settings. onCreateView wires the views and
 * fills in the version once. onResume resets the avatar and, unless the member is in experience
 * mode, shows the cached name and picture or fetches them from the server; ResponseListener calls
 * showMember when that fetch succeeds. Three of the four rows require a logged-in member, judged
 * by a non-empty user id, and otherwise open a login prompt.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.view.ActionBarView;
import cn.drabenor.glassmanager.widget.view.CircularImage;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.util.List;

public class FragmentMine extends BaseFragment implements View.OnClickListener {

	private CircularImage img_head;
	private TextView txt_username;

	private RelativeLayout rl_mine_manager;
	private RelativeLayout rl_mine_binding;
	private RelativeLayout rl_my_glass;
	private RelativeLayout rl_camera_config;

	private GlassBitmapDownloader downloader;
	private TextView txt_glass_manager_version;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		actionBarView = (ActionBarView) view.findViewById(R.id.actionbar);
		actionBarView.setTitle(R.string.tab_menu_mine);
		actionBarView.showBackIcon(false);
		img_head = (CircularImage) view.findViewById(R.id.img_head);
		txt_username = (TextView) view.findViewById(R.id.txt_username);

		rl_mine_manager = (RelativeLayout) view
				.findViewById(R.id.rl_mine_manager);
		rl_mine_binding = (RelativeLayout) view
				.findViewById(R.id.rl_mine_binding);
		rl_my_glass = (RelativeLayout) view.findViewById(R.id.rl_my_glass);
		rl_camera_config = (RelativeLayout) view.findViewById(R.id.rl_camera_config);
		
		rl_mine_manager.setOnClickListener(this);
		rl_mine_binding.setOnClickListener(this);
		rl_my_glass.setOnClickListener(this);
		rl_camera_config.setOnClickListener(this);
		txt_glass_manager_version = (TextView) view
				.findViewById(R.id.glass_manager_version);
		txt_glass_manager_version.setText(getVersion());

		return view;
	}
	
	// 获取版本号
	public String getVersion() {
		try {
			// Builds the label from the txt_version string followed by versionName. Any failure,
			// including a package that cannot be found, yields the fallback string instead. It
			// needs an attached activity, which holds when it is called from onCreateView.
			PackageManager manager = this.getActivity().getPackageManager();	// 获取包管理器
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);	// 获取包信息（包名，可通过包管理器获取
			String version = info.versionName;
			return getString(R.string.txt_version) + version;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.can_not_find_version_name);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The default picture is set first, so the previous avatar does not stay up while a
		// download or fetch is pending.
		img_head.setImageResource(R.drawable.icon_head_def);
		boolean isExperience = GMMember.getInstance().isExperience();
		// Experience-mode members get no name or picture, and the default avatar stays.
		if (!isExperience) {
			// The request is skipped only when both picture and name are cached; if either is
			// empty, the member info is fetched again.
			if (!GMMember.getInstance().getHeadPicture().isEmpty()
					&& !GMMember.getInstance().getUserName().isEmpty()) {
				showMember();
			} else {
				// get Member
				MHttpService.getInstance().getMemberInfo(
						new ResponseListener(), GMMember.getInstance());
			}
		}
	}

	/**
	 * Only the success key is handled. Any other response, failures included, leaves the default
	 * avatar and the existing name text.
	 */
	private class ResponseListener implements IResponseListener {

		@Override
		public void onStart() {
		}

		@Override
		public void onRequestResponse(int responseKey, Object response) {
			switch (responseKey) {

			case HttpMessage.MSG_GET_MEMBERINFO_SUCCESS:
				showMember();
				break;
			}
		}
	}

	// 显示信息
	private void showMember() {
		// download img_head
		if (downloader == null) {
			// Created on first use with the application context and reused on later resumes.
			downloader = MHttpService.getInstance().getDownloader(
					GlassManagerApp.sharedInstance()
							.getApplicationContext());
		}
		// downloadBitmap is handed the view to fill, while the name is set right away.
		downloader
				.downloadBitmap(GMMember.getInstance().getHeadPicture(),
						img_head);
		txt_username.setText(GMMember.getInstance().getUserName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_mine_manager:
			// An empty user id counts as logged out; the member screen then goes through the login
			// prompt.
			if (GMMember.getInstance().getUserId().isEmpty()) {
				showLoginDialog(R.string.userinfo_needlogin);
			} else {
				getActivity().startActivity(new Intent(getActivity(), MemberInfoActivity.class));
			}
			break;
		case R.id.rl_my_glass:
			if (GMMember.getInstance().getUserId().isEmpty()) {
				showLoginDialog(R.string.userinfo_needlogin);
			} else {
				// The glass list opens only if the provider returns at least one device. With
				// none, a toast says no glass is bound.
				List<SmartGlass> list = GMGlassProvider.getInstance()
						.getDevices(null, null);
				if (list.size() == 0) {
					Toast.show(getActivity(), R.string.no_glass_binding);
				} else {
					getActivity().startActivity(new Intent(getActivity(), GlassListActivity.class));
				}
			}
			
			break;
		case R.id.rl_mine_binding:
			if (GMMember.getInstance().getUserId().isEmpty()) {
				showLoginDialog(R.string.userinfo_needlogin);
			} else {
				getActivity().startActivity(new Intent(getActivity(),
						BindPlatformActivity.class));
			}
			break;
	
		
		case R.id.rl_camera_config:
			// Camera settings is the one row with no login check.
			startActivity(new Intent(getActivity(), CameraSceneActivity.class));
			break;
		}
	}

	/**
	 * 登录提示
	 * 
	 * @param resid
	 */
	private void showLoginDialog(int resid) {
		// Confirm opens LoginActivity with the StartFromMine start type, and cancel defers to the
		// base listener.
		MyDialog dialog = new MyDialog(getActivity(),
				new MyDialog.OnCustomDialogListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra(LoginActivity.STARTTYPE, LoginActivity.StartFromMine);
						getActivity().startActivity(intent);
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
		dialog.setReminderText(resid);
		dialog.show();
	}
}
