/*
 * Describes request parameters as key/value properties plus a string body; the mutators return the
 * same interface type, so calls can be chained.
 */
package cn.drabenor.http.request;

import java.util.Map;

public interface GlassBaseHttpRequestParameters
{
    /**
     * 添加联网请求参数
     * 
     * @param key
     * @param value
     * @return
     */
    public GlassBaseHttpRequestParameters addRequestProperty(String key, String value);
    
    /**
     * 清空联网请求参数
     */
    public GlassBaseHttpRequestParameters clearRequestProperty();
    
    /**
     * Read side of addRequestProperty.
     */
    public Map<String, String> getRequestPropreties();
    
    public String getBodyContent();
    
    public GlassBaseHttpRequestParameters setBodyContent(String bodyContent);
    
}
