/*
 * Shows a Baidu row and a Sina row, each bound while its stored token is non-empty. Tapping an
 * unbound row signs in to that platform and sends the token to the server, and showMyDialog
 * deletes it there. Each request carries its own TokenResponseListener, whose success branch
 * writes or clears the token and record id in the preferences and rebuilds the list. The
 * preferences are the only state the rows are drawn from.
 */
package cn.drabenor.glassmanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Platform;
import cn.drabenor.glassmanager.models.PlatformToken;
import cn.drabenor.glassmanager.models.TokenInfo;
import cn.drabenor.glassmanager.util.SharedPreferenceUtil;
import cn.drabenor.glassmanager.widget.adapter.PlatformAdapter;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import com.platform.signin.PlatformSignIn;

import java.util.ArrayList;

/**
 * Binds the member's Baidu and Sina accounts: a sign-in gives a platform token, which is uploaded
 * to the server and kept, with the server's record id, in the preferences. A platform counts as
 * bound while its token is stored.
 */
public class BindPlatformActivity extends BaseActivity {

	// platform types, as PlatformAdapter reads them
	private static final int TYPE_BAIDU = 0;
	/**
	 * Any value other than TYPE_BAIDU is handled as Sina by the click handler, tokenKey and idKey.
	 */
	private static final int TYPE_SINA = 1;

	private PlatformAdapter mAdapter;
	private RelativeLayout rl_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_binding);
		setActionTitle(R.string.screen_bind_platform);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);

		mAdapter = new PlatformAdapter(this);
		ListView listView = (ListView) findViewById(R.id.list_platform);
		listView.setAdapter(mAdapter);
		// a bound row offers its actions by swiping; an unbound one signs in when tapped
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Platform plat = mAdapter.getItem(position);
				if (!plat.isBinded()) {
					if (plat.getPlat_type() == TYPE_BAIDU) {
						baidu_login();
					} else {
						sina_login();
					}
				}
			}
		});
		// Drawn once here from the preferences; later refreshes come from TokenResponseListener
		// after a request succeeds.
		refreshList();
	}

	/**
	 * Builds fresh Platform objects each time rather than updating the old ones, so the bound
	 * flags match the preferences at the moment of the call.
	 */
	private void refreshList() {
		ArrayList<Platform> plats = new ArrayList<Platform>();
		plats.add(newPlatform(TYPE_BAIDU, R.drawable.screen_platform_baidu,
				R.string.screen_platform_baidu, R.string.screen_platform_baidu_unbind));
		plats.add(newPlatform(TYPE_SINA, R.drawable.screen_platform_sina,
				R.string.screen_platform_sina, R.string.screen_platform_sina_unbind));
		mAdapter.setList_plats(plats);
	}

	private Platform newPlatform(int type, int icon, int name, int unbindName) {
		Platform plat = new Platform();
		plat.setPlat_type(type);
		plat.setPlat_icon(icon);
		plat.setPlat_name(getString(name));
		plat.setPlat_unbind_name(getString(unbindName));
		// Bound means a non-empty stored token; a delete writes "" back, which turns the row
		// unbound again.
		plat.setBinded(!SharedPreferenceUtil.getSharedPreferencesString(this, tokenKey(type)).isEmpty());
		return plat;
	}

	/** Asks before unbinding; confirming deletes the token on the server. */
	public void showMyDialog(final int platType) {
		MyDialog dialog = new MyDialog(this, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				super.onConfirm();
				// Deletes by the server record id stored at upload time, not by the token itself.
				MHttpService.getInstance().deleteToken(new TokenResponseListener(platType),
						SharedPreferenceUtil.getSharedPreferencesString(BindPlatformActivity.this, idKey(platType)));
			}

			@Override
			public void onCancle() {
				super.onCancle();
			}
		});
		dialog.setReminderText(R.string.screen_unbind_platform);
		dialog.show();
	}

	public void baidu_login() {
		signIn(TYPE_BAIDU, "baidu");
	}

	public void sina_login() {
		signIn(TYPE_SINA, "sina");
	}

	/**
	 * Signs in to the platform and uploads the token it gives; a platform already bound has its
	 * server record updated instead.
	 */
	private void signIn(final int platType, final String appname) {
		PlatformSignIn.signIn(appname, new PlatformSignIn.SignInListener() {
			@Override
			public void onComplete(String accessToken, String tokenType) {
				// the token the sign-in gave, as the upload takes it
				PlatformToken token = PlatformToken.getInstance();
				// The shared PlatformToken is overwritten with this sign-in's values before it is
				// sent.
				token.setAppname(appname);
				token.setAccess_token(accessToken);
				token.setTokenType(tokenType);
				// The record id decides between upload and update: it is empty before the first
				// bind and again after a delete, since a delete clears it.
				String tokenId = SharedPreferenceUtil.getSharedPreferencesString(
						BindPlatformActivity.this, idKey(platType));
				if (tokenId.isEmpty()) {
					MHttpService.getInstance().uploadToken(new TokenResponseListener(platType), token, true);
				} else {
					MHttpService.getInstance().updateToken(new TokenResponseListener(platType), token, tokenId, true);
				}
			}
		});
	}

	private static String tokenKey(int platType) {
		return platType == TYPE_BAIDU ? SharedPreferenceUtil.KEY_Baidu_token : SharedPreferenceUtil.KEY_Sina_token;
	}

	private static String idKey(int platType) {
		return platType == TYPE_BAIDU ? SharedPreferenceUtil.KEY_Baidu_token_id : SharedPreferenceUtil.KEY_Sina_token_id;
	}

	/**
	 * Token and id are always written together, so the bound flag and the id used for update or
	 * delete stay in step; passing "" for both unbinds.
	 */
	private void storeToken(int platType, String token, String tokenId) {
		SharedPreferenceUtil.setSharedPreferencesString(this, tokenKey(platType), token);
		SharedPreferenceUtil.setSharedPreferencesString(this, idKey(platType), tokenId);
	}

	/**
	 * Remembers which platform a request was for, so the reply writes that platform's keys.
	 */
	private class TokenResponseListener implements IResponseListener {
		private int platType;

		TokenResponseListener(int platType) {
			this.platType = platType;
		}

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			// Hidden on every reply, success or not, since onStart showed it for each request.
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			case HttpMessage.MSG_UPLOAD_TOKEN_SUCCESS: // token uploaded
			case HttpMessage.MSG_UPDATE_TOKEN_SUCCESS: // token updated
				// The stored token is the one in the server's reply, not the raw sign-in value,
				// and Id is the record id later used for update and delete.
				TokenInfo info = (TokenInfo) value;
				storeToken(platType, info.Access_token, info.Id);
				refreshList();
				break;
			case HttpMessage.MSG_DELETE_TOKEN_SUCCESS: // token deleted
				storeToken(platType, "", "");
				refreshList();
				break;
			default:
				// Every other code is treated as a failure, and value's text is shown to the user;
				// the stored keys stay as they were.
				showMsg(value.toString());
				break;
			}
		}
	}
}
