/*
 * Receives events from the MQTT client and acts on them. A lost connection asks GMMqttService to
 * connect again. Each arriving message is parsed into a GlassMqttInfo and routed by its
 * upper-cased operation. Video-call events and friend deletions are posted to mHandler, so they
 * run on the Looper of the thread that built this object, not on the thread that calls
 * messageArrived. ROM update data is stored in GMMqttUpdateInfo and announced by local broadcast,
 * while friend changes and friend requests start HTTP requests through MHttpService.
 */
package cn.drabenor.glassmanager.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.interaction.NotifyMsg;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.videocall.VideoCall;
import cn.drabenor.glassmanager.videocall.VideoCallManager;

import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class GMMqttCallback implements MqttCallback {

	private static final String TAG = "GMMqttCallback";
	/**
	 * The what codes of messages posted to mHandler, so each queued message is routed to the right
	 * case in handleMessage.
	 */
	private final int MQTT_VIDEOCALL = 0;
	private final int MQTT_FRIEND_DELETE = 1;
	private Context mContext  = null; 

	public GMMqttCallback(Context context) {
		this.mContext = context;		
	}
	@Override
	public void connectionLost(Throwable cause) {
		Log.i(TAG, "connectionLost : " + cause);		
		// This goes through startService, so the service's onStartCommand runs its ACTION_CONNECT
		// path again.
		GMMqttService.reConnect(mContext);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message)  {
		Log.i(TAG, "messageArrived, topic is " + topic);
		// A null result means the Base64 decode, the encoding or the JSON parse failed, and the
		// message is dropped.
		GlassMqttInfo mqttInfo = GMMqttUtil.parseMqttJson(message);
		if (mqttInfo == null) {
			return ; 
		}

		// Upper-casing lets a sender's "videocall" or "Version" match the all-upper-case group
		// constants.
		String operation = mqttInfo.getOperation().toUpperCase(); 
		Log.i(TAG, "messageArrived, operation is " + operation);
		if (GMMqttUtil.MQTT.GROUP_VIDEOCALL.equals(operation)) {
			// Only the raw payload string is queued; it is parsed into a call on the handler
			// thread.
			mHandler.obtainMessage(MQTT_VIDEOCALL, mqttInfo.getPayload()).sendToTarget();

		} else if (GMMqttUtil.MQTT.GROUP_VERSION.equals(operation)) {

			// parseROMUpdate writes into the GMMqttUpdateInfo singleton. The broadcast below fires
			// only if a non-empty DisplayVersion is held afterwards.
			GMMqttUtil.parseROMUpdate(mqttInfo.getPayload());
			if (GMMqttUpdateInfo.getInstance().getDisplayVersion() != null
					&& !GMMqttUpdateInfo.getInstance().getDisplayVersion().isEmpty()) {
				Intent intent = new Intent (GMMqttUtil.ACTION_ROM_UPDATE);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		} else if (GMMqttUtil.MQTT.GROUP_FRIEND.equals(operation)) {

			// The type is matched without regard to case; any type other than DELETE refetches
			// that friend's info, with no listener.
			if ("DELETE".equals(mqttInfo.getType().toUpperCase())) {
				// Only the contact id is set, and that is all deleteFriend receives.
				Friend friend = new Friend();
				friend.setContactId(mqttInfo.getItemId());
				mHandler.obtainMessage(MQTT_FRIEND_DELETE, friend).sendToTarget();
			} else {
				MHttpService.getInstance().getVideoCallRequest().getFriendInfo(mqttInfo.getItemId(), null);
			}
		} else if (GMMqttUtil.MQTT.GROUP_FRIEND_APPLY.equals(operation)) {
			// The pending request is fetched, and GetFriendListener shows it once the response
			// arrives.
			MHttpService.getInstance().getVideoCallRequest().getWaitingVerify(mqttInfo.getItemId(), GetFriendListener);
		}
	}
	
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

		Log.i(TAG, "Callback  deliveryComplete");
	}

	/**
	 * A Handler made without a Looper argument binds to the Looper of the thread that creates this
	 * callback.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MQTT_FRIEND_DELETE:
				FriendProvider.getInstance().deleteFriend((Friend) msg.obj);
				break;
			case MQTT_VIDEOCALL:
				String command;
				VideoCall call;
				try {
					// Any JSONException while reading the payload abandons the event, and nothing
					// reaches the call manager.
					JSONObject jo = new JSONObject(msg.obj.toString());
					NotifyMsg notifyMsg = new NotifyMsg(jo);
					command = notifyMsg.getCallEvent();
					Log.d(TAG, "received call event: " + command);
					
					call = new VideoCall();
					call.setCallerInfo(notifyMsg.getCallerInfo());
					call.setCalledInfo(notifyMsg.getCalledInfo());
					call.setSessionID(notifyMsg.getSessionId());

					// The call goes on only if the caller id matches a stored friend; calls from
					// unknown ids end here with no log.
					ArrayList<Friend> list_friends = FriendProvider.getInstance().getFriends(
							"id = ?",
							new String[] { notifyMsg.getCallerInfo().getCallerId() });

					if (list_friends == null) {
						return;
					}
					if (list_friends.size() == 0) {
						return;
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					Log.e(TAG, "received call error: " + e.getMessage());
					return ;
				}

				VideoCallManager callManager = VideoCallManager.getSharedInstance();
				// Commands are compared case-sensitively, so "Accept" calls remoteAnswered but
				// "accept" only gets logged. Reject and BusyLine both end in remoteReject.
				if (command.equals("Apply")) {
					/**
					 * 来电
					 */
					Log.d(TAG, "callManager callComing: " + command);
					callManager.callComing(call);
				} else if (command.equals("Accept")) {
					/**
					 * 对方接受呼叫请求
					 */
					callManager.remoteAnswered(call);
				} else if (command.equals("Reject")) {
					/**
					 * 对方拒绝呼叫请求
					 */
					callManager.remoteReject(call);
				} else if (command.equals("BusyLine")) {
					/**
					 * 对方忙线
					 */
					callManager.remoteReject(call);
				} else if (command.equals("Terminate")) {
					/**
					 * 对方挂断电话
					 */
					callManager.remoteHangup(call);
				} else {
					Log.d(TAG, "invalid command: " + command);
				}

				break;
			}

		}
	};

	/**
	 * Receives the result of getWaitingVerify from the FRIEND_APPLY branch above.
	 */
	private IResponseListener GetFriendListener = new IResponseListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onRequestResponse(int action, Object value) {
			// A null value is ignored, and only the single action code below shows a
			// friend-request notification.
			if (value == null) {
				return;
			}

			switch (action) {
			case 266338370:
				NotificationHelper.getInstance().showRequest(mContext, (Friend) value);
				break;
			}
		}
	};

}
