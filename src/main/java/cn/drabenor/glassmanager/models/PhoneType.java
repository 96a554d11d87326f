/*
 * One phone entry of a contact. Its equality and hash depend only on the number, so type and
 * typeName do not affect duplicate checks.
 */
package cn.drabenor.glassmanager.models;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.Serializable;

/**
 * 联系人的一个电话号码。type 是 Android 的 Phone.TYPE_* 值，typeName 是它的名称。
 * 两个号码相同即视为同一个 PhoneType（用于检查重复号码）。
 */
public class PhoneType implements Serializable {
	private int type;
	private String typeName = "";
	private String phoneNamber = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * 由 Phone.TYPE_* 值得到名称，如 Phone.TYPE_MOBILE 为“手机”（随系统语言）。
	 */
	public void setTypeName(int type) {
		// Resources.getSystem follows the system language. The "" label is what TYPE_CUSTOM gets,
		// since that type takes its name from the label argument.
		this.typeName = Phone.getTypeLabel(Resources.getSystem(), type, "").toString();
	}

	public String getPhoneNamber() {
		return phoneNamber;
	}

	public void setPhoneNamber(String phoneNamber) {
		this.phoneNamber = phoneNamber;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhoneType)) {
			return false;
		}
		String other = ((PhoneType) o).phoneNamber;
		// Example: mobile "123" and home "123" are equal, and two null numbers are equal as well.
		return phoneNamber == null ? other == null : phoneNamber.equals(other);
	}

	@Override
	public int hashCode() {
		return phoneNamber == null ? 0 : phoneNamber.hashCode();
	}
}
