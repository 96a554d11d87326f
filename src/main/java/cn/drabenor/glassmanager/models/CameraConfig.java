/*
 * Plain holder for one named set of camera settings, with every option kept as text behind a
 * getter and setter pair. Nothing here parses, checks or defaults a value, so each field stays
 * null until set.
 */
package cn.drabenor.glassmanager.models;

public class CameraConfig {
	private String config_name;			//配置名称
	private String exposure_compensation;	//曝光补偿
	private String white_balance;		//白平衡
	private String focus_mode;			//对焦模式
	/**
	 * Stored as a String, not a boolean, so whatever text the setter receives is kept as is.
	 */
	private String video_stabilization;		//是否视频防抖
	/**
	 * Like the ones above, these remaining options stay as strings; values such as iso or
	 * brightness are not converted or range-checked here.
	 */
	private String color_effect;
	private String iso;
	private String contrast;
	private String exposure_mode;
	private String anti_banding;
	private String sharpness;
	private String brightness;

	/**
	 * The name is not checked for being unique or non-null, and setting it again simply replaces
	 * it.
	 */
	public String getConfig_name() {
		return config_name;
	}
	public void setConfig_name(String config_name) {
		this.config_name = config_name;
	}
	public String getExposure_compensation() {
		return exposure_compensation;
	}
	public void setExposure_compensation(String exposure_compensation) {
		this.exposure_compensation = exposure_compensation;
	}
	public String getWhite_balance() {
		return white_balance;
	}
	public void setWhite_balance(String white_balance) {
		this.white_balance = white_balance;
	}
	public String getFocus_mode() {
		return focus_mode;
	}
	public void setFocus_mode(String focus_mode) {
		this.focus_mode = focus_mode;
	}
	public String getVideo_stabilization() {
		return video_stabilization;
	}
	public void setVideo_stabilization(String video_stabilization) {
		this.video_stabilization = video_stabilization;
	}
	public String getColor_effect() {
		return color_effect;
	}
	public void setColor_effect(String color_effect) {
		this.color_effect = color_effect;
	}
	public String getIso() {
		return iso;
	}
	public void setIso(String iso) {
		this.iso = iso;
	}
	public String getContrast() {
		return contrast;
	}
	public void setContrast(String contrast) {
		this.contrast = contrast;
	}
	public String getExposure_mode() {
		return exposure_mode;
	}
	public void setExposure_mode(String exposure_mode) {
		this.exposure_mode = exposure_mode;
	}
	public String getAnti_banding() {
		return anti_banding;
	}
	public void setAnti_banding(String anti_banding) {
		this.anti_banding = anti_banding;
	}
	public String getSharpness() {
		return sharpness;
	}
	public void setSharpness(String sharpness) {
		this.sharpness = sharpness;
	}
	public String getBrightness() {
		return brightness;
	}
	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

}
