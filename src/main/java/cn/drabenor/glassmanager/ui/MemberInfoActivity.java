/*
 * Shows and edits the signed-in member's profile, which lives in the shared GMMember instance. On
 * create, fields are bound straight from that instance when both head picture and user name are
 * non-empty; otherwise member info is fetched and bound when MemberInfoResponse gets the reply.
 * The nickname and real-name dialogs, the sex toggle and the date picker write into the member
 * object and set isModify, and onPause then uploads the member. MemberInfoResponse handles both
 * the fetch and the upload replies, hiding the progress overlay each time.
 */
package cn.drabenor.glassmanager.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.util.MyGlassUtil;
import cn.drabenor.glassmanager.widget.view.CircularImage;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.util.Calendar;

public class MemberInfoActivity extends BaseActivity {

	private GMMember member = null;

	private TextView txt_nickname;
	private TextView txt_email;
	private TextView txt_userphone;
	private TextView txt_realname;
	private TextView txt_brithday;
	private TextView txt_sex;
	/**
	 * Static, so all instances share it. getSex stores the code it last rendered here, and the
	 * rl_sex toggle advances from this value, so binding must run before the first toggle.
	 */
	private static int sex = 1;
	private RelativeLayout rl_change_password;

	private RelativeLayout rl_progress;
	private GlassBitmapDownloader downloader;
	private CircularImage img_headpicture;
	/**
	 * Set by every edit path and cleared by the exit button, so onPause uploads only after a real
	 * change and never after logout.
	 */
	private boolean isModify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_info);
		initView();

		member = GMMember.getInstance();
		downloader = MHttpService.getInstance().getDownloader(this);
		if (!member.getHeadPicture().isEmpty()
				&& !member.getUserName().isEmpty()) {
			onDataBinding();
		} else {
			MHttpService.getInstance().getMemberInfo(new MemberInfoResponse(),
					member);
		}
	}

	// initial controler
	private void initView() {
		setActionTitle(R.string.txt_mine_manager);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		img_headpicture = (CircularImage) findViewById(R.id.img_head);

		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_userphone = (TextView) findViewById(R.id.txt_userphone);
		txt_email = (TextView) findViewById(R.id.txt_email);
		txt_realname = (TextView) findViewById(R.id.txt_realname);
		txt_sex = (TextView) findViewById(R.id.txt_sex);
		txt_brithday = (TextView) findViewById(R.id.txt_brithday);
		rl_change_password = (RelativeLayout) findViewById(R.id.rl_change_password);

	}

	// data binding
	private void onDataBinding() {
		downloader.downloadBitmap(member.getHeadPicture(), img_headpicture);
		txt_nickname.setText(member.getUserName());
		txt_userphone.setText(member.getUserPhone());
		txt_email.setText(member.getUserEmail());
		txt_realname.setText(member.getRealName());
		txt_sex.setText(getSex(member.getSex()));
		String birthday = member.getBirthday();
		// A birthday of "0000-00-00" is not shown, so the field keeps its layout text; the
		// birthday click path then treats empty text or "未知" as having no date.
		if (!"0000-00-00".equals(birthday)) {
			txt_brithday.setText(member.getBirthday());
		}
	}

	/**
	 * Maps codes 0, 1 and 2 to their labels, and any other code to an empty string. It also
	 * records the code in the static sex field so the toggle starts from what is displayed.
	 */
	private String getSex(int sex) {
		String sexString = "";
		if (sex == 0) {
			sexString = "保密";
		} else if (sex == 1) {
			sexString = "男";
		} else if (sex == 2) {
			sexString = "女";
		}
		MemberInfoActivity.sex = sex;

		return sexString;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause also runs when ChangePwdActivity opens, so pending edits are uploaded at that
		// point too.
		if (isModify) {
			MHttpService.getInstance().putMemberInfo(new MemberInfoResponse(),
					member);
		}
	}

	/**
	 * response button click listener
	 */
	@Override
	public void buttonOnclick(View view) {
		super.buttonOnclick(view);
		switch (view.getId()) {
		case R.id.rl_head:
			Toast.makeText(this, R.string.error_modify_head, Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.rl_nickname:
			LayoutInflater inflater = getLayoutInflater();
			// 加载布局文件
			View contentView = inflater.inflate(
					R.layout.layout_mydialog_nickname, null);
			// edit_name is shared by both dialogs. Each case reassigns it before building its
			// dialog, so the confirm callback reads the field of the dialog that was just opened.
			edit_name = (EditText) contentView.findViewById(R.id.edit_name);
			edit_name.setText(member.getUserName());
			edit_name.setSelection(member.getUserName().length());
			MyDialog dialog = new MyDialog(MemberInfoActivity.this,
					new MyDialog.OnCustomDialogListener() {

						@Override
						public void onConfirm() {
							String nickname = edit_name.getText().toString()
									.trim();
							// An invalid nickname leaves the label, the member and isModify
							// unchanged and only shows the error.
							if (MyGlassUtil.isNickName(nickname)) {
								txt_nickname.setText(nickname);
								member.userName = nickname;
								isModify = true;
							} else {
								cn.drabenor.glassmanager.util.Toast.show(MemberInfoActivity.this,
										R.string.error_nickname);
							}
						}
					});
			dialog.setDialogView(contentView);
			dialog.show();
			break;
		case R.id.rl_realname:
			LayoutInflater inflater2 = getLayoutInflater();
			// 加载布局文件
			View contentView2 = inflater2.inflate(
					R.layout.layout_mydialog_nickname, null);
			TextView txt_name = (TextView) contentView2
					.findViewById(R.id.txt_name);
			txt_name.setText("真实姓名：");
			edit_name = (EditText) contentView2.findViewById(R.id.edit_name);
			edit_name.setHint("请输入姓名");
			edit_name.setText(member.getRealName());
			edit_name.setSelection(member.getRealName().length());
			MyDialog dialog2 = new MyDialog(MemberInfoActivity.this,
					new MyDialog.OnCustomDialogListener() {

						@Override
						public void onConfirm() {
							// The real name is not validated. The label shows the untrimmed text,
							// while the member stores the trimmed text.
							txt_realname.setText(edit_name.getText().toString());
							member.realName = edit_name.getText().toString()
									.trim();
							isModify = true;
						}
					});
			dialog2.setDialogView(contentView2);
			dialog2.show();

			break;
		case R.id.rl_sex:
			// Cycles 1 → 2 → 0 → 1. For example, if sex is 2, it becomes 3, and 3 % 3 = 0, so the
			// label shows "保密" and code 0 is stored.
			sex++;
			int sexTemp = sex % 3;
			if (sexTemp == 2) {
				txt_sex.setText("女");
			} else if (sexTemp == 1) {
				txt_sex.setText("男");
			} else if (sexTemp == 0) {
				txt_sex.setText("保密");
			}
			sex = sexTemp;
			member.sex = sex;
			isModify = true;
			break;
		case R.id.rl_brithday:
			String birthdayStr = txt_brithday.getText().toString();
			// Text such as "1990-05-07" is split on '-' into year, month and day. The month is
			// reduced by one because DatePickerDialog months are zero-based. With no usable date,
			// the dialog opens on today.
			if (birthdayStr != null && !"".equals(birthdayStr)
					&& !birthdayStr.equals("未知")) {
				int[] num = new int[3];
				String[] strings = birthdayStr.trim().split("-");
				for (int i = 0; i < 3; i++) {
					num[i] = Integer.parseInt(strings[i]);
				}
				new DatePickerDialog(MemberInfoActivity.this, dateListener,
						num[0], num[1] - 1, num[2]).show();
			} else {
				final Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(MemberInfoActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE)).show();
			}
			break;
		case R.id.rl_change_password:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case R.id.btnExit:
			// Cleared before the member is reset so the onPause that follows finish() does not
			// upload the reset member.
			isModify = false;
			GMMember.getInstance().setPreTab1(true);
			GMMember.getInstance().resetMember();
			Intent exitIntent = new Intent(this, MainActivity.class);
			startActivity(exitIntent);
			this.finish();
			break;

		}
	}

	/**
	 * listener for select birthday
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// Month and day are padded to two digits. For example, year 2001, month 2 (March) and
			// day 5 give "2001-03-05", the same shape the click handler parses back.
			String monthStr = (month + 1) + "";
			if (monthStr.length() < 2) {
				monthStr = "0" + monthStr;
			}
			String dateStr = dayOfMonth + "";
			if (dateStr.length() < 2) {
				dateStr = "0" + dateStr;
			}
			String date = year + "-" + monthStr + "-" + dateStr;
			txt_brithday.setText(date);
			member.birthday = date;
			isModify = true;
		}
	};
	private EditText edit_name = null;

	/**
	 * Member information response listener
	 */
	private class MemberInfoResponse implements IResponseListener {

		@Override
		public void onStart() {
			// The overlay is shown for the initial fetch only; uploads triggered from onPause run
			// without it.
			if (!isModify) {
				rl_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			// member info received
			case HttpMessage.MSG_GET_MEMBERINFO_SUCCESS:
				// The field is replaced by the returned object, so later edits and uploads go to
				// that object.
				member = (GMMember) value;
				onDataBinding();
				break;
			// rebind from the shared member
			case HttpMessage.MSG_GET_MEMBERINFO_FAILD:
				member = GMMember.getInstance();
				onDataBinding();
				break;
			// message returned with the response
			case HttpMessage.MSG_PUT_MEMBERINFO_FAILD:
				showMsg(value.toString());
				break;
			// login required
			case HttpMessage.MSG_ERROR_NOT_TOKEN:
				// Without a valid token the user is sent to login and this screen closes.
				showMsg(getString(R.string.error_nologin));
				startActivity(new Intent(MemberInfoActivity.this,
						LoginActivity.class));
				finish();
				break;
			}
		}
	}

}
