package cn.drabenor.sdk.http.bitmap;

import cn.drabenor.sdk.http.request.GlassBaseHttpRequestParameters;

/**
 * One picture to fetch: its URL and the request headers to send with it (may be null).
 */
public class ImageItem {
	private String validUrl;
	private GlassBaseHttpRequestParameters parameters;
	/** 0 for both: the picture is decoded at full size. */
	private int decodeWidth;
	private int decodeHeight;

	public String getValidUrl() {
		return validUrl;
	}

	public void setValidUrl(String validUrl) {
		this.validUrl = validUrl;
	}

	public GlassBaseHttpRequestParameters getParameters() {
		return parameters;
	}

	public void setParameters(GlassBaseHttpRequestParameters parameters) {
		this.parameters = parameters;
	}

	public int getDecodeWidth() {
		return decodeWidth;
	}

	public int getDecodeHeight() {
		return decodeHeight;
	}
}
