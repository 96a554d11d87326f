/*
 * Mutable row model with a getter and setter for each field and no logic of its own; the int
 * fields start at 0 and binded at false until set.
 */
package cn.drabenor.glassmanager.models;

/**
 * 绑定平台列表中的一行。plat_type：0 百度，1 新浪；plat_icon 是图标的资源 id。
 */
public class Platform {
	private int plat_type;
	private int plat_icon;
	private String plat_name;
	private String plat_unbind_name;
	private boolean binded;

	public int getPlat_type() {
		return plat_type;
	}

	public void setPlat_type(int plat_type) {
		this.plat_type = plat_type;
	}

	public int getPlat_icon() {
		return plat_icon;
	}

	public void setPlat_icon(int plat_icon) {
		this.plat_icon = plat_icon;
	}

	public String getPlat_name() {
		return plat_name;
	}

	public void setPlat_name(String plat_name) {
		this.plat_name = plat_name;
	}

	public String getPlat_unbind_name() {
		return plat_unbind_name;
	}

	public void setPlat_unbind_name(String plat_unbind_name) {
		this.plat_unbind_name = plat_unbind_name;
	}

	public boolean isBinded() {
		return binded;
	}

	public void setBinded(boolean binded) {
		this.binded = binded;
	}
}
