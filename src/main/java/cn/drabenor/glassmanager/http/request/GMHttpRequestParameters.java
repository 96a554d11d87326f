package cn.drabenor.glassmanager.http.request;

import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.sdk.http.request.GlassBaseHttpRequestParameters;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers and body of one request. Each request property becomes a request header, the body
 * content is the JSON text; with setIfNeedMultipartBoundary(true) the body is sent as the first
 * part of a multipart request and the image stream, when there is one, as the second.
 */
public class GMHttpRequestParameters implements GlassBaseHttpRequestParameters {

	/**
	 * Headers go out in insertion order. Adding the same field again replaces its value.
	 */
	private Map<String, String> mRequestProperties = new LinkedHashMap<String, String>();
	private String mBodyContent;
	/**
	 * Used only in multipart mode. GMHttpService reads it to the end and closes it while building
	 * the body.
	 */
	private InputStream mImgStream;
	// A whole header line, e.g. GMHttpUrl.ContentType_png
	private String mImgType;
	private boolean mIfNeedMultipartBoundary;

	public GMHttpRequestParameters() {
	}

	@Override
	public GMHttpRequestParameters addRequestProperty(String field, String newValue) {
		mRequestProperties.put(field, newValue);
		return this;
	}

	@Override
	public GMHttpRequestParameters clearRequestProperty() {
		mRequestProperties.clear();
		return this;
	}

	@Override
	public Map<String, String> getRequestPropreties() {
		// The live map, not a copy.
		return mRequestProperties;
	}

	@Override
	public GMHttpRequestParameters setBodyContent(String content) {
		mBodyContent = content;
		return this;
	}

	@Override
	public String getBodyContent() {
		return mBodyContent;
	}

	/**
	 * The parameters for the video-call server: the user is known by the login token.
	 */
	public GMHttpRequestParameters getVideoCallParameters() {
		// Adds to the headers already present and returns this, so calls can chain.
		return addRequestProperty(GMHttpUrl.Authorization, GMMember.getInstance().getToken());
	}

	public GMHttpRequestParameters setImgStream(InputStream imgStream) {
		mImgStream = imgStream;
		return this;
	}

	public InputStream getImgStream() {
		return mImgStream;
	}

	/**
	 * Written as is between the boundary line and the blank line. It must be one complete header
	 * line without CRLF.
	 */
	public GMHttpRequestParameters setImgType(String imgType) {
		mImgType = imgType;
		return this;
	}

	public String getImgType() {
		return mImgType;
	}

	public GMHttpRequestParameters setIfNeedMultipartBoundary(boolean ifNeedMultipartBoundary) {
		mIfNeedMultipartBoundary = ifNeedMultipartBoundary;
		return this;
	}

	public boolean isIfNeedMultipartBoundary() {
		return mIfNeedMultipartBoundary;
	}
}
