/*
 * Sends a text message described by a JSON string and reports the outcome back to the glasses.
 * sendSMS parses the message into smsInfo, registers the send-result receiver and hands the text
 * to SmsManager. On each result, SMSSendReceiver stores the message through writeSMSToDataBase and
 * sends a SEND_SMS response over GMBluetoothManager carrying the stored SMSInfo as JSON or
 * "failed". smsInfo and hasSendSuccess are shared, so sendSMS must run before any result is
 * handled.
 */
package cn.drabenor.glassmanager.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.bluetooth.socket.GMBaseMessage;
import cn.drabenor.glassmanager.models.SMSInfo;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class GMSMSHelper {
	private static GMSMSHelper mInstance = new GMSMSHelper();
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	private SMSInfo smsInfo;
	/**
	 * Set after the first stored success so a message sent in several parts is stored and reported
	 * once; reset by each sendSMS.
	 */
	private boolean hasSendSuccess = false;
	private BroadcastReceiver mSendReceiver;

	public static GMSMSHelper getInstance() {
		return mInstance;
	}

	private void registerSendSMSState() {
		// registered once: it answers the result of every later send
		if (mSendReceiver != null) {
			return;
		}
		mSendReceiver = new SMSSendReceiver();
		GlassManagerApp.sharedInstance().registerReceiver(mSendReceiver, new IntentFilter(SMS_SEND_ACTIOIN));// 注册
	}

	public void sendSMS(String smsJson) {
		hasSendSuccess = false;
		smsInfo = new SMSInfo();
		String mobile, content;
		try {
			// receiver, body and contactid are all required; a missing key or bad JSON shows an
			// error toast and returns before anything is registered or sent.
			JSONObject json = new JSONObject(smsJson);
			mobile = json.getString("receiver");
			content = json.getString("body");
			String id = json.getString("contactid");
			smsInfo.setContactid(id);
			smsInfo.setContent(content);
			smsInfo.setPhoneNumber(mobile);
		} catch (Exception e) {
			Toast.makeText(GlassManagerApp.sharedInstance(), "蓝牙数据传输错误！",
					Toast.LENGTH_LONG).show();
			return;
		}
		registerSendSMSState();
		SmsManager smsManager = SmsManager.getDefault();
		Intent itSend = new Intent(SMS_SEND_ACTIOIN);
		Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
		// 处理返回的发送状态
		PendingIntent sendPI = PendingIntent.getBroadcast(
				GlassManagerApp.sharedInstance(), 0, itSend, 0);// 待定Intent

		// 处理送达状态的PendingIntent
		PendingIntent deliverPI = PendingIntent.getBroadcast(
				GlassManagerApp.sharedInstance(), 0, itDeliver, 0);// 待定Intent
		try {
			// Texts of 70 characters or more are split by divideMessage, and every part uses the
			// same sendPI, so the receiver gets one result per part; three parts give up to three
			// results but only one stored row.
			if (content.length() >= 70) {
				List<String> parts = smsManager.divideMessage(content);
				for (String part : parts) {
					smsManager.sendTextMessage(mobile, null, part, sendPI,
							deliverPI);
				}
			} else {
				smsManager.sendTextMessage(mobile, null, content, sendPI,
						deliverPI);
			}
		} catch (Exception e) {
			Toast.makeText(GlassManagerApp.sharedInstance(), "发送失败！" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	public SMSInfo writeSMSToDataBase() {
		Cursor cusor = null;
		int threadid = 0;

		try {
			smsInfo.setCreation_time(System.currentTimeMillis());
			smsInfo.setStatus(SMSInfo.status_send);
			ContentValues values = new ContentValues();
			values.put("date", smsInfo.getCreation_time());
			values.put("address", smsInfo.getPhoneNumber());
			values.put("body", smsInfo.getContent());
			values.put("type", "2");
			values.put("read", "1");

			Uri sentUri = GlassManagerApp.sharedInstance()
					.getContentResolver()
					.insert(Uri.parse("content://sms/sent"), values);
			// If insert returns null, toString throws, so the catch sets smsInfo to null and the
			// method returns null, which the receiver reports as "failed".
			Log.i("sms", "短信插入：" + sentUri.toString());
		} catch (Exception e) {
			smsInfo = null;
			Log.i("sms", "writeToDataBase error  " + e.getMessage());
		} finally {
			if (threadid != 0) {
				cusor.close();
			}
		}
		return smsInfo;

	}

	public class SMSSendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
				Log.i("sms", "SMSSendReceiver sms_send_action：" + getResultCode());
				try {
					if (getResultCode() == Activity.RESULT_OK) {
							// Later OK results for other parts of the same message are ignored
							// once one has been stored and reported.
							if(!hasSendSuccess){
								smsInfo = writeSMSToDataBase();
								if(smsInfo!=null){				
									Gson gson = new Gson();
									GMBluetoothManager
									.getInstance()
									.send(sendSMSState(
												"SEND_SMS",
												gson.toJson(smsInfo)));
									Toast.makeText(
											GlassManagerApp.sharedInstance(),
											R.string.msg_sendsms_success,
											Toast.LENGTH_LONG).show();
									hasSendSuccess = true;
								} else {
									// sent but not stored: the glass still gets an answer
									GMBluetoothManager.getInstance().send(
											sendSMSState("SEND_SMS", "failed"));
								}
							}
							
					} else {
						// Failure results are reported whenever they arrive, without checking
						// hasSendSuccess.
						GMBluetoothManager
								.getInstance()
								.send(sendSMSState("SEND_SMS",
										"failed"));
						Toast.makeText(GlassManagerApp.sharedInstance(),
								R.string.msg_sendsms_failed, Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					Log.e("sms", "SMSSendReceiver error " + e.getMessage());
				}
			}

		}

	}

	/**
	 * Wraps data in a response-type message for the given command, returning null when toJSON
	 * gives null.
	 */
	public String sendSMSState(String command, String data) {
		JSONObject object = new GMBaseMessage().setCommand(command)
				.setData(data).setType("response").toJSON();
		if (object != null) {
			return object.toString();
		} else
			return null;
	}
}
