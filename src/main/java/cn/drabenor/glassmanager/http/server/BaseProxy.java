/*
 * Holds the response-handling helpers shared by the request classes. handleResponseValue turns a
 * byte[] or String body into text and stores it in the public result field. AnalysisNBDError and
 * AnalysisError later read that same field, so a subclass must call handleResponseValue before
 * either of them. Error bodies are JSON objects whose "code" is mapped to a message through
 * ErrorCode, or through NBDHttp when the code marks an NBD error.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProxy {
  /**
   * Shared by every request made through one instance; each reply overwrites it.
   */
  public String result = "";
  public String handleResponseValue(Object value) {
    // Any value that is neither byte[] nor String, null included, leaves this fixed parse-error
    // message as the result.
    result = "分析数据错误";

    if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      // Decoded with the platform default charset.
      result = new String(bytes);
    } else if (value instanceof String) {
      result = value.toString();
    }

    // The body may hold tokens, so only its length is logged.
    Log.i("GMHttpRequestThread", "responseValue: " + result.length() + " chars");

    return result;
  }

  /**
   * NBD接口错误返回处理
   */
  public void AnalysisNBDError(final IResponseListener callback, int ResponseCode) {
    if (callback != null) {
      // If the body is not JSON or has no "code", errorCode stays 0 and that 0 is what gets mapped
      // to text below.
      int errorCode = 0;
      try {
        errorCode = analyseErrorCode(result);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // 60002: NBD error, the status code is carried in the "text" field
      if (errorCode == ErrorCode.NBD_API_error) {
        try {
          // The "text" field is read as a decimal number, for example "404" becomes 404, and
          // NBDHttp turns it into the message.
          callback.onRequestResponse(ResponseCode,
              NBDHttp.getStatusVal(Integer.parseInt(analyseErrorText(result))));
        } catch (JSONException e) {
          e.printStackTrace();
          callback.onRequestResponse(ResponseCode, "网络参数错误，请稍后再试");
        }
      } else {
        callback.onRequestResponse(ResponseCode, ErrorCode.returnErrorText(errorCode));
      }
    }
  }

  /**
   * 错误返回处理
   */
  public void AnalysisError(final IResponseListener callback, int ResponseCode) {
    if (callback != null) {
      int errorCode = 0;
      try {
        errorCode = analyseErrorCode(result);
      } catch (JSONException e) {
        e.printStackTrace();
        // A body that cannot be parsed is forwarded unchanged instead of as a mapped message.
        callback.onRequestResponse(ResponseCode, result);
        return;
      }

      callback.onRequestResponse(ResponseCode, ErrorCode.returnErrorText(errorCode));
    }
  }

  /**
   * 解析错误代码
   * 
   * @param result
   *          一个包含异常信息的json数据串
   * @return 错误代码
   * @throws JSONException 无法解析时抛出
   */
  protected int analyseErrorCode(String result) throws JSONException {
    JSONObject json = new JSONObject(result);
    // The code is read as a string and then parsed, so both "60002" and 60002 in the JSON give
    // 60002.
    String errorCode = json.getString("code");
    return Integer.parseInt(errorCode);
  }

  /**
   * 解析错误文本
   * 
   * @param result
   *          一个json格式的异常信息
   * @return 错误文本
   * @throws JSONException 无法解析时抛出
   */
  protected String analyseErrorText(String result) throws JSONException {
    JSONObject json = new JSONObject(result);
    return json.getString("text");
  }
}
