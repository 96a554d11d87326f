package cn.drabenor.glassmanager.observer;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.bluetooth.socket.GMBaseMessage;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;
import cn.drabenor.glassmanager.models.SMSInfo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GMSMSObserver extends ContentObserver {
	
	
	private static String TAG = GMSMSObserver.class.getSimpleName();
	
	/**
	 * Id of the last message handled; starts empty so the first real message always passes the
	 * repeat check in getNewSmsInfo.
	 */
	private String smsId = "";
	
	private boolean hasRefreshedContacts = false;
	
	public GMSMSObserver(Handler handler) {
        super(handler);
    }
	
	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}	
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		getNewSmsInfo();
	}
	
	/**
	 * Synchronized because onChange can fire several times for one message, and the check-then-set
	 * on smsId must not interleave.
	 */
	private synchronized void getNewSmsInfo() {
	    List<SMSInfo> infos = getSmsInfo();
	    if(infos == null || infos.size() == 0) {
	    	return;
	    }
	    SMSInfo smsInfo = infos.get(0);
	    int smsStatus = smsInfo.getStatus();
	    // Sent messages still update smsId below, so a later notification for that same sent row
	    // is ignored, but only inbox messages are forwarded.
	    if(smsStatus != Telephony.Sms.MESSAGE_TYPE_INBOX ) {
	    	if(smsStatus != Telephony.Sms.MESSAGE_TYPE_SENT)
	    		return;
	    }
	    String id = smsInfo.get_id();
	    if(smsId.equals(id)) {
	    	return;
	    }
	    smsId = id;
	    Log.i(TAG, "后："+ id + "-smsId:" + smsId + " state:" + smsInfo.getStatus() + "\r" + smsInfo.getContent());
	    if(smsInfo.getStatus() == Telephony.Sms.MESSAGE_TYPE_INBOX && GMBluetoothManager.getInstance().isConnected()) {
	    	judgeAndSendReceiverSMS(smsInfo);
	    }
	}
	
	/**
	 * Returns a list holding at most the newest message, since rows are sorted by date descending
	 * and only the first row is read; the list is empty when there are no rows.
	 */
	private List<SMSInfo> getSmsInfo() {
		Uri uri = Uri.parse("content://sms/");
		List<SMSInfo> infos = new ArrayList<SMSInfo>();
		String[] projection = new String[]{"_id","address","person","body","date","type"};
		Cursor cur = GlassManagerApp.sharedInstance().getContentResolver().query(uri,projection,null,null,"date desc");		
		if (cur != null && cur.getCount() > 0) {
			if(cur.moveToFirst() == false){
				cur.close();
				cur = null;
				return infos;
			}
			SMSInfo smsinfo = new SMSInfo();
			smsinfo.set_id(cur.getString(cur.getColumnIndex("_id")));
			smsinfo.setCreation_time(cur.getLong(cur.getColumnIndex("date")));
			smsinfo.setPhoneNumber(cur.getString(cur.getColumnIndex("address")));
			smsinfo.setContent(cur.getString(cur.getColumnIndex("body")));
			smsinfo.setStatus(cur.getInt(cur.getColumnIndex("type")));
			infos.add(smsinfo);
			cur.close();
			cur = null;
		} else if (cur != null) {
			cur.close();
		}
		return infos;
	}
	
	private void judgeAndSendReceiverSMS(SMSInfo smsInfo) {
		// Strips every "+86" in the number, so "+8612345" becomes "12345"; the stripped number is
		// stored back so the JSON sent and any later retry use it.
		String phoneNum = smsInfo.getPhoneNumber().replace("+86", "");
		smsInfo.setPhoneNumber(phoneNum);
		ArrayList<MyContact> list_myContacts = GMContactsProvider.getInstance().getContactList(
				"default_phone = ? or phones like ?",
				new String[]{phoneNum,"%" + phoneNum + "%" });
		if(list_myContacts.size() != 0){
			// the "like" query may return loose matches, so check the numbers exactly
			for(MyContact myContact : list_myContacts){
				boolean matched = false;
				if(phoneNum.equals(myContact.getDefaultPhone()))
					matched = true;
				if(!matched){
					for(PhoneType phoneType : myContact.getPhoneNumber()){
						if(phoneType.getPhoneNamber().equals(phoneNum)){
							matched = true;
							break;
						}
					}
				}
				if(matched){
					// The contact id is set on the message before serialising, so the JSON carries
					// it to the device.
					smsInfo.setContactid(myContact.getContactId());
					Gson gson = new Gson();
					try {
				    	GMBluetoothManager.getInstance().send(sendReceiverSMS(gson.toJson(smsInfo)));
				    }catch (Exception e) {
			    		Log.e(TAG, "sendReceiverSMS:" + e.getMessage());
			    	}
					return;
				}
			}
		}else{
			// unknown sender: refresh the contact list once and retry
			if(hasRefreshedContacts)
				return;
			// hasRefreshedContacts is never reset here, so across this observer's lifetime only one contact
			// refresh happens for unmatched senders.
			hasRefreshedContacts = true;
			MHttpService.getInstance().getContactList(new IResponseListener() {
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onRequestResponse(int action, Object result) {
					if(action == 266338315){
						// Retries the lookup with the same message after the refresh; if still
						// unmatched, the hasRefreshedContacts check prevents another request.
						judgeAndSendReceiverSMS(smsInfo);
					}
				}
			}, GMMember.getInstance());
		}
	}
	
	/**
	 * Wraps the message JSON in a RECEIVER_SMS request envelope; returns null when the envelope
	 * cannot be built.
	 */
	private String sendReceiverSMS(String data){
		GMBaseMessage msg = new GMBaseMessage();
		JSONObject json = msg.setCommand("RECEIVER_SMS")
		.setData(data)
		.setType("request")
		.toJSON();
		return json != null ? json.toString() : null;
	}
}
