/*
 * Parses a reply to a call request into a status flag, session id, token and called id, or into an
 * ErrorInfo when the reply reports an error. The constructor reads the status string and branches
 * on "ok" or "error". Any JSONException in either branch is caught and forces REPLY_ERROR, so
 * callers check getReplyStatus before relying on the other fields.
 */
package cn.drabenor.glassmanager.interaction;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyMsg {
    public static final int REPLY_OK = 0;
    public static final int REPLY_ERROR = 1;
    private static final String TAG = ReplyMsg.class.getSimpleName();
    private int replyStatus;
    private String sessionId;
    private String token;
    private String calledId;
    /**
     * Not read from the JSON; set only through setCalledName.
     */
    private String calledName;
    private ErrorInfo errorInfo;

    public ReplyMsg(JSONObject jo) {
        try {
            String status = jo.getString(MsgConst.STATUS);
            if(status.equals("ok")) {
                replyStatus = REPLY_OK;
                // An "ok" reply must carry a data object with sessionId. If either is missing, the
                // parse stops, token and calledId stay null and the reply counts as an error.
                JSONObject data = jo.getJSONObject("data");
                sessionId = data.getString(MsgConst.SESSIONID);
                // Token and calledUserId are optional inside data and stay null when absent or
                // JSON null.
                if(!data.isNull(MsgConst.TOKEN)) {
                    token = data.getString(MsgConst.TOKEN);
                }
                if(!data.isNull(MsgConst.CALLED_ID)) {
                    calledId = data.getString(MsgConst.CALLED_ID);
                }
            } else if(status.equals("error")) {
                replyStatus = REPLY_ERROR;
                // A missing error object or code throws and ends with REPLY_ERROR; if only desc is
                // missing, errorInfo keeps the code already set but gets no desc.
                JSONObject error = jo.getJSONObject("error");
                errorInfo = new ErrorInfo();
                errorInfo.setCode(error.getString("code"));
                errorInfo.setDesc(error.getString("desc"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            replyStatus = REPLY_ERROR;
        }
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCalledId() {
        return calledId;
    }

    public void setCalledId(String calledId) {
        this.calledId = calledId;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getCalledName() {
        return calledName;
    }

    public void setCalledName(String calledName) {
        this.calledName = calledName;
    }

    @Override
    public String toString() {
        return "ReplyMsg{" +
                "replyStatus=" + replyStatus +
                ", sessionId='" + sessionId + '\'' +
                ", token='" + token + '\'' +
                ", calledId='" + calledId + '\'' +
                ", calledName='" + calledName + '\'' +
                ", errorInfo=" + errorInfo +
                '}';
    }
}
