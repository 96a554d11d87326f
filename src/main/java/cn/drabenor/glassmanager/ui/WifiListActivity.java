/*
 * Lists nearby Wi-Fi networks and turns the one the user picks, with its password, into either a
 * QR code or a Bluetooth request to the glasses. The intent's QRType picks the mode: glass
 * activation fetches a new access token and builds a QR string that carries member tokens, plain
 * QR mode builds the string directly, and Bluetooth mode sends the SSID and password to the
 * connected device and tracks its reply. GMWifiHelper feeds scan results and Wi-Fi state through
 * an observer registered in onResume and removed in onPause. The isConnecting flag freezes the
 * list while a password dialog or connection attempt is open.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.dataprovider.GMWifiInfoDBProvider;
import cn.drabenor.glassmanager.helper.BTDeviceInfoHelper;
import cn.drabenor.glassmanager.helper.GMWifiHelper;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.util.DialogUtil;
import cn.drabenor.glassmanager.util.TipUtil;
import cn.drabenor.glassmanager.util.WorkflowManager;
import cn.drabenor.glassmanager.widget.adapter.WifiListAdapter;
import cn.drabenor.glassmanager.widget.view.AddWiFiDialog;
import cn.drabenor.glassmanager.widget.view.MyDialog;
import cn.drabenor.glassmanager.widget.view.WiFiAPDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiListActivity extends BaseActivity {
	private static final String TAG = "WifiListActivity";

	/**
	 * Modes read from the TYPE_QRCODE intent extra; the chosen value is also written into the QR
	 * JSON as QRType.
	 */
	public static final int TYPE_CONNECT_WIFI_QRCODE = 0;
	public static final int TYPE_ACTIVATE_GLASS = 1;
	public static final int TYPE_CONNECT_WIFI_BT = 2;

	public static final String TYPE_QRCODE = "QRType";
	/**
	 * Stays TYPE_ACTIVATE_GLASS when the intent has no extras; with extras but no TYPE_QRCODE key
	 * it becomes -1, which takes the plain QR branches.
	 */
	private int QRType = TYPE_ACTIVATE_GLASS;

	private WifiListAdapter mWifiListAdapter;
	private ListView wifiList;
	private LinearLayout no_wifi;
	private ProgressBar waitProgress;
	private List<ScanResult> mScanResults;

	// 对话框控件
	private EditText dialogPassword;
	private TextView dialogSSID;
	private View dialogView;
	/**
	 * While true, new scan results are ignored so the list doesn't change under an open dialog or
	 * a pending connection.
	 */
	private boolean isConnecting;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 shows the dialog asking to turn Wi-Fi on; onResume posts it after 200 ms,
			// and the hotspot dialog's Wi-Fi choice posts it with no delay.
			case 0:
				TipUtil tipUtil = TipUtil.initWifi(WifiListActivity.this);
				MyDialog dialog = tipUtil.createWifiOpenDialog(WifiListActivity.this);
				dialog.show();
				break;
			}
		}
	};
	private boolean wifiPasswordVisible = false;
	private TextView stateView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_list);
		WorkflowManager.pushActivity(WifiListActivity.this);
		showAddIcon(true);

		if (getIntent().getExtras() != null) {
			QRType = getIntent().getIntExtra(TYPE_QRCODE, -1);
		}
		if (QRType == TYPE_ACTIVATE_GLASS) {
			setActionTitle(R.string.binding_glass);
		} else if (QRType == TYPE_CONNECT_WIFI_BT) {
			// Bluetooth mode keeps the default action title and shows the hint text instead.
			bt_wifi = (TextView) findViewById(R.id.bt_wifi_hint);
			bt_wifi.setVisibility(View.VISIBLE);
		} else {
			setActionTitle(R.string.wifi_connect);
		}
		actionbar.dismissUpdateMsg();

		no_wifi = (LinearLayout) findViewById(R.id.no_wifi);

		wifiList = (ListView) findViewById(R.id.wifilist);
		wifiList.setDividerHeight(3);
		wifiList.setCacheColorHint(0);
		wifiList.setDivider(getResources().getDrawable(R.drawable.ic_line));
		mScanResults = new ArrayList<ScanResult>();
		mWifiListAdapter = new WifiListAdapter(this, mScanResults);
		wifiList.setAdapter(mWifiListAdapter);
		wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked result and its row view are kept so the Bluetooth path can later
				// write the connection state into that row and record the SSID.
				mCurResult = mScanResults.get(position);
				mClickedView = view;
				final int wifiType = GMWifiHelper.getInstance().getWifiType(mCurResult);
				// type 1: no password needed
				if (wifiType == 1) {
					handleConfirm(mCurResult.SSID, "", wifiType);
				} else {
					inflateDialogView();
					dialogSSID.setText(mCurResult.SSID);
					isConnecting = true; //open dialog
					MyDialog myDialog = new MyDialog(WifiListActivity.this, new MyDialog.OnCustomDialogListener() {
						public void onConfirm() {
							String mPassword = dialogPassword.getText().toString().trim();
							// The trimmed password must be non-empty and at least 8 characters; a
							// 7-character entry shows an error and clears the field, and the
							// dialog is confirmed only for 8 or more.
							if (mPassword.equals("") || mPassword == null) {
								showMsg(R.string.edt_hint_wifipwd);
							} else if (mPassword.length() < 8) {
								showMsg(R.string.msg_wifipwd_error);
								dialogPassword.setText("");
							} else {
								dialogPassword.setText("");
								handleConfirm(mCurResult.SSID, mPassword, wifiType);
								super.onConfirm();
							}
						};

						public void onCancle() {
							super.onCancle();
							isConnecting = false; //cancel dialog
						}
					}, new MyDialog.OnPasswordVisibilityListener() {
						@Override
						public boolean updateCheckBox() {
							wifiPasswordVisible = DialogUtil.updatePasswordType(dialogPassword,
									wifiPasswordVisible);
							return wifiPasswordVisible;
						}
					});
					// A password saved earlier for this SSID is pre-filled with the cursor at its
					// end, and the checkbox is synced to the visibility state the helper returns.
					String oldpassword = GMWifiInfoDBProvider.getInstance().getPwdBySSID(mCurResult.SSID);
					if (oldpassword != null && !oldpassword.isEmpty()) {
						dialogPassword.setText(oldpassword);
						dialogPassword.setSelection(oldpassword.length());
						wifiPasswordVisible = DialogUtil.updatePasswordType(dialogPassword, false);
						myDialog.updateCheckBox(wifiPasswordVisible);
					}
					myDialog.setDialogView(dialogView);
					myDialog.show();
				}
			}
		});

		waitProgress = (ProgressBar) findViewById(R.id.progress_wait);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only when Wi-Fi is not connected: with the phone's hotspot on, the user is offered the
		// hotspot, otherwise the Wi-Fi prompt is shown after 200 ms. The observer is registered on
		// every resume either way.
		if (!GMWifiHelper.getInstance().isWifiConnected()) {
			if (GMWifiHelper.getInstance().isWLANSharingOn()) {
				waitProgress.setVisibility(View.GONE);
				openWiFiAP();
			} else {
				handler.sendEmptyMessageDelayed(0, 200);
			}
		}
		GMWifiHelper.getInstance().registerObserver(mWifiListObserver);
	}

	/**
	 * Hotspot choice marks hotspot mode, shows the status line and passes the phone's hotspot SSID
	 * and key to handleConfirm; the Wi-Fi choice posts message 0 at once; cancelling closes the
	 * screen.
	 */
	private void openWiFiAP() {
		Log.i(TAG, "wifi ap open...");
		WiFiAPDialog apDialog = new WiFiAPDialog(this, new WiFiAPDialog.OnCustomDialogListener() {
			@Override
			public void onOpenAP() {
				super.onOpenAP();
				isWLANAP = true;

				stateView = (TextView) findViewById(R.id.txt_wifistate);
				stateView.setVisibility(View.VISIBLE);
				// type 3: the phone's own hotspot
				handleConfirm(GMWifiHelper.getInstance().getWifiApSSID(), GMWifiHelper.getInstance()
						.getWifiApSharedKey(), 3);
			}

			@Override
			public void onOpenWiFi() {
				super.onOpenWiFi();
				isWLANAP = false;
				handler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				WifiListActivity.this.finish();
			}
		});
		apDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GMWifiHelper.getInstance().unregisterObserver(mWifiListObserver);

	}

	/**
	 * True after the user picks the phone's hotspot; the Bluetooth reply handler then closes the
	 * screen once the glasses report a connection.
	 */
	private boolean isWLANAP = false;

	private GMWifiHelper.GlassWifiListObserver mWifiListObserver = new GMWifiHelper.GlassWifiListObserver() {

		@Override
		public void onWifiListChanged(List<ScanResult> results) {
			Log.i(TAG, "onWifiListChanged");
			waitProgress.setVisibility(View.GONE);
			// Results that arrive while isConnecting is set are dropped, not queued; the list
			// changes only on a later scan.
			if (!isConnecting) {
				mScanResults.clear();
				mScanResults.addAll(results);
				// An empty scan shows the no-Wi-Fi layout instead of a blank list.
				if (results.size() == 0) {
					no_wifi.setVisibility(View.VISIBLE);
				} else {
					no_wifi.setVisibility(View.GONE);
				}
				mWifiListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onWifiStateChanged(int wifiState) {
			// Disabling Wi-Fi empties the list; enabling shows the progress bar until the next
			// scan result hides it.
			if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
				waitProgress.setVisibility(View.GONE);
				mScanResults.clear();
				mWifiListAdapter.notifyDataSetChanged();
			} else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
				waitProgress.setVisibility(View.VISIBLE);
			}
		}
	};

	private ScanResult mCurResult = null;

	/**
	 * Builds a JSON object with QRType, SSID, wifiPassword and wifiType, adds mutableToken, userId
	 * and accessToken only in activation mode, and returns it Base64-encoded with the DEFAULT
	 * flag, which wraps the output with line breaks.
	 */
	private String createQRString(String SSID, String wifiPassword, int wifiType) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("QRType", QRType);
			jsonObj.put("SSID", SSID);
			jsonObj.put("wifiPassword", wifiPassword);
			jsonObj.put("wifiType", wifiType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (QRType == TYPE_ACTIVATE_GLASS) {
			try {
				jsonObj.put("mutableToken", GMMember.getInstance().getMutabletoken());
				jsonObj.put("userId", GMMember.getInstance().getUserId());
				jsonObj.put("accessToken", GMMember.getInstance().getAccessToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String jsondata = jsonObj.toString();
		Log.i(TAG, "qr string created");
		byte[] bytes = Base64.encode(jsondata.getBytes(), Base64.DEFAULT);
		Log.d(TAG, "encoded qr string length: " + bytes.length);
		return new String(bytes); // return base64 string
	}

	/**
	 * The SSID and password are stored first on every path, so the password dialog can pre-fill
	 * them next time.
	 */
	private void handleConfirm(final String ssid, final String password, final int wifiType) {
		GMWifiInfoDBProvider.getInstance().insertWifiInfo(ssid, password);
		// In activation mode the QR string is built only after the new-token request reports
		// success.
		if (QRType == TYPE_ACTIVATE_GLASS) {
			isConnecting = false;
			MHttpService.getInstance().getNewToken(new IResponseListener() {
				@Override
				public void onStart() {
					waitProgress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onRequestResponse(int code, Object value) {
					waitProgress.setVisibility(View.GONE);
					if (code == HttpMessage.MSG_GET_NEWACCESSTOKEN_SUCCESS) {
						String contentString = createQRString(ssid, password, wifiType);
						newQRContent(contentString, ssid);
					} else if (code == HttpMessage.MSG_GET_NEWACCESSTOKEN_FAILD) {
						showMsg(value.toString());
						// On failure the message is shown and onResume runs again, repeating the
						// Wi-Fi checks and registering the observer again.
						onResume();
					}
				}
			}, GMMember.getInstance());
		} else if (QRType == TYPE_CONNECT_WIFI_BT) { 		//连接蓝牙不需要生成二维码
			// Bluetooth mode needs a connected device; without one the flag is cleared and a
			// message is shown.
			if (GMBluetoothManager.getInstance().isConnected()) {
				JSONObject object = new JSONObject();
				try {
					object.put("ssid", ssid);
					object.put("password", password);
					object.put("wifitype", wifiType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GMBluetoothManager.getInstance().send(
						BTDeviceInfoHelper.getInstance().getWifiConnectRequest(object.toString()));
				if (mClickedView != null) {
					// The status line is the tapped row's state text; when no row was tapped,
					// stateView keeps its earlier value, such as the hotspot status line.
					stateView = (TextView) mClickedView.findViewById(R.id.txt_state);
				}
				if (stateView != null) {
					stateView.setText(R.string.wifi_tips_connecting);
				}
				// After 60 seconds the list is unfrozen even if the glasses never reply.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isConnecting = false;
					}
				}, 60 * 1000);
				
				// A new state listener is registered with BTDeviceInfoHelper on each Bluetooth
				// send.
				BTDeviceInfoHelper.getInstance().registerConnectStateListener(
						new BTDeviceInfoHelper.IWifiConnectStateListener() {

							// "0": connected, "2": authentication failed, "1": already connected
							@Override
							public void onWifiState(String msg) {
								Log.i(TAG, "connected wifi " + msg);
								// Replies are matched by hash code; a one-character string's hash
								// is its char code, so "0", "1" and "2" give 48, 49 and 50 and
								// stay distinct.
								if (msg.hashCode() == "0".hashCode()) {
									if (isWLANAP) {
										SmartGlass.getInstance().setWifiConnected(true);
										stateView.setText(R.string.wifi_tips_connected);
										finish();
									}
									if (mCurResult != null) {
										Log.i(TAG, "connected wifi ssid is " + mCurResult.SSID);
										// In hotspot mode the screen finishes; if a network was
										// picked from the list, its SSID is also stored on
										// SmartGlass along with the connected flag.
										SmartGlass.getInstance().setWifiSSID(mCurResult.SSID);
										SmartGlass.getInstance().setWifiConnected(true);
										if (stateView != null) {
											stateView.setText(R.string.wifi_tips_connected);
										}
										isConnecting = false;
									}
								} else if (msg.hashCode() == "2".hashCode()) {
									SmartGlass.getInstance().setWifiConnected(false);
									if (stateView != null) {
										stateView.setText(R.string.wifi_tips_error_auth);
									}
									isConnecting = false;
								} else if (msg.hashCode() == "1".hashCode()) {
									Toast.makeText(
											WifiListActivity.this,
											getResources().getString(R.string.wifi_tips_already_connected),
											Toast.LENGTH_SHORT).show();
									SmartGlass.getInstance().setWifiConnected(true);
									if (isWLANAP) {
										finish();
									}
									if (stateView != null) {
										stateView.setText(R.string.wifi_tips_connected);
									}
									isConnecting = false;
								}
							}
						});
			} else {
				isConnecting = false;
				showMsg(R.string.msg_device_unconnect);
			}
		} else {
			// Plain QR mode needs no network request and opens the QR screen at once.
			isConnecting = false;
			String contentString = createQRString(ssid, password, wifiType);
			newQRContent(contentString, ssid);
		}
	}

	private TextView bt_wifi;
	private View mClickedView;

	/**
	 * QRCodeActivity receives the encoded string and the SSID under the extras contentString and
	 * ssid.
	 */
	private void newQRContent(String contentString, String ssid) {
		Intent intent = new Intent(WifiListActivity.this, QRCodeActivity.class);
		intent.putExtra("contentString", contentString);
		intent.putExtra("ssid", ssid);
		startActivity(intent);
	}

	/**
	 * A fresh dialog view is inflated on every tap, so no text carries over from an earlier
	 * dialog.
	 */
	private void inflateDialogView() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_create_wifi_qr, null);
		dialogSSID = (TextView) dialogView.findViewById(R.id.txt_ssid);
		dialogPassword = (EditText) dialogView.findViewById(R.id.edit_password);
	}

	@Override
	public void buttonOnclick(View v) {
		super.buttonOnclick(v);
		switch (v.getId()) {
		case R.id.addbutton:
			// Networks added by hand go straight to handleConfirm with the dialog's own type;
			// mClickedView and mCurResult keep whatever row was tapped last.
			new AddWiFiDialog(this, new AddWiFiDialog.AddWiFiCallback() {
				@Override
				public void onCreateWiFi(String ssid, String pwd, int wifiType) {
					handleConfirm(ssid, pwd, wifiType);
				}
			}).show();
			break;
		}
	}

}
