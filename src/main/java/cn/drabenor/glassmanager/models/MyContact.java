/*
 * Contact record that is filled either from a server JSON object by initContact or field by field
 * through the setters. It is Serializable together with its PhoneType entries, so a whole contact
 * can be passed as one object. Image URLs and phone entries are held in ArrayLists that
 * initContact replaces with new ones.
 */
package cn.drabenor.glassmanager.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人。phoneNumber 是可直接修改的号码列表，新建时为空列表；字符串默认为 ""。
 */
public class MyContact implements Serializable {
	private String contactId = "";
	/**
	 * Not read by initContact; stays "" unless set through its setter.
	 */
	private String createTime = "";
	private String modefiedTime = "";
	private String defaultPhone = "";
	private String displayName = "";
	private String type = "";
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<PhoneType> phoneNumber = new ArrayList<PhoneType>();

	/**
	 * 读取服务器返回的联系人，格式与上传时相同：id、displayName、imageUrls，
	 * phoneNumber 的第一项为 {"defaultphone":...}，其余为 {type, typeName, phoneNamber}。
	 */
	public void initContact(JSONObject json) throws JSONException {
		// id, displayName and phoneNumber are required: getString and getJSONArray throw
		// JSONException when they are missing, and fields already set before the throw keep their
		// new values.
		this.setContactId(json.getString("id"));
		this.setDisplayName(json.getString("displayName"));
		if (json.has("type")) {
			this.type = json.getString("type");
		}

		ArrayList<String> list_urls = new ArrayList<String>();
		// Optional: without imageUrls, the contact gets an empty list.
		JSONArray jurls = json.optJSONArray("imageUrls");
		if (jurls != null) {
			for (int i = 0; i < jurls.length(); i++) {
				list_urls.add(jurls.getString(i));
			}
		}
		this.setImageUrls(list_urls);

		ArrayList<PhoneType> list_phone = new ArrayList<PhoneType>();
		JSONArray jphones = json.getJSONArray("phoneNumber");
		for (int i = 0; i < jphones.length(); i++) {
			JSONObject jphone = jphones.getJSONObject(i);
			// Example: [{"defaultphone":"123"},{"type":2,"typeName":"Mobile","phoneNamber":"456"}]
			// sets defaultPhone to "123" and leaves one PhoneType, 456, in the list; the default
			// entry itself is not added.
			if (jphone.has("defaultphone")) {
				this.setDefaultPhone(jphone.getString("defaultphone"));
			} else {
				PhoneType ptype = new PhoneType();
				ptype.setType(jphone.getInt("type"));
				ptype.setTypeName(jphone.getString("typeName"));
				ptype.setPhoneNamber(jphone.getString("phoneNamber"));
				list_phone.add(ptype);
			}
		}
		// Replaces the list, so a list obtained earlier through getPhoneNumber no longer belongs
		// to this contact.
		this.setPhoneNumber(list_phone);
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModefiedTime() {
		return modefiedTime;
	}

	public void setModefiedTime(String modefiedTime) {
		this.modefiedTime = modefiedTime;
	}

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public void setDefaultPhone(String defaultPhone) {
		this.defaultPhone = defaultPhone;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<PhoneType> getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(ArrayList<PhoneType> phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
