/*
 * Front object for the app's HTTP requests. A single eagerly built instance owns one object per
 * request area: member, token, device, contact, app store, friends, call records and call status.
 * Member, token, contact, device and app-store calls are forwarded one to one, while the friends,
 * records and call-status objects are handed out for callers to use directly. A bitmap downloader
 * is also created lazily on first request.
 */
package cn.drabenor.glassmanager.http.server;

import android.content.Context;

import cn.drabenor.glassmanager.http.server.gminterface.IAppStoreRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IContactRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IDeviceRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IFriendsRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IMemberRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.http.server.gminterface.ITokenRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IVCRecordsRequest;
import cn.drabenor.glassmanager.models.AppStore;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PlatformToken;
import cn.drabenor.glassmanager.models.SmartGlass;

import java.io.InputStream;

public class MHttpService {

	private IMemberRequest memberRequest;
	private ITokenRequest tokenRequest;

	private IDeviceRequest deviceRequest;

	private IContactRequest contactRequest;

	private IAppStoreRequest appStoreRequest;

	/**
	 * Despite its name, this holds the FriendsRequestImpl that handles both friend and video-call
	 * subscription requests.
	 */
	private IFriendsRequest videoCallRequest;
	private IVCRecordsRequest vcRecordRequest;

	private CallStatusRequest callStatusRequest;
	/**
	 * Built eagerly when the class loads. The constructor is public, so other instances can exist,
	 * each with its own request objects and downloader.
	 */
	private static MHttpService sharedInstance = new MHttpService();

	private GlassBitmapDownloader downloader;

	/**
	 * Each request object is created once per MHttpService and reused for every call made through
	 * it.
	 */
	public MHttpService() {
		memberRequest = new MemberRequestImpl();
		tokenRequest = new TokenRequestImpl();
		deviceRequest = new DeviceRequestImpl();
		contactRequest = new ContactRequestImpl();
		appStoreRequest = new AppStoreImpl();
		videoCallRequest = new FriendsRequestImpl();
		vcRecordRequest = new VCRecordsRequestImpl();
		callStatusRequest = new CallStatusRequest();
	}

	public static MHttpService getInstance() {
		return sharedInstance;
	}

	/**
	 * The downloader is created on the first call, and the Context passed then is the one it
	 * keeps; contexts passed on later calls are ignored.
	 */
	public GlassBitmapDownloader getDownloader(Context context) {
		if (downloader == null) {
			downloader = new GlassBitmapDownloader(context);
		}
		return downloader;
	}

	/*--------------member requests----------------*/
	//获取手机验证码
	public void getIdentifyingCode(final IResponseListener callback,
			String phoneNum) {
		// Each forwarding method here and below returns nothing and passes its arguments on
		// unchanged; results arrive only through the callback.
		memberRequest.getIdentifyingCode(callback, phoneNum);
	}

	//注册
	public void Register(final IResponseListener callback, GMMember member,
			String verificationCode) {
		memberRequest.Register(callback, member, verificationCode);
	}

	//体验
	public void Experience(final IResponseListener callback, GMMember member) {
		memberRequest.Experience(callback, member);
	}

	//登录
	public void Login(final IResponseListener callback, GMMember member) {
		memberRequest.Login(callback, member);
	}

	//重新获取token
	public void getNewToken(final IResponseListener callback, GMMember member) {
		memberRequest.getNewToken(callback, member);
	}

	//获取用户信息
	public void getMemberInfo(final IResponseListener callback, GMMember member) {
		memberRequest.getMemberInfo(callback, member);
	}

	//更新用户信息
	public void putMemberInfo(final IResponseListener callback, GMMember member) {
		memberRequest.putMemberInfo(callback, member);
	}

	//修改密码
	public void updatePwd(final IResponseListener callback, String oldPwd,
			String newPwd) {
		memberRequest.updatePwd(callback, oldPwd, newPwd);
	}

	/*--------------tokens--------------*/

	//获取token
	public void getTokens(final IResponseListener callback) {
		tokenRequest.getTokens(callback);
	}

	//上传token
	public void uploadToken(final IResponseListener callback,
			PlatformToken token, boolean hasContent) {
		tokenRequest.uploadToken(callback, token, hasContent);
	}

	// 更新token
	public void updateToken(final IResponseListener callback,
			PlatformToken token, String id, boolean hasContent) {
		tokenRequest.updateToken(callback, token, id, hasContent);
	}

	//删除token
	public void deleteToken(final IResponseListener callback, String id) {
		tokenRequest.deleteToken(callback, id);
	}

	/*--------------contact--------------*/

	//获取联系人列表
	public void getContactList(final IResponseListener callback,
			GMMember member) {
		contactRequest.getContactList(callback, member);
	}

	//上传联系人
	public void putContact(final IResponseListener callback,
			MyContact myContact, InputStream inputStream, String contentType) {
		contactRequest.putContact(callback, myContact, inputStream, contentType);
	}

	//更新联系人信息
	public void updateContact(final IResponseListener callback,
			MyContact myContact, InputStream inputStream, String contentType) {
		contactRequest.updateContact(callback, myContact, inputStream, contentType);
	}

	//删除联系人
	public void deleteContact(final IResponseListener callback,
			String contactID) {
		contactRequest.deleteContact(callback, contactID);
	}

	/*--------------device--------------*/

	//获取设备列表
	public void getDeviceList(final IResponseListener callback,
			GMMember member) {
		deviceRequest.getDeviceList(callback, member);
	}

	//删除智能眼镜
	public void removeGlass(final IResponseListener callback,
			SmartGlass smartGlass) {
		deviceRequest.removeGlass(callback, smartGlass);
	}

	//获取设备定位
	public void getLocation(final IResponseListener callback,
			SmartGlass smartGlass) {
		deviceRequest.getLocation(callback, smartGlass);
	}
	
	/*--------------Videocall--------------*/
	public IFriendsRequest getVideoCallRequest() {
		// Friend and video-call requests are not wrapped like the member methods, so callers call
		// the FriendsRequestImpl returned here directly.
		return videoCallRequest;
	}

	public IVCRecordsRequest getVCRecordRequest() {
		return vcRecordRequest;
	}
	
	public CallStatusRequest getCallStatusRequest() {
		return callStatusRequest;
	}	

	/*--------------appstore--------------*/
	public void getAppStoreList(final IResponseListener callback,
			AppStore appStore) {
		// Only the app-store list lookup is exposed through this object.
		appStoreRequest.getAppStoreList(callback, appStore);
	}
}
