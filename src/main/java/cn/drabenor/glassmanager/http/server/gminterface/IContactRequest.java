package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;

import java.io.InputStream;

/**
 * Contact book calls. Every result is delivered to the IResponseListener.
 */
public interface IContactRequest {

	/**
	 * 获取会员通讯录
	 *
	 * @param listener
	 * @param member
	 */
	void getContactList(IResponseListener listener, GMMember member);

	/**
	 * 添加会员通讯录
	 *
	 * @param listener
	 * @param contact
	 */
	void putContact(IResponseListener listener, MyContact contact, InputStream avatarInput, String type);

	/**
	 * 更新会员通讯录
	 * 
	 * @param listener
	 * @param contact
	 */
	void updateContact(IResponseListener listener, MyContact contact, InputStream avatarInput, String type);

	/**
	 * 删除会员通讯录
	 *
	 * @param listener
	 * @param id
	 */
	void deleteContact(IResponseListener listener, String id);

}
