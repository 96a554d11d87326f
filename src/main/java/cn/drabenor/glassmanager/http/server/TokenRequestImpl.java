/*
 * Sends create, update, delete and list requests for platform tokens to the server's user-token
 * endpoint through the shared GMHttpService, each with the current member's token as the
 * Authorization header. Upload and update build a JSON body first. If building it fails, they
 * report a parameter error through the callback and send nothing. Each reply is handled in an
 * anonymous RequestListener that turns the value into text, then reports a success or failure
 * message code to the IResponseListener. Non-200 statuses go to AnalysisError.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.http.server.gminterface.ITokenRequest;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.PlatformToken;
import cn.drabenor.glassmanager.models.TokenInfo;
import cn.drabenor.glassmanager.util.MyGlassUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequestImpl extends BaseProxy implements ITokenRequest, HttpMessage {

    /**
     * Log tag, the simple class name TokenRequestImpl.
     */
    private String TAG = TokenRequestImpl.class.getSimpleName();

    /**
     * Posts a token record. When hasContent is false, only appname, created and expire_id go out,
     * with no access_token or tokentype, so the server must accept a record without credentials.
     */
    @Override
    public void uploadToken(final IResponseListener callback, PlatformToken platformToken, boolean hasContent) {
        // upload a new platform token
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("appname", platformToken.getAppname());
            if (hasContent == true) {
                json.put("access_token", platformToken.getAccess_token());
                json.put("tokentype", platformToken.getTokenType());
            }
            // created is stamped with the device's current time at each call rather than taken
            // from platformToken, and expire_id is always the string "0".
            json.put("created", MyGlassUtil.currentTime());
            json.put("expire_id", "0");
            Log.i(TAG, "uploadToken:" + platformToken.getAppname());
        } catch (Exception e) {
            callback.onRequestResponse(MSG_UPLOAD_TOKEN_FAILED, "传输参数错误");
            return;
        }

        // POST to the base token URL, with the JSON text as body; the member token for the
        // Authorization header is read at the moment the request is built, not when the reply
        // arrives.
        GMHttpService.getInstance().sendHttpPostRequest(GMHttpUrl.serverUserToken,
                new GMHttpRequestParameters()
                        .addRequestProperty("Authorization", GMMember.getInstance().getToken())
                        .setBodyContent(json.toString()), new RequestListener(callback) {

                    @Override
                    public void onResponse(final int code, final Object value) {
                        // The reply is converted to text once and kept in result for the parse
                        // below.
                        result = handleResponseValue(value);
                        if (code == 200) {
                            try {
                                // The reply must be a JSON object holding all eleven capitalised
                                // keys; getString throws JSONException for any missing one, so a
                                // reply lacking, say, Openid goes to the catch and the caller gets
                                // MSG_UPLOAD_TOKEN_FAILED instead of a partly filled TokenInfo.
                                final JSONObject Token = new JSONObject(result);

                                TokenInfo Tinfo = new TokenInfo();

                                Tinfo.Id = Token.getString("Id");
                                Tinfo.Userid = Token.getString("Userid");
                                Tinfo.Openid = Token.getString("Openid");
                                Tinfo.Access_token = Token.getString("Access_token");
                                Tinfo.Tokentype = Token.getString("Tokentype");
                                Tinfo.Appname = Token.getString("Appname");
                                Tinfo.Created = Token.getString("Created");
                                Tinfo.Expires_in = Token.getString("Expires_in");
                                Tinfo.Expires_time = Token.getString("Expires_time");
                                Tinfo.Username = Token.getString("Username");
                                Tinfo.Userpwd = Token.getString("Userpwd");

                                Log.i(TAG, "uploadToken id:" + Tinfo.Id);
                                // The success payload is the filled TokenInfo object, unlike
                                // getTokens, which passes raw text.
                                callback.onRequestResponse(MSG_UPLOAD_TOKEN_SUCCESS, Tinfo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onRequestResponse(MSG_UPLOAD_TOKEN_FAILED, "分析数据错误");
                            }

                        } else {
                            // Any status other than 200 is left to AnalysisError with the upload
                            // failure code; the body is not parsed.
                            AnalysisError(callback, MSG_UPLOAD_TOKEN_FAILED);
                        }
                    }
                });

    }

    /**
     * Replaces a token record with a PUT to the same base URL as upload; the record is named
     * inside the body by id (tokenid) plus the current member's Userid, not in the path. The body
     * otherwise follows uploadToken, including the hasContent rule, and a 200 reply is parsed the
     * same way into a TokenInfo reported with MSG_UPDATE_TOKEN_SUCCESS.
     */
    @Override
    public void updateToken(final IResponseListener callback, PlatformToken platformToken, String tokenid, boolean hasContent) {
        // update an existing platform token
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("id", tokenid);
            json.put("Userid", GMMember.getInstance().getUserId());
            json.put("appname", platformToken.getAppname());
            if (hasContent == true) {
                json.put("access_token", platformToken.getAccess_token());
                json.put("tokentype", platformToken.getTokenType());
            }
            json.put("created", MyGlassUtil.currentTime());
            json.put("expire_id", "0");
            Log.i(TAG, "updateToken:" + platformToken.getAppname());
        } catch (Exception e) {
            // Body-building errors, such as a null platformToken, stop here with
            // MSG_UPDATE_TOKEN_FAILED before anything is sent.
            callback.onRequestResponse(MSG_UPDATE_TOKEN_FAILED, "传输参数错误");
            return;
        }

        GMHttpService.getInstance().sendHttpPutRequest(GMHttpUrl.serverUserToken,
                new GMHttpRequestParameters()
                        .addRequestProperty("Authorization", GMMember.getInstance().getToken())
                        .setBodyContent(json.toString()), new RequestListener(callback) {

                    @Override
                    public void onResponse(final int code, final Object value) {
                        result = handleResponseValue(value);
                        if (code == 200) {
                            try {
                                // Same eleven-key parse as upload; a missing key or a non-object
                                // reply yields MSG_UPDATE_TOKEN_FAILED.
                                final JSONObject Token = new JSONObject(result);

                                TokenInfo Tinfo = new TokenInfo();

                                Tinfo.Id = Token.getString("Id");
                                Tinfo.Userid = Token.getString("Userid");
                                Tinfo.Openid = Token.getString("Openid");
                                Tinfo.Access_token = Token.getString("Access_token");
                                Tinfo.Tokentype = Token.getString("Tokentype");
                                Tinfo.Appname = Token.getString("Appname");
                                Tinfo.Created = Token.getString("Created");
                                Tinfo.Expires_in = Token.getString("Expires_in");
                                Tinfo.Expires_time = Token.getString("Expires_time");
                                Tinfo.Username = Token.getString("Username");
                                Tinfo.Userpwd = Token.getString("Userpwd");

                                Log.i(TAG, "updateToken id:" + Tinfo.Id);
                                callback.onRequestResponse(MSG_UPDATE_TOKEN_SUCCESS, Tinfo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onRequestResponse(MSG_UPDATE_TOKEN_FAILED, "分析数据错误");
                            }

                        } else {
                            AnalysisError(callback, MSG_UPDATE_TOKEN_FAILED);
                        }
                    }
                });

    }

    /**
     * Deletes by putting tokenid in the path, e.g. tokenid 42 targets serverUserToken + "/42"; a
     * null tokenid is joined as the text "null". Only the Authorization header is sent, no body.
     */
    @Override
    public void deleteToken(final IResponseListener callback, String tokenid) {
        // delete the specified token
        StringBuilder url = new StringBuilder(256);
        url.append(GMHttpUrl.serverUserToken + "/" + tokenid);
        GMHttpService.getInstance().sendHttpDeleteRequest(url.toString(),
                new GMHttpRequestParameters().addRequestProperty("Authorization", GMMember.getInstance().getToken()), new RequestListener(callback) {

                    @Override
                    public void onResponse(final int code, final Object value) {
                        result = handleResponseValue(value);
                        if (code == 200) {
                            // A 200 status alone is not success: the body must read ok in any
                            // letter case, so "OK" succeeds, while an empty body or "ok " with a
                            // trailing space is reported as MSG_DELETE_TOKEN_FAILED.
                            if (result.toLowerCase().equals("ok")) {
                                Log.i(TAG, result + "MSG_DELETE_TOKEN_SUCCESS");
                                callback.onRequestResponse(MSG_DELETE_TOKEN_SUCCESS, result);
                            } else {
                                callback.onRequestResponse(MSG_DELETE_TOKEN_FAILED, "删除失败");
                            }

                        } else {
                            AnalysisError(callback, MSG_DELETE_TOKEN_FAILED);
                        }
                    }
                });

    }

    /**
     * Fetches the member's tokens with a GET to the base URL and hands the reply on as unparsed
     * text, so callers must parse it themselves.
     */
    @Override
    public void getTokens( final IResponseListener callback) {
        // get all tokens of the current user
        GMHttpService.getInstance().sendHttpGetRequest(GMHttpUrl.serverUserToken,
                new GMHttpRequestParameters().addRequestProperty("Authorization", GMMember.getInstance().getToken()), new RequestListener(callback) {

                    @Override
                    public void onResponse(final int code, final Object value) {
                        result = handleResponseValue(value);
                        if (code == 200) {
                            try {
                                // only checks that the response is valid JSON
                                new JSONObject(result);
                                // Only a body whose top level is a JSON object passes; a bare
                                // array such as [] throws and is reported as MSG_GET_TOKEN_FAILD.
                                callback.onRequestResponse(MSG_GET_TOKEN_SUCCESS, result);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onRequestResponse(MSG_GET_TOKEN_FAILD, "分析数据错误");
                            }

                        } else {
                            AnalysisError(callback, MSG_GET_TOKEN_FAILD);
                        }
                    }
                });
    }

}
