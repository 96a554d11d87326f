/*
 * Declares request parameters made of field/value request properties and a string body. The add,
 * clear and set methods return the parameters object, so calls can be chained.
 */
package cn.drabenor.sdk.http.request;

import java.util.Map;

public interface GlassBaseHttpRequestParameters {

	public GlassBaseHttpRequestParameters addRequestProperty(String field, String newValue);

	public GlassBaseHttpRequestParameters clearRequestProperty();

	public Map<String, String> getRequestPropreties();

	public GlassBaseHttpRequestParameters setBodyContent(String content);

	public String getBodyContent();
}
